/*
 * Draws one sticker bitmap over the photo and lets the finger drag it or delete it. setWaterMark
 * must run before drawing or touch, since both read the bitmap and rectangle it sets. Focus marks
 * the selected sticker: only then are the frame and delete circle drawn and live. A down that
 * misses the sticker and its mark is declined, so stacked stickers pass it on.
 */
package com.syneno.hjsolution.boyphotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One sticker laid over the photo. The view covers the whole photo; the sticker stands in
 * mContentRect and moves with the finger. A focused sticker shows its border and a delete mark.
 */
public class StickerView extends View {

    private Bitmap mBitmap;
    private int mWidth, mHeight;
    //贴纸在view中的位置
    private RectF mContentRect = new RectF();
    private float mLastX, mLastY;
    /**
     * Set on a down that lands on a shown delete mark; it stops dragging until the next down and
     * is needed for the removal on up.
     */
    private boolean mDeleting;
    private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStickerDeleteListener mOnStickerDeleteListener;

    public interface OnStickerDeleteListener {
        void onDelete(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps the sticker and centres it in a width x height area. A new sticker starts focused.
     */
    public void setWaterMark(Bitmap bitmap, float width, float height) {
        mBitmap = bitmap;
        mWidth = (int) width;
        mHeight = (int) height;
        // Integer division before the float conversion: a 100x100 sticker in a 400x300 area gives
        // left 150, top 100; an odd difference drops the half pixel.
        float left = (mWidth - bitmap.getWidth()) / 2;
        float top = (mHeight - bitmap.getHeight()) / 2;
        mContentRect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        setFocusable(true);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        mOnStickerDeleteListener = listener;
    }

    /**
     * The sticker where it stands now, without border or delete mark, on a bitmap of the area's size.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(mBitmap, mContentRect.left, mContentRect.top, null);
        return bitmap;
    }

    //删除按钮, 在边框右上角
    private RectF getDeleteRect() {
        // A circle of radius 12 dp centred on the top-right corner, so half of it lies outside the
        // sticker; at density 2 it spans 48 pixels.
        float r = 12 * getResources().getDisplayMetrics().density;
        return new RectF(mContentRect.right - r, mContentRect.top - r, mContentRect.right + r, mContentRect.top + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, mContentRect.left, mContentRect.top, null);
        if (isFocusable()) {
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(Color.WHITE);
            canvas.drawRect(mContentRect, mFramePaint);

            RectF delete = getDeleteRect();
            mFramePaint.setStyle(Paint.Style.FILL);
            mFramePaint.setColor(Color.RED);
            canvas.drawOval(delete, mFramePaint);
            mFramePaint.setColor(Color.WHITE);
            // Shrinking by a third on each side leaves the middle third, so the white cross is 8
            // dp each way.
            delete.inset(delete.width() / 3, delete.height() / 3);
            canvas.drawLine(delete.left, delete.top, delete.right, delete.bottom, mFramePaint);
            canvas.drawLine(delete.left, delete.bottom, delete.right, delete.top, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDeleting = isFocusable() && getDeleteRect().contains(x, y);
                if (!mDeleting && !mContentRect.contains(x, y)) {
                    // Not on this sticker: the touch goes on to the stickers under it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDeleting) {
                    // Moves by the step since the previous event, not from the down point, which
                    // is why mLastX and mLastY are updated on every event below.
                    mContentRect.offset(x - mLastX, y - mLastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removal needs both the down and the up on the mark, so sliding off the mark
                // before lifting cancels it.
                if (mDeleting && getDeleteRect().contains(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                    if (mOnStickerDeleteListener != null) {
                        mOnStickerDeleteListener.onDelete(this);
                    }
                }
                break;
        }
        mLastX = x;
        mLastY = y;
        // Claiming the down makes the later moves and the up of the gesture come to this view.
        return true;
    }
}
