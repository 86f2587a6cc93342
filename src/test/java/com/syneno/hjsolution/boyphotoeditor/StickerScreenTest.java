/*
 * Checks the sticker screen end to end on Robolectric: each test opens it through StartApp.start
 * with a one-colour photo, clicks its category buttons and picker items, and sends touches through
 * the activity's window so they reach StickerView as on a device. The helpers idle the main looper
 * after every step so posted work has run before asserting. twoStickers builds the shared layout
 * of a dragged beard under a centred hair, and colorOf samples a sticker drawable to compare with
 * saved or drawn pixels.
 */
package com.syneno.hjsolution.boyphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.hjsolution.boyphotoeditor.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerScreenTest {

    /**
     * Any pixel still this colour shows that no sticker or frame was drawn there.
     */
    static final int PHOTO = Color.BLUE;

    /** The sticker screen as the launcher opens it, with a one-colour photo picked from the gallery. */
    static sticker_newactivity open(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // A temporary PNG file stands for the gallery pick; PNG keeps the colour exact.
        File photo = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return StartApp.start(photo);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static StickerView add(sticker_newactivity activity, int category, int item) {
        activity.findViewById(category).performClick();
        idle();
        // The picker item view is the adapter's ImageView, so clicking it calls back with that
        // item's drawable id.
        activity.mRecyclerView.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
        return activity.mStickers.get(activity.mStickers.size() - 1);
    }

    /** A touch at x, y of the photo, sent to the window as the device does. */
    static void touch(sticker_newactivity activity, int action, float x, float y) {
        // Shifted by the photo's position in the window, since dispatchTouchEvent takes window
        // coordinates and hands each child its own offset.
        int[] origin = new int[2];
        activity.relative_image.getLocationInWindow(origin);
        MotionEvent event = MotionEvent.obtain(0, 0, action, origin[0] + x, origin[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(sticker_newactivity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(sticker_newactivity activity, float fromX, float fromY, float toX, float toY) {
        touch(activity, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(activity, MotionEvent.ACTION_MOVE, toX, toY);
        touch(activity, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A beard moved to 100,150 of a 400x300 photo, then a hair at the centre, on top of it. */
    static sticker_newactivity twoStickers() throws IOException {
        sticker_newactivity activity = open(400, 300);
        add(activity, R.id.beared_layout, 0);
        // The new beard is a 50x50 sticker centred at 200,150; dragging from its middle to 100,150
        // moves it 100 left, out from under the hair added next.
        drag(activity, 200, 150, 100, 150);
        add(activity, R.id.hair_layout, 0);
        return activity;
    }

    static int colorOf(sticker_newactivity activity, int drawable) {
        // Colour at 50,50 of the drawable as decoded, compared in the tests with the pixel at the
        // centre of the placed sticker.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(50, 50);
    }

    @Test
    public void launcherHandsThePickedPhotoToTheStickerScreen() throws IOException {
        sticker_newactivity activity = open(1200, 1600);

        // The view is measured smaller than the photo, while its drawable keeps the full 1200x1600
        // bitmap, sampled at its centre 600,800.
        assertEquals(502, activity.mImageView.getWidth());
        assertEquals(670, activity.mImageView.getHeight());
        Bitmap shown = ((BitmapDrawable) activity.mImageView.getDrawable()).getBitmap();
        assertEquals(PHOTO, shown.getPixel(600, 800));
        assertEquals("STICKER", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("NEXT", ((TextView) activity.findViewById(R.id.txt_next)).getText().toString());
    }

    @Test
    public void cancelledPickClosesTheLauncher() {
        main_activity launcher = Robolectric.buildActivity(main_activity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // A cancel carries no data; the launcher must still finish without starting anything.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);

        assertTrue(launcher.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void eachCategoryOpensThePickerWithItsStickers() throws IOException {
        sticker_newactivity activity = open(400, 300);
        int[] categories = {R.id.beared_layout, R.id.hair_layout, R.id.mustache_layout, R.id.goggles_layout,
                R.id.cap_layout, R.id.tatoo_layout, R.id.stole_layout, R.id.tru_layout};
        // Item counts per category, in the order of the button ids above; the picker starts
        // hidden.
        int[] counts = {12, 12, 12, 12, 12, 12, 18, 17};
        View picker = activity.findViewById(R.id.relative_recycler_view);
        assertEquals(View.GONE, picker.getVisibility());

        for (int i = 0; i < categories.length; i++) {
            activity.findViewById(categories[i]).performClick();
            assertEquals(View.VISIBLE, picker.getVisibility());
            assertEquals(counts[i], activity.mRecyclerView.getAdapter().getItemCount());
        }
        assertEquals(LinearLayoutManager.HORIZONTAL,
                ((LinearLayoutManager) activity.mRecyclerView.getLayoutManager()).getOrientation());
    }

    @Test
    public void tappedStickerLiesOnThePhotoAtHalfSizeSelected() throws IOException {
        sticker_newactivity activity = open(400, 300);
        StickerView first = add(activity, R.id.beared_layout, 0);
        StickerView second = add(activity, R.id.hair_layout, 2);

        assertSame(activity.relative_image, second.getParent());
        // Centred on the 400x300 photo: a 50x50 sticker spanning 175..225 by 125..175, with
        // 200,150 its middle.
        assertEquals(new RectF(175, 125, 225, 175), second.getContentRect());
        assertEquals(colorOf(activity, R.drawable.hair3), second.getBitmap().getPixel(200, 150));
        assertTrue(second.isFocusable());
        // Adding a sticker takes the selection from the one added before.
        assertFalse(first.isFocusable());
    }

    @Test
    public void touchSelectsAStickerAloneAndDragsItAndPassesBesideTheTopOne() throws IOException {
        sticker_newactivity activity = twoStickers();
        StickerView under = activity.mStickers.get(0);
        StickerView top = activity.mStickers.get(1);

        // Beside the top sticker, on the one under it.
        drag(activity, 100, 150, 100, 250);

        // The down at 100,150 misses the hair (175..225) and lands on the beard, which moves 100
        // down from 75..125 by 125..175 to 75..125 by 225..275 and alone is selected; the hair
        // stays where it was.
        assertTrue(under.isFocusable());
        assertFalse(top.isFocusable());
        assertEquals(new RectF(75, 225, 125, 275), under.getContentRect());
        assertEquals(new RectF(175, 125, 225, 175), top.getContentRect());
    }

    @Test
    public void deleteMarkRemovesOnlyASelectedSticker() throws IOException {
        sticker_newactivity activity = twoStickers();
        StickerView under = activity.mStickers.get(0);
        StickerView top = activity.mStickers.get(1);

        // The corner of an unselected sticker holds no delete mark.
        tap(activity, 125, 125);
        // 125,125 is the beard's top-right corner, where its mark would be drawn if it were
        // selected.
        assertSame(activity.relative_image, under.getParent());

        // 225,125 is the top-right corner of the hair, whose mark removes it from the photo and
        // from mStickers.
        tap(activity, 225, 125);

        assertNull(top.getParent());
        // The child count drops from 3 to 2 with the hair gone.
        assertEquals(2, activity.relative_image.getChildCount());
        assertEquals(1, activity.mStickers.size());
        assertSame(under, activity.mStickers.get(0));
    }

    @Test
    public void closeHidesThePickerAndKeepsTheStickers() throws IOException {
        sticker_newactivity activity = open(400, 300);
        StickerView sticker = add(activity, R.id.cap_layout, 1);

        activity.findViewById(R.id.btn_close).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.relative_recycler_view).getVisibility());
        assertSame(activity.relative_image, sticker.getParent());
        assertEquals(1, activity.mStickers.size());
    }

    @Test
    public void backClosesTheScreen() throws IOException {
        sticker_newactivity activity = open(400, 300);

        activity.findViewById(R.id.btn_back).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextSavesThePhotoWithItsStickersAndOpensTheFilterScreen() throws IOException {
        sticker_newactivity activity = twoStickers();
        // Deletes the hair before saving, so its centre should show the photo.
        tap(activity, 225, 125);

        activity.findViewById(R.id.txt_next).performClick();

        // The screen writes the composed image to the private file "filterimg", the name it passes
        // on as "CapturedFile".
        Bitmap saved = BitmapFactory.decodeStream(activity.openFileInput("filterimg"));
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(colorOf(activity, R.drawable.beard1), saved.getPixel(100, 150));
        // No trace of the deleted sticker, nor of the border round the one that stays.
        assertEquals(PHOTO, saved.getPixel(200, 150));
        // 75,125 is the beard's top-left corner, where the frame of a selected sticker would lie.
        assertEquals(PHOTO, saved.getPixel(75, 125));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(filter_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("filterimg", next.getStringExtra("CapturedFile"));
        filter_activity filter = Robolectric.buildActivity(filter_activity.class, next).setup().get();
        // filter_activity sets a bare ImageView as its content, so it is the content frame's first
        // child.
        ImageView shown = (ImageView) ((ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    @Test
    public void nextStaysOnTheScreenWhenTheImageCannotBeSaved() throws IOException {
        sticker_newactivity activity = open(400, 300);
        // A folder where the image is written makes the write fail.
        new File(activity.getFilesDir(), "filterimg").mkdirs();
        // Drops any started intents already recorded, so the null below shows that Next started
        // nothing.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.txt_next).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
    }
}
