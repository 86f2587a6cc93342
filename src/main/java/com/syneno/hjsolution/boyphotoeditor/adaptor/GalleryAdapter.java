/*
 * Lists sticker images in a RecyclerView, one plain ImageView per drawable resource id in the
 * array given at construction, and reports a tap on an item by passing that item's resource id to
 * the listener set with setOnItemClickListener. The array is kept as given, not copied, and its
 * length is the item count. The listener may stay unset, and taps then do nothing.
 */
package com.syneno.hjsolution.boyphotoeditor.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    //贴纸图片资源id
    private int[] mDatas;
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int resId);
    }

    public GalleryAdapter(int[] datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        // Width follows the image and height fills the row, so with adjustViewBounds the image
        // keeps its aspect ratio as it scales to the list's height.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        // Padding is in raw pixels, not scaled by screen density.
        imageView.setPadding(8, 8, 8, 8);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // resId is final so the click listener below can capture it; each bind replaces the
        // listener a recycled view had before.
        final int resId = mDatas[position];
        holder.mImg.setImageResource(resId);
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands on the drawable resource id, which addStickerItem decodes, not the position.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, resId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            mImg = itemView;
        }
    }
}
