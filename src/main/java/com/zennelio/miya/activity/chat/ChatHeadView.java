/*
 * Builds an auto-rotating ad banner inside a caller-supplied container and wires it to open each
 * ad in WebActivity. The constructor stores the ad list and prepares image-loading options;
 * initviewpager then inflates one page and one indicator dot per ad and attaches the pager. It
 * also starts a background loop that sends page indexes through viewHandler to the main looper.
 * Touch listeners on the pager and on clickable pages record releaseTime, which pauses that loop
 * for 10 seconds after a drag. The page-change listener keeps the dots in step with the visible
 * page.
 */
package com.zennelio.miya.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennelio.miya.adapter.ViewPagerAdapter;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.mi.MyMiActivtiy;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.myview.HeadViewPager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 头部viewpager
 *
 */
public class ChatHeadView {
    private Context mContext;
    private Activity mActivity;
    private RelativeLayout adrel;
    private ArrayList<MiyaEvent> miyaAds;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = null;
    public ApplicationUtil applicationUtil;
    public ImageView mAnimImage = null;
    public TextView titleText = null;
    public AnimationDrawable animation = null;
    public RelativeLayout top_layout = null;

    public ChatHeadView(Context context, Activity activity, RelativeLayout mRelAds, ArrayList<MiyaEvent> ads) {
        this.mContext = context;
        this.mActivity = activity;
        adrel = mRelAds;
        miyaAds = ads;

        applicationUtil = ((ApplicationUtil) mActivity.getApplication());
        mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
        // Every failure case (loading, empty URI, load error) falls back to the same default
        // drawable. RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory for
        // the banner images.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mOptions = imageOptions;
    }

    /**
     * These three fields are rebuilt on each initviewpager call and are read by the handler and
     * the loop thread.
     */
    HeadViewPager pager;
    ImageView[] imageViews;
    private Thread autoThread;

    /**
     * Must run after the constructor and can run again to rebuild the banner: it clears the
     * container and replaces the previous loop thread.
     */
    public void initviewpager() {
        int size = miyaAds.size();
        // Clearing first keeps repeated calls from stacking several banners in the container.
        adrel.removeAllViews();
        MyHeadOnPageChangeListener listener;

        // 将点点加入到ViewGroup中
        LinearLayout guideviewlayout;
        // The page list has to exist before the adapter is created, because the adapter is built
        // from viewlist.
        getviewpagerviewlist(size);
        View linearLayout = LayoutInflater.from(mContext).inflate(
                R.layout.viewpagerlayout, null);
        ViewPagerAdapter adapter = new ViewPagerAdapter(viewlist);

        top_layout = (RelativeLayout) linearLayout
                .findViewById(R.id.top_layout);
        // The title bar and animation image start hidden; they are public so outside code can show
        // and drive them.
        top_layout.setVisibility(View.GONE);

        mAnimImage = (ImageView) linearLayout.findViewById(R.id.anim_image);
        titleText = (TextView) linearLayout.findViewById(R.id.title);
        // The cast needs anim_image's background in the layout to be an AnimationDrawable.
        animation = (AnimationDrawable) mAnimImage.getBackground();
        mAnimImage.setVisibility(View.GONE);
        // 130 of 255 alpha makes the title bar background about half transparent.
        top_layout.getBackground().setAlpha(130);

        pager = (HeadViewPager) linearLayout.findViewById(R.id.myviewpager);

        guideviewlayout = (LinearLayout) linearLayout
                .findViewById(R.id.pic_content);
        imageViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            imageViews[i] = new ImageView(mContext);
            imageViews[i].setImageResource(R.drawable.spot_d);
            imageViews[i].setPadding(4, 0, 4, 0);
            guideviewlayout.addView(imageViews[i]);
        }
        // Marks the first dot to match page 0; this needs at least one ad in the list.
        imageViews[0].setImageResource(R.drawable.spot_p);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adrel.addView(linearLayout);
        listener = new MyHeadOnPageChangeListener(imageViews);
        pager.setOnPageChangeListener(listener);
        // Returning false leaves the event to the pager, so swiping still works while each drag
        // moves releaseTime forward.
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        releaseTime = System.currentTimeMillis();
                        break;
                }
                return false;
            }
        });
        // Auto-advance loop. It ends when the banner is rebuilt or the activity finishes. Between
        // sends it spins without sleeping while the 10-second window is still open.
        if (autoThread != null) {
            // Interrupting the old loop leaves only the new thread driving the pager after a
            // rebuild.
            autoThread.interrupt();
        }
        autoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted() && !mActivity.isFinishing()) {
                    if (System.currentTimeMillis() - releaseTime > 10000) {
                        // The page index travels in the message's what field, so the handler can
                        // apply it on its own thread.
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                }
            }
        });
        autoThread.start();
    }

    /**
     * Index of the next page the loop will send; only whatOption advances it, and swipes do not
     * change it.
     */
    AtomicInteger what = new AtomicInteger(0);

    /**
     * Written by touch listeners and read by the loop thread; starting at 0 makes the first send
     * happen immediately.
     */
    long releaseTime = 0;

    // 切换当前显示的图片
    final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // pager stays null until initviewpager has run, so messages that arrive earlier are
            // ignored.
            if (pager != null)
                pager.setCurrentItem(msg.what);// 切换当前显示的图片
            super.handleMessage(msg);
        }
    };

    // 在手动时自动对what赋值
    @SuppressWarnings("static-access")
    final void whatOption() {
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1) {
            what.getAndAdd(-imageViews.length);
        }
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag, so restoring it lets the while
            // condition see it and end the loop.
            Thread.currentThread().interrupt();
        }
    }

    class MyHeadOnPageChangeListener implements ViewPager.OnPageChangeListener {
        ImageView[] imageViews;

        public MyHeadOnPageChangeListener(ImageView[] imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * This fires for both user swipes and setCurrentItem calls, so the dots track automatic
         * rotation too.
         */
        @Override
        public void onPageSelected(int arg0) {

            for (int i = 0; i < imageViews.length; i++) {

                if (i == arg0) {

                    imageViews[i].setImageResource(R.drawable.spot_p);

                } else {

                    imageViews[i].setImageResource(R.drawable.spot_d);

                }

            }

        }

    }

    private ArrayList<View> viewlist;

    /**
     * Builds one page per ad. Fields holding the literal text "null" count as missing: no image is
     * requested, and the caption is hidden.
     */
    private void getviewpagerviewlist(int size) {
        viewlist = new ArrayList<View>();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.argueheadpic_item, null);
            ImageView defult_pic = (ImageView) view.findViewById(R.id.pic);
            TextView pic_text = (TextView) view.findViewById(R.id.pictext);
            if (!"null".equals(miyaAds.get(i).pic)) {
                mImageLoader.displayImage(miyaAds.get(i).pic, defult_pic,
                        mOptions);
            }
            if (!"null".equals(miyaAds.get(i).content)) {
                pic_text.setVisibility(View.VISIBLE);
                pic_text.setText(miyaAds.get(i).content);
            } else {
                pic_text.setVisibility(View.GONE);
            }

            // Only ads with a URL get a click target. These pages also refresh releaseTime on
            // drags, as the pager's own listener does.
            if (miyaAds.get(i).url != null) {
                view.setOnClickListener(new viewclick(miyaAds.get(i).url,
                        miyaAds.get(i).title, String.valueOf(miyaAds.get(i).id),
                        miyaAds.get(i).pic)
                );
                view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                releaseTime = System.currentTimeMillis();
                                break;
                        }
                        return false;
                    }
                });
            }
            viewlist.add(view);
        }
    }

    /**
     * Each instance captures one ad's URL, title, id and image when the pages are built, so a
     * click opens the ad its page was created for.
     */
    class viewclick implements View.OnClickListener {

        String url;
        String title;
        String id;
        String image;

        public viewclick(String url, String title, String id, String image) {
            this.url = url;
            this.title = title;
            this.id = id;
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            // Records a banner click with Baidu's StatService before navigating.
            StatService.onEvent(mContext, "BANNER", "首页banner点击", 1);
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("targetClassName", MyMiActivtiy.class.getName());
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("image", image);
            intent.putExtra("share_title", title);
            intent.putExtra("objid", id);
            intent.putExtra("objtype", 4);
            mActivity.startActivity(intent);
            // The slide transition is set right after startActivity so it applies to this launch.
            TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

}
