/*
 * Lets the user place stickers from several categories over a cropped photo, then hands the
 * combined picture to the filter screen. onCreate decodes the cropped image from the app-private
 * file "cropimg". initView sizes the image view from that image and wires each category button to
 * setAdaptor, which loads that category's array into the horizontal gallery; initEvent then routes
 * item taps to addStickerItem. Each new StickerView is added to the photo's parent and to
 * mStickers. dispatchTouchEvent uses that list to pick the focused sticker, and saveEffectBitmap
 * uses it to draw the stickers onto a snapshot that is written as PNG to the private file
 * "filterimg" before filter_activity starts.
 */
package com.syneno.hjsolution.boyphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syneno.hjsolution.boyphotoeditor.adaptor.GalleryAdapter;
import com.syneno.hjsolution.boyphotoeditor.util.CLog;
import com.syneno.hjsolution.boyphotoeditor.view.StickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class sticker_newactivity extends AppCompatActivity {


    private final String EFFECT_PICTURE = Environment.getExternalStorageDirectory() +
            File.separator + "Sticker" + File.separator + "effect_picture.jpg";
    //toolBar, 贴纸列表
    int mStatusBarHeight, mToolBarHeight;
    /**
     * Horizontal sticker list; its adapter is replaced each time a category is tapped.
     */
    RecyclerView mRecyclerView;
    GalleryAdapter mGalleryAdapter;
    /**
     * Base photo view; its parent is the container stickers are added to, and its drawing cache is
     * the snapshot source when saving.
     */
    ImageView mImageView;
    //水印集合对象, 用于记录贴纸位置, 删除贴纸等
    List<StickerView> mStickers = new ArrayList<>();

    public InterstitialAd mInterstitialAd;
    AdView mAdView;
    /**
     * Container whose position in the window is subtracted from touch coordinates in
     * dispatchTouchEvent.
     */
    RelativeLayout relative_image;
    /**
     * Cropped photo decoded in onCreate; initView reads its size, so it must be set before
     * initView runs.
     */
    Bitmap cropbitmap;
    /**
     * Panel holding the sticker list; category taps show it and the close button hides it.
     */
    RelativeLayout relative_recycler_view;

    Uri img_uri;
    /**
     * Made visible when saving and hidden again by resetDisplay.
     */
    ImageView mEffectImg;


    /**
     * Drawable ids for each category, loaded through setAdaptor; this and the next five arrays
     * hold 12 ids each, while stoleArr holds 18 and truArr holds 17.
     */
    int bearedArr[] = {R.drawable.beard1, R.drawable.beard2, R.drawable.beard3, R.drawable.beard4,
            R.drawable.beard5, R.drawable.beard6, R.drawable.beard7, R.drawable.beard8, R.drawable.beard9,
            R.drawable.beard10, R.drawable.beard11, R.drawable.beard12};
    int hairArr[] = {R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4, R.drawable.hair5,
            R.drawable.hair6, R.drawable.hair7, R.drawable.hair8, R.drawable.hair9, R.drawable.hair10,
            R.drawable.hair11, R.drawable.hair12,};
    int mustacheArr[] = {R.drawable.mustache1, R.drawable.mustache2, R.drawable.mustache3, R.drawable.mustache4,
            R.drawable.mustache5, R.drawable.mustache6, R.drawable.mustache7, R.drawable.mustache8, R.drawable.mustache9,
            R.drawable.mustache10, R.drawable.mustache11, R.drawable.mustache12,};
    int[] gogglesArr = {R.drawable.goggle1, R.drawable.goggle2, R.drawable.goggle3, R.drawable.goggle4, R.drawable.goggle5,
            R.drawable.goggle6, R.drawable.goggle7, R.drawable.goggle8, R.drawable.goggle9, R.drawable.goggle10,
            R.drawable.goggle11, R.drawable.goggle12};
    int[] capArr = {R.drawable.cap1, R.drawable.cap2, R.drawable.cap3, R.drawable.cap4, R.drawable.cap5, R.drawable.cap6,
            R.drawable.cap7, R.drawable.cap8, R.drawable.cap9, R.drawable.cap10, R.drawable.cap11, R.drawable.cap12};
    int[] tatooArr = {R.drawable.tatoo1, R.drawable.tatoo2, R.drawable.tatoo3, R.drawable.tatoo4, R.drawable.tatoo5,
            R.drawable.tatoo6, R.drawable.tatoo7, R.drawable.tatoo8, R.drawable.tatoo9,
            R.drawable.tatoo10, R.drawable.tatoo11, R.drawable.tatoo12};
    int stoleArr[] = {R.drawable.stole1, R.drawable.stole2, R.drawable.stole3, R.drawable.stole5, R.drawable.stole6,
            R.drawable.stole7, R.drawable.stole8, R.drawable.stole9, R.drawable.stole10, R.drawable.stole11,
            R.drawable.stole12, R.drawable.stole13, R.drawable.stole14, R.drawable.stole15, R.drawable.stole16, R.drawable.stole17, R.drawable.stole18, R.drawable.stole19};
    int truArr[] = {R.drawable.tru1, R.drawable.tru2, R.drawable.tru3, R.drawable.tru4, R.drawable.tru5,
            R.drawable.tru6, R.drawable.tru7, R.drawable.tru8, R.drawable.tru9,
            R.drawable.tru10, R.drawable.tru11, R.drawable.tru12, R.drawable.tru13, R.drawable.tru14, R.drawable.tru15,
            R.drawable.tru16, R.drawable.tru17};

    /**
     * Displayed size of the photo after the height cap in initView; every sticker view is created
     * at this size.
     */
    float imageheight, imagewidth;

    /**
     * Requests an interstitial; onCreate sets the ad unit id on mInterstitialAd before calling
     * this.
     */
    private void loadInterstrial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    //banner
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.hidestatusBar(this);
        setContentView(R.layout.sticker_layout);

        // The crop location arrives as a string extra and is parsed into a Uri; the bitmap itself
        // is read from the private file below.
        img_uri = Uri.parse(getIntent().getExtras().getString("crop_file"));

        relative_image = (RelativeLayout) findViewById(R.id.relative_image);

        // If opening or reading fails, the exception is only printed and cropbitmap stays unset.
        try {
            InputStream cropstream = openFileInput("cropimg");
            cropbitmap = BitmapFactory.decodeStream(cropstream);
            cropstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        relative_recycler_view = (RelativeLayout) findViewById(R.id.relative_recycler_view);
        // initView reads cropbitmap's size, so it runs only after the decode above.
        initView();


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource and must be set before loadInterstrial
        // requests an ad.
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen_ad));

        loadInterstrial();
        loadAd();


        // Closing only hides the sticker panel; stickers already placed stay on the photo.
        Button done = (Button) findViewById(R.id.btn_close);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                relative_recycler_view.setVisibility(View.GONE);
            }
        });

        Button backbutton = (Button) findViewById(R.id.btn_back);
        // Back finishes the screen without saving, so placed stickers are discarded with it.
        if (backbutton != null) {
            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


        TextView txttitle = (TextView) findViewById(R.id.txt_title);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Regular.ttf");
        txttitle.setTypeface(tf);
        txttitle.setText("STICKER");

        TextView txtnext = (TextView) findViewById(R.id.txt_next);
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Bold.ttf");
        txtnext.setTypeface(tf2);
        txtnext.setText("NEXT");

        // NEXT composes the photo and stickers, saves the result, then opens the filter screen.
        txtnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEffectBitmap();
            }
        });
    }

    private void addStickerItem(int resId) {


        //获得焦点的水印隐藏边框
        resetStickersFocus();

        //添加一个水印view对象, 并设置保存到集合中
        final StickerView mStickerView = new StickerView(sticker_newactivity.this);
        // The sticker view covers the same area as the displayed photo, for example 558x670 after
        // the height cap, and is pinned to the photo's top and bottom, so its coordinates line up
        // with the image view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) imagewidth, (int) imageheight);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);

        ((ViewGroup) mImageView.getParent()).addView(mStickerView, params);

        Bitmap b1 = BitmapFactory.decodeResource(getResources(), resId);
        // Halves the decoded drawable with integer division and no filtering; a 301x200 bitmap
        // becomes 150x100.
        Bitmap b2 = Bitmap.createScaledBitmap(b1, b1.getWidth() / 2, b1.getHeight() / 2, false);
        mStickerView.setWaterMark(b2, imagewidth, imageheight);
        // Only views in this list are hit-tested for focus and drawn into the saved picture.
        mStickers.add(mStickerView);


        //删除水印图片
        mStickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
            @Override
            public void onDelete(StickerView stickerView) {
                // Dropping the view from the list means later touches and saves skip it.
                if (mStickers.contains(stickerView)) {
                    mStickers.remove(stickerView);
                }
            }
        });


    }

    /**
     * Clears focus on every listed sticker; dispatchTouchEvent then sets focus on at most one.
     */
    private void resetStickersFocus() {
        for (StickerView stickerView : mStickers) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Binds the views, sizes the photo from cropbitmap and wires the eight category buttons. Each
     * button shows the sticker panel and loads its own array, and a category layout that is not
     * found is simply left unwired.
     */
    private void initView() {
        mStatusBarHeight = getStatusBarHeight();
        mImageView = (ImageView) findViewById(R.id.image);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEffectImg = (ImageView) findViewById(R.id.effect_image);


        imagewidth = cropbitmap.getWidth();
        imageheight = cropbitmap.getHeight();

        // Width over height, kept so the width can follow a capped height.
        float aspectRatio = imagewidth / imageheight;

        // Photos taller than 800 px are shown 670 px tall with the same ratio: 1000x1200 gives a
        // ratio of 0.833 and becomes about 558x670, while a photo 800 px tall or less keeps its
        // own size.
        if (imageheight > 800) {
            imageheight = 670;
            imagewidth = aspectRatio * imageheight;

        }

        mImageView.setImageBitmap(cropbitmap);

        // The layout params are edited in place; stickers later use the same imagewidth and
        // imageheight, so their sizes match the photo.
        mImageView.getLayoutParams().height = (int) imageheight;
        mImageView.getLayoutParams().width = (int) imagewidth;


        LinearLayout beardedlayout = (LinearLayout) findViewById(R.id.beared_layout);
        LinearLayout hairlayout = (LinearLayout) findViewById(R.id.hair_layout);
        LinearLayout mustachedlayout = (LinearLayout) findViewById(R.id.mustache_layout);
        LinearLayout goggleslayout = (LinearLayout) findViewById(R.id.goggles_layout);
        LinearLayout caplayout = (LinearLayout) findViewById(R.id.cap_layout);
        LinearLayout tatoolayout = (LinearLayout) findViewById(R.id.tatoo_layout);
        LinearLayout stolelayout = (LinearLayout) findViewById(R.id.stole_layout);
        LinearLayout trulayout = (LinearLayout) findViewById(R.id.tru_layout);


        // Horizontal and not reversed, so stickers scroll left to right in array order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mGalleryAdapter = new GalleryAdapter(bearedArr, sticker_newactivity.this);

        if (beardedlayout != null) {
            beardedlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(bearedArr);
                }
            });
        }
        if (hairlayout != null) {
            hairlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(hairArr);
                }
            });
        }
        if (mustachedlayout != null) {
            mustachedlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(mustacheArr);
                }
            });
        }
        if (goggleslayout != null) {
            goggleslayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(gogglesArr);
                }
            });
        }
        if (caplayout != null) {
            caplayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(capArr);
                }
            });
        }
        if (tatoolayout != null) {
            tatoolayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(tatooArr);
                }
            });
        }
        if (stolelayout != null) {
            stolelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(stoleArr);
                }
            });
        }
        if (trulayout != null) {
            trulayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relative_recycler_view.setVisibility(View.VISIBLE);
                    setAdaptor(truArr);
                }
            });
        }
    }

    /**
     * Each category gets a new adapter that replaces the previous one, so the click listener must
     * be attached again; initEvent does that on the fresh mGalleryAdapter.
     */
    private void setAdaptor(int[] drawablearray) {

        mGalleryAdapter = new GalleryAdapter(drawablearray, sticker_newactivity.this);
        mRecyclerView.setAdapter(mGalleryAdapter);
        initEvent();
    }

    /**
     * Must run after mGalleryAdapter is reassigned, because the listener is set on the current
     * instance; a tapped item passes its drawable id to addStickerItem.
     */
    private void initEvent() {
        //settings RecyclerView
        mGalleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            //点击list列表后，对imageview上进行添加相应的图片操作
            @Override
            public void onItemClick(View view, int resId) {

                addStickerItem(resId);

            }
        });
    }

    /**
     * Decodes an asset image by path and returns null when the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when that
     * identifier is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the effect view, empties mStickers and removes every child of the photo's parent after
     * index 0, relying on stickers having been appended after the photo. For example, with the
     * photo and three stickers, childCount is 4 and indices 1 to 3 are removed.
     */
    private void resetDisplay() {
        //显示原图, 清空所有贴纸
        mEffectImg.setVisibility(View.GONE);
        mStickers.clear();
        ViewGroup view = (ViewGroup) mImageView.getParent();
        int childCount = view.getChildCount();
        if (childCount > 1) {
            view.removeViews(1, childCount - 1);
        }

    }

    /**
     * Snapshots what the image view shows, at its displayed size, from its drawing cache. It then
     * paints each listed sticker's bitmap over it in list order, so later stickers cover earlier
     * ones, and passes the result to gotofilter.
     */
    public void saveEffectBitmap() {
        //获取image内容构建bitmap
        mImageView.setDrawingCacheEnabled(true);
        mImageView.buildDrawingCache();
        Bitmap galleryBitmap = mImageView.getDrawingCache();
        Bitmap viewBitmap = Bitmap.createBitmap(galleryBitmap, 0, 0,
                galleryBitmap.getWidth(), galleryBitmap.getHeight());
        // The cache is dropped once the bitmap has been taken; the canvas below draws into
        // viewBitmap.
        mImageView.destroyDrawingCache();


        Canvas canvas = new Canvas(viewBitmap);
        canvas.drawBitmap(viewBitmap, 0, 0, null);

        for (StickerView sticker : mStickers) {
            // Each sticker bitmap is drawn unscaled at the canvas origin.
            canvas.drawBitmap(sticker.getBitmap(), 0, 0, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        mEffectImg.setVisibility(View.VISIBLE);
        gotofilter(viewBitmap);


    }

    /**
     * Passes the picture to the next screen by file name rather than inside the Intent. The bitmap
     * is PNG-encoded in memory and written to the private file "filterimg", and only after a
     * successful write does filter_activity start with that name under "CapturedFile".
     */
    private void gotofilter(Bitmap viewBitmap) {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier contents of filterimg.
            fos = openFileOutput("filterimg", Context.MODE_PRIVATE);
            fos.write(bs.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed and the filter screen is not started on a stale or missing image.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent(this, filter_activity.class);
        i.putExtra("CapturedFile", "filterimg");
        startActivity(i);


        }

        @Override
        public boolean dispatchTouchEvent (MotionEvent event){
            // Only presses are checked, so moves and releases pass through unchanged.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch coordinates are window-relative; subtracting where the stickers' parent
                // stands in the window moves them into the sticker views' space.
                int[] origin = new int[2];
                relative_image.getLocationInWindow(origin);
                final int x = (int) event.getX() - origin[0];
                final int y = (int) event.getY() - origin[1];
                //判断是否获得焦点
                for (StickerView sticker : mStickers) {
                    // Every listed sticker is checked, and each match clears all focus first, so
                    // when stickers overlap, the last matching one in the list (the most recently
                    // added) ends up focused.
                    if (sticker.getContentRect().contains(x, y)) {
                        resetStickersFocus();
                        sticker.setFocusable(true);
                    }
                }
            }
            // The event is always passed on, so child views, including the stickers, still receive
            // it.
            return super.dispatchTouchEvent(event);
        }

        /**
         * These lifecycle overrides add nothing beyond calling the superclass.
         */
        @Override
        protected void onDestroy () {
            super.onDestroy();
        }

        @Override
        protected void onPause () {
            super.onPause();
        }

        @Override
        protected void onResume () {
            super.onResume();
        }
    }
