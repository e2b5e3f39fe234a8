/*
 * Two-tab red packet screen: a ViewPager holds two RedPaperRecordFragment pages, created with "0"
 * and "1", beneath two tab labels. Tapping a label or swiping to a page both end in setReceive or
 * setSend. These select the page and move the highlight color and the underline drawable to the
 * matching label. The underline is sized once from the receive label's laid-out width, and that
 * single drawable is reused for whichever label is active.
 */
package com.zennelio.miya.activity.redpacket;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;

public class RedRecordDetaileActivity extends CommonActivity implements View.OnClickListener{
    final String TAG = RedRecordDetaileActivity.class.getName();
    TextView receive_red,send_red;
    ViewPager vp;
    ImageView back;
    Drawable drawable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_record_detaile);
        initview();
        initData();
        initLisener();
    }

    private void initview(){
        back =(ImageView)findViewById(R.id.image_back);
        ((TextView)findViewById(R.id.back_textview_id)).setText("我的红包");
        receive_red =(TextView)findViewById(R.id.receive_red);
        send_red =(TextView)findViewById(R.id.send_red);
        vp = (ViewPager)findViewById(R.id.vp);
         // Shared by both tabs. setCompoundDrawables draws only with bounds already set, and the
         // layout listener below sets them.
         drawable = getResources().getDrawable(R.drawable.icon_botton);
        // size the underline drawable once the tab has been laid out
        receive_red.getViewTreeObserver().addOnGlobalLayoutListener(
                   new ViewTreeObserver.OnGlobalLayoutListener() {
                     @Override
                     public void onGlobalLayout() {
                        // isFirst makes the sizing happen once; the listener stays registered and
                        // does nothing on later layouts.
                        if (isFirst){isFirst = false;
                          // Bounds come from receive_red's width alone, so the underline under
                          // send_red has that same width.
                          drawable.setBounds(0, 0, receive_red.getWidth(), drawable.getMinimumHeight());
                          receive_red.setCompoundDrawables(null, null, null, drawable);}
                    }
                 });
    }
    /**
     * The field initializer runs at construction, before onCreate registers the listener that
     * reads it.
     */
    boolean isFirst =true;

    private void initData(){
            vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Position 0 is the page setReceive selects and 1 the one setSend selects.
                    return RedPaperRecordFragment.newInstance(String.valueOf(position));
                }

                @Override
                public int getCount() {
                    // Must match the two cases in onPageSelected and the two tab labels.
                    return 2;
                }
            });
    }
    private void initLisener(){
        back.setOnClickListener(this);
        receive_red.setOnClickListener(this);
        send_red.setOnClickListener(this);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping reaches the same styling as a tap, keeping the labels in step with the
                // visible page.
                switch (position){
                    case 0:
                        setReceive();
                        break;
                    case 1:
                        setSend();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                    back(null);
                break;
            case R.id.receive_red:
                    setReceive();
                break;
            case R.id.send_red:
                    setSend();
                break;
        }
    }

    /**
     * Selects page 0 and gives receive_red the underline and btn_ok color; setSend does the
     * reverse for page 1.
     */
    final void setReceive(){
        vp.setCurrentItem(0);
        send_red.setCompoundDrawables(null, null, null, null);
        receive_red.setCompoundDrawables(null, null, null, drawable);
        receive_red.setTextColor(getResources().getColor(R.color.btn_ok));
        send_red.setTextColor(getResources().getColor(R.color.light_gray20));
    }

    final void setSend(){
        send_red.setTextColor(getResources().getColor(R.color.btn_ok));
        receive_red.setTextColor(getResources().getColor(R.color.light_gray20));
        receive_red.setCompoundDrawables(null, null, null, null);
        send_red.setCompoundDrawables(null, null, null, drawable);
        vp.setCurrentItem(1);
    }
}
