/*
 * Shows one page of pregnancy knowledge fetched from the server and lets the user step between
 * pages. onCreate binds the views, reads the user, miyaid and step, registers a receiver, then
 * calls getLyrics, whose callback parses the JSON into knowledge and passes it to setdata to fill
 * the text, the picture and the navigation buttons. The previous, next and today buttons change
 * the shared step field and fetch again, and login or profile broadcasts refetch page 0 for the
 * reloaded user. A reminder label, driven by dayIndex and a per-week flag in the isremiand
 * preferences, opens a dialog whose cancel button clears that flag.
 */
package com.zennelio.miya.activity.todayview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Knowledge;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Map;

/**
 * 进阶内容展开
 *
 */
public class KnowledgeView extends CommonActivity {

    @ViewInject( R.id.kon_msg1 )
    private TextView kon_msg1;

    @ViewInject(R.id.back_textview_id)
    private TextView mBackTitle;
    
    @ViewInject( R.id.yunzhou )
    private TextView yunzhou;

    @ViewInject( R.id.text_konwledge )
    private TextView text_konwledge;

    @ViewInject(R.id.img_knowledge)
    private ImageView knowledge_pic;

    @ViewInject(R.id.sv_mengban)
    private RelativeLayout linearLayout;
    @ViewInject(R.id.sv_jinjie_null)
    private ScrollView null_view;

    /**
     * Last parsed page: setdata fills the views from it and showAlertDialog reads its notify text,
     * so it stays null until the first response arrives.
     */
    Knowledge knowledge;
    
    
    
    SharedPreferences chanjian_tixing;
    /**
     * Page offset sent as the step parameter: it is seeded from the intent's step extra, the today
     * button resets it to 0, next adds one and previous subtracts one.
     */
    int step = 0;
    /**
     * Stays 0 until the first response, so the setHeader call in initDate always hides the label,
     * because 0 is not above 4.
     */
    int dayIndex;
    /**
     * 当前天数的索引号
     */
    private int nowday = 1;

    @ViewInject( R.id.previousday )
    private TextView previousday;
    @ViewInject( R.id.nextday )
    private TextView nextday;
    @ViewInject( R.id.today )
    private TextView today;
    @ViewInject(R.id.tixing)
    TextView tixing ;

    Users users;
    private UserDBManager manager;
    private MyBroadcastReceiver broadcastReceiver;

    String tixingkey = "chanjian_tixing_" ;

    public Intent intent;

    private String title;
    /** 避免连续点击*/
    long currentTime = 0;

    private int width = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.knowledge_list_item );
        ViewUtils.inject( this );
        initDate();
        getLyrics( step );
    }

    public void initDate() {
    	mBackTitle.setText(R.string.gestation_remind);
        String dbName = getMyApplication().getUserDbName();
        manager = ( (ApplicationUtil)getApplicationContext() ).getDbManager(UserDBManager.class, dbName);
        users = manager.getUser();

        // An absent or empty miyaid extra falls back to the stored user's id, so users must
        // already be loaded from the database here.
        miyaid = getIntent().getStringExtra( "miyaid" );
        step = getIntent().getIntExtra( "step" , 0 );
        if ( TextUtils.isEmpty( miyaid ) ) {
            miyaid = users.getMiyaid();
        }
        setHeader();

        // The receiver is created before it is registered, and onDestroy unregisters it, so
        // registration and removal pair over the activity's life.
        broadcastReceiver = new MyBroadcastReceiver ();
        registerBoradcastReceiver ();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
    }

    @OnClick( R.id.back_img )
    public void backMain ( View view ) {
    	back(null);
    }

    // 转发的按钮
    @OnClick(R.id.iv_share)
    public void onSendShare(View v) {
    	// Taps are accepted only when more than 1000 ms have passed since the last accepted tap.
    	// For example, taps at 5000 and 5600 ms accept only the first, because 600 is not above
    	// 1000, and currentTime is updated only on accepted taps.
    	if(System.currentTimeMillis() - currentTime > 1000) {
        	currentTime = System.currentTimeMillis();
        	ArrayList<String> mVipDialogList = new ArrayList<String> ();
    		mVipDialogList.add("转发");
    		new CitySelectDialog(KnowledgeView.this, mVipDialogList){

    			@Override
    			public void setitemclick(int i) {
    				switch (i) {
					case 0:
						// Shares the current miyaid and step joined as "miyaid,step", so step 2
						// gives miyaid followed by ",2", together with the user's picture.
						new SendShare(KnowledgeView.this, miyaid).sendshareMsg("", "孕期提醒", miyaid+","+ step,users.getPic(), 13, 2+"");
						break;
					}
    			}
    		}.showDialog();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Starts a duration event that onPause ends with the same id and label, so each stretch
        // while the screen is in front is timed separately.
        StatService.onEventStart(getApplicationContext(), "REMIND_DURATION", "孕期提醒点击后停留时间");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onEventEnd(getApplicationContext(), "REMIND_DURATION", "孕期提醒点击后停留时间");
    }

    public void registerBoradcastReceiver () {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction( "loginauthok" );
        myIntentFilter.addAction( "updateuserinfo" );
        // 注册广播
        registerReceiver(broadcastReceiver , myIntentFilter);
    }

    /**
     * The reminder label is shown only past index 4 (the week) and only while the week's flag, stored
     * under "chanjian_tixing_" plus the index, has not been cleared; a missing flag counts as true.
     */
    private void setHeader() {
    	title = "孕育提醒";
		tixing.setText(title);

        // Mode 0 is MODE_PRIVATE. The dialog's cancel handler in showAlertDialog writes to these
        // same preferences under the same key pattern.
        chanjian_tixing = getSharedPreferences("isremiand", 0);
        boolean  isremind = chanjian_tixing
                .getBoolean(tixingkey + dayIndex, true);

        if (dayIndex > 4 && isremind) {
        	tixing.setVisibility(View.VISIBLE);
        } else {
        	tixing.setVisibility(View.GONE);
        }
    }

    @OnClick( R.id.nextday )
    private void nextday ( View view ){
        step++;
        getLyrics(step);
        StatService.onEvent(getApplicationContext(), "REMIND_NEXT_DAY", "孕期提醒下一天", 1);
    }
    @OnClick(R.id.previousday)
    private void previousday (View view) {
        step--;
        getLyrics( step );
        // The next button is enabled at once, before the response arrives; setdata then sets it
        // again from knowledge.next.
        nextday.setClickable(true);
        nextday.setBackgroundResource(R.drawable.next_btn_pressed);
        StatService.onEvent(getApplicationContext(), "REMIND_LAST_DAY", "孕期提醒上一天", 1);
    }

    @OnClick(R.id.today)
    private void today ( View view ) {
        // Returns to page 0. Unlike next and previous, this sends no statistics event.
        step = 0 ;
        getLyrics(step);
    }

    private BitmapUtils bitmapUtils1 ;

    public void getLyrics( final int i ) {
        String url = ServerConfig.BASE_URL + "front/knowledge/pregnancy2.htm";
        // The callback also gets a string built from the page, miyaid and due date. For example, i
        // = 3 gives "3_" + miyaid + "-" + users.getExpected().
        HttpUtil.loadRemote( url, new RequestCallback( getApplicationContext(),i + "_"+ miyaid + "-" + users.getExpected() ) {
        	
            @Override
            protected boolean processResult( String json ) throws Exception {
                boolean success = false;
                // If parsing yields null, processResult returns false and the views keep their
                // previous content.
                knowledge = JsonMapper.fromJsonString(json, Knowledge.class);
                if ( knowledge != null ) {
                    setdata( knowledge );
                    success = true;
                }
                return success;
            }

            @Override
            protected void processFailed( boolean fromCache ) {
                // A toast is shown only when the failure is reported with fromCache true; other
                // failures are silent.
                if ( fromCache ) {
                    super.toastNoNet();
                }
            }

            @Override
            protected void initParams( Map<String, Object> requestParams ) {
                requestParams.put( "miyaid" , miyaid );
                // Sends the captured argument i rather than the field, so a later change to step
                // does not alter this request.
                requestParams.put( "step" , i);
                requestParams.toString();
            }
        }, false );
    }

    String miyaid ;
    
    private int nowi;
    
    @OnClick(R.id.tixing)
    private void tixing (View v) {
        showAlertDialog(title);
    }

    /**设置数据*/
    public void setdata( Knowledge knowledge ) {
        kon_msg1.setText( knowledge.birth );
        // The index is the shown day's week; its reminder flag is kept under it.
        dayIndex = TextUtils.isEmpty(knowledge.weeks) ? 0 : Integer.parseInt(knowledge.weeks);
        // The header is evaluated only on page 0, so the reminder label follows the current week's
        // flag and not the weeks being browsed.
        if(step == 0) {
        	setHeader();
        }
        null_view.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(knowledge.title)) {
        	yunzhou.setVisibility(View.VISIBLE);
        	yunzhou.setText( knowledge.title );
		} else {
			yunzhou.setVisibility(View.GONE);
		}
        // Turns literal backslash-n pairs into newlines, then collapses any run of two or more
        // newlines into one. For example, "a\\n\\nb" becomes "a" + two newlines + "b", and then
        // "a\nb".
        text_konwledge.setText(knowledge.content.replace( "\\n" , "\n" ).replaceAll("[\n]{2,}", "\n"));
        // picurl may be null here. In that case the configured default picture is shown small
        // below, picurl stays null, and the default is recorded in userpic instead.
        picurl = knowledge.pic;
        previousday.setText( knowledge.pretext );
        nextday.setText( knowledge.nexttext );
        today.setText( knowledge.today );

        // The server's next and pre flags decide whether each button is clickable, and each
        // button's background is swapped to match its state.
        if( knowledge.next ){
            nextday.setClickable( true );
            nextday.setBackgroundResource( R.drawable.next_btn_pressed );
        } else {
            nextday.setClickable( false );
            nextday.setBackgroundResource( R.drawable.next_n );
        }
        if ( knowledge.pre ) {
            previousday.setClickable( true );
            previousday.setBackgroundResource(R.drawable.next_btn_pressed);
        } else {
            previousday.setClickable( false );
            previousday.setBackgroundResource(R.drawable.next_n);
        }

        if (picurl != null) {
            displayPic(picurl, false);
        } else {
            String defaultPic = ((ApplicationUtil)getApplication()).getConfig().getPic();
            displayPic(defaultPic, true);
        }
    }

    /**
     * Does nothing until a full-size picture URL has been set. It then shows the given URL through
     * the small callback, which records that URL in userpic, not picurl.
     */
    public void updatePic( String picurl ) {
        if ( this.picurl != null ) {
            displayPic( picurl, true );
        }
    }

    private String picurl = null;
    private String userpic = null;

    /**
     * Small images are loaded with the loader's small callback and recorded in userpic; full-size
     * images are recorded in picurl. imgClick reads both fields.
     */
    private void displayPic( String id, boolean isSmall ) {
        BitmapLoader bitmapLoader = ((ApplicationUtil)getApplicationContext()).getFileManager();
        bitmapUtils1 = bitmapLoader.getUserBitmapUtils();
        if ( isSmall ) {
            bitmapUtils1.display( knowledge_pic, id, bitmapLoader.getSmallCallback() );
            userpic = id;
        } else {
            bitmapUtils1.display( knowledge_pic, id);
            picurl = id;
        }
    }

    @OnClick(R.id.img_knowledge)
    private void imgClick ( View v ) {
        ArrayList<String> stringArrayList = new ArrayList<String>();
        // Prefers the server picture and falls back to the small default. So a page without a pic
        // opens the default picture in the pager.
        String pic = picurl == null ? userpic : picurl;
        stringArrayList.add( pic );
        ImagePagerActivity.show(KnowledgeView.this, bitmapUtils1, 0, stringArrayList, dayIndex);
    }

    /**提醒对话框*/
    private void showAlertDialog (String text) {
        BaseDialog dialog = new BaseDialog( KnowledgeView.this ) {
            @Override
            public void setconfirm () {}

            @Override
            public void setcancle() {
                dismissDialog();
                chanjian_tixing.edit().putBoolean(tixingkey+dayIndex, false).commit();
                tixing.setVisibility(View.GONE);
            }

            @Override
            public void setdismiss() {}
        };
        dialog.setTitle(text);
        // When the page has no notify text, or only empty text, the dialog shows a generic message
        // that includes the title instead.
        if (knowledge!= null && knowledge.notify != null && knowledge.notify.length() > 0) {
            dialog.setContent(knowledge.notify);
		} else {
			dialog.setContent("对不起，暂时没有获取到这个时间的" + text);
		}
        dialog.settv_cancle("我知道了");
        dialog.settv_confirm("继续提醒");
        // Any exception thrown while showing the dialog is caught and printed, so it does not end
        // the activity.
        try {
            dialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        ViewInjector.uninject(this);
        //取消注册
        unregisterReceiver( broadcastReceiver );
        super.onDestroy();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {// 广播

        @Override
        public void onReceive( Context context, Intent intent ) {

            String action = intent.getAction();
            // Both actions reload the user from the database and fetch page 0 again, using the
            // reloaded user's due date in the callback string.
            if ("loginauthok".equals(action) || "updateuserinfo".equals(action)) {
                users = manager.getUser();
                getLyrics( 0 );
            }
        }
    }
}
