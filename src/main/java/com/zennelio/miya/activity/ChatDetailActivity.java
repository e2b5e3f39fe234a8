/*
 * Runs a single conversation screen, either with one user or with a group: the action value "msg"
 * selects friend.miyaid as the peer, and most other branches use friend.groupid. onCreate opens
 * the login screen when no user is stored; otherwise it builds the views, the database managers
 * and the main handler. onResume then fills sendMsgList from the app-level send cache or, on a
 * worker thread, from the message database, and afterInitData binds the adapter to that same list
 * and registers the connectivity receiver once. Text, picture and voice messages are each inserted
 * into the database, appended to sendMsgList and then sent or uploaded, with upload callbacks
 * arriving on mhandler or VoiceHandler to update progress, paths and send flags. Broadcasts from
 * the messaging side merge new rows into the list by id and raise an unread badge when the user
 * has scrolled away from the bottom.
 */
package com.zennelio.miya.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.ChatMessageAdapter;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.MatchesAdapter;
import com.zennelio.miya.activity.chat.longclickpopupwindow;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.group.UsersActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.my.MySettingActivity;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.activity.redpacket.SendOneRedPaperActivity;
import com.zennelio.miya.activity.redpacket.SendRedPaperActivity;
import com.zennelio.miya.activity.shopping.goodservice.ApplyGoodsService;
import com.zennelio.miya.activity.shopping.groupdata.GroupDataMatchActivity;
import com.zennelio.miya.activity.shopping.groupdata.ShopMachActivity;
import com.zennelio.miya.activity.shopping.shopping.web.WebViewActivity;
import com.zennelio.miya.api.FileUploadApi;
import com.zennelio.miya.api.UserAddressApi;
import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.DataMsgClick;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.RemindInfo;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.shoppingBean.GroupMatches;
import com.zennelio.miya.bean.shoppingBean.Matches;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.chat.VoiceClickListener;
import com.zennelio.miya.myview.ConfirmDialog;
import com.zennelio.miya.myview.HorizontalListView;
import com.zennelio.miya.myview.MyLinearLayout;
import com.zennelio.miya.sqlite.dbmanger.ChatUserInfoDBManager;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.ImageUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.dialog.MsgTimeComparator;
import com.zennelio.miya.uitls.httputil.BaseAjaxCallBack;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.ThreadPool;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.chat2.AudioRecorder;
import com.zennelio.miya.chat2.RecordController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.util.LRUMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most buttons in the layout, dispatching on view id in onClick. It
 * is also the scroll listener of the message list, whose scroll position decides whether new
 * messages scroll into view or raise the badge.
 */
public class ChatDetailActivity extends ServiceActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    ApplicationUtil applicationUtil;
    public Friends friend;
    String myid;
    public MsgDBManager msgDBManager;
    public ChatUserInfoDBManager chatUserInfoDb = null;
    /**
     * Backing list of ChatMessageAdapter. The adapter is built over this same instance, so any
     * add, remove or merge shows after notifyDataSetChanged. Positions captured by the row
     * listeners index into it, and onDestroy clears it.
     */
    ArrayList<SendMsg> sendMsgList = new ArrayList<SendMsg>();
    public FriendsDBManager friendsDBManager;
    PullToRefreshListView mPullToRefreshView;
    public ListView listView;
    ChatMessageAdapter adapter;

    /**
     * Either "msg" for a direct chat or a group value such as "gmsg". It chooses the peer id in
     * nearly every query and is replaced when request 6001 switches the conversation.
     */
    public String action;

    /**
     * Recorder of the current voice clip. A new one is created on each press of the speak button,
     * and it is stopped in onPause and onDestroy.
     */
    public AudioRecorder mr;
    private LinearLayout selecttupianlin;

    public TextView btnsend;
    private ImageView btnbiaoqing, btnjianpan,
            btntianjia;
    public ImageView btnyunyin;

    private TextView tuce;

    private TextView photo;

    private EditText edtsendms;

    public Button speak;

    private LinearLayout emojilayout;

    private ViewPager emojiviewpager;

    private ImageView imgback;

    @ViewInject(R.id.newsstate)
    TextView newsstate;

    @ViewInject(R.id.progress_layout)
    LinearLayout mProgressLayout;

    @ViewInject(R.id.chatBottom)
    private LinearLayout chatBottom;
    @ViewInject(R.id.chat_notext)
    private TextView chat_notext;

    TextView titleView;
    private ImageView btnToInfo;
    /**
     * True while the voice button has replaced the text box. The emoji and attachment toggles
     * ignore taps while it is set, and the keyboard button clears it.
     */
    private boolean isspeakflag;
    private RecordController chatVoice;

    /**
     * Set once the friend or group row has been checked through friendsDBManager, so later merges
     * skip the check. Request 6001 resets it so the new conversation is checked again.
     */
    private boolean ischeckFrends;
    @SuppressWarnings("deprecation")
    public MediaRecorder recorder;

    /**
     * Flips between 0 and 1 on each attachment tap to switch the attachment icon; the paths that
     * close other panels reset it to 0.
     */
    private int xtkflag = 0;
    /**
     * Position in sendMsgList of the row last long-pressed; the delete entry of the popup removes
     * that row.
     */
    private int deleteIndex = 0;

    private View net_error; //断网提示

    /**
     * Created on the UI thread, so runnables posted to it from worker threads run there and can
     * touch views.
     */
    private Handler handler = new Handler();
    /**
     * Receives the recording-finished message and the progress, success and failure messages of
     * picture uploads; it is built in inithanlder.
     */
    public Handler mhandler;

    public Users users;
    private UserDBManager mUserDB;
    private EmojiLoader loader;
    GroupUsers groupUsers;
    BroadcastReceiver networkReceiver;
    private PopupWindow popupWindow;
    /**
     * Message of the row last long-pressed; the copy entry of the popup puts its text on the
     * clipboard.
     */
    private SendMsg selected;
    /**
     * Path of the voice file being recorded. It is chosen on finger down and read back when
     * mhandler handles the finished recording.
     */
    String filepath;
    int tempsize;
    private View line;
    ImageView send_shop_match;
    ImageView send_toppic_match;
    public static int RECORD_NO = 0; // 不在录音
    public static int RECORD_ING = 1;// 正在录音
    public static int RECODE_ED = 2; // 完成录音
    /**
     * Moves from RECORD_NO to RECORD_ING on finger down, to RECODE_ED on finger up, and back to
     * RECORD_NO once mhandler has stored the clip. While it is RECODE_ED, a new press does
     * nothing.
     */
    public int RECODE_STATE = 0;
    public ArrayList<String> photoList = new ArrayList<String>();
    private TextView send_red_packet;
    /**
     * Length in seconds of the last recording, copied from RecordController on finger up.
     */
    public int mytime;

    /**
     * Receives the outcome of one voice upload started by sendVoice. id is the local database id
     * of the message and is set before the upload starts, so each upload needs its own handler
     * instance.
     */
    class VoiceHandler extends Handler {
        Integer id;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    // Success reply: a JSON object whose path field is the stored location of the
                    // clip. The local row is rewritten to that path and then sent through the
                    // message service. An empty reply only shows a toast and leaves the row as it
                    // was.
                    String json = (String) msg.obj;
                    try {
                        if (json.length() > 0) {
                            JSONObject paramObject = new JSONObject(json);
                            // URL is a shared field, overwritten by every completed upload,
                            // whether voice or picture.
                            URL = paramObject.getString("path");
                            SendMsg msgs = getSendmsg(URL, 2, action);
                            msgs.id = id;
                            updateMsg(msgs, URL);
                            boolean flag = getMessageService().send(msgs);
                            // Only a message that the message service accepts scrolls the list to
                            // the end and hides the badge.
                            if (flag) {
                                try {
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(sendMsgList.size());
                                    mNewMsgCount.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON is handled like a failed upload: the row
                        // gets send flag "3", the app cache is updated, and "updatemsgok" makes
                        // this screen's receiver reload the list.
                        String toid = null;
                        if ("msg".equals(action)) {
                            toid = friend.miyaid;
                        } else {
                            toid = friend.groupid;
                        }

                        boolean flag = msgDBManager.updatemsg(String.valueOf(id), "3", null, action,
                                toid);
                        if (flag) {
                            updateCacheMap(String.valueOf(id), "3");
                            Intent it = new Intent("updatemsgok");
                            sendBroadcast(it);
                        }
                    }
                    break;
                case 2100:
                    // Upload failure: the same "3" flag used on the other failure paths is stored
                    // for this id, and the broadcast triggers getNewmsgList so the row redraws
                    // with its new state.
                    String toid = null;
                    if ("msg".equals(action)) {
                        toid = friend.miyaid;
                    } else {
                        toid = friend.groupid;
                    }

                    boolean flag = msgDBManager.updatemsg(String.valueOf(id), "3", null, action,
                            toid);
                    if (flag) {
                        updateCacheMap(String.valueOf(id), "3");
                        Intent it = new Intent("updatemsgok");
                        sendBroadcast(it);
                    }
                    Log.i("+++++++", "发送失败");
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Holds the user id and pixel size of the most recently compressed picture. compressImage
     * writes it and sendPic passes it along with the upload.
     */
    private FileTransfer.UploadOptions upParam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user database is read first because every later step needs the logged-in user; a
        // missing user sends the screen to login instead.
        super.onCreate(savedInstanceState);
        StatService.onEvent(this, "CHAT", "chat", 1);
        setContentView(R.layout.chat_layout);
        getWindow().setBackgroundDrawable(null);
        getWindow().setBackgroundDrawableResource(R.drawable.chat_bg);
        ViewInjector.inject(this);
        applicationUtil = (ApplicationUtil) getApplication();
        String name = getMyApplication().getUserDbName();
        mUserDB = getMyApplication().getDbManager(UserDBManager.class, name);
        users = mUserDB.getUser();
        if (users != null) {// 已登陆
            UserAddressApi.uploadAddress(getApplicationContext(), users.getMiyaid());

            loader = new EmojiLoader(this);
            // mhandler must exist before RecordController is built, since RecordController is
            // given it to report finished recordings.
            inithanlder();
            initView();
            // The message and chat-user managers are created before initBaseData, which may insert
            // and send a shared text or image right away.
            msgDBManager = getMyApplication().getDbManager(MsgDBManager.class, name);
            chatUserInfoDb = getMyApplication().getDbManager(ChatUserInfoDBManager.class, name);
            chatVoice = new RecordController(this, applicationUtil, mhandler);
            // Caches fetched sender profiles; the LRU map holds at most 300 entries and evicts the
            // least recently used one.
            mChatUserInfoMap = new LRUMap<String, ChatUserInfo>(0, 300);
            initBaseData();
            initService();
        } else {
            // Without a stored user, the screen opens login, slides it in from the right and
            // closes itself; nothing else in onCreate runs.
            Intent intent = new Intent(getApplicationContext(), RegistLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            finish();
        }
    }

    /**
     * Fetches the match list of the current group and renders it through disposeGoods. It saves
     * both the raw response and the fetch time in the dataCache preferences, which getCacheData
     * reads back.
     */
    final void getGroupMatchData() {
        String url = ServerConfig.MALL_URL + "/front/match/group/list";

        HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, false) {
            @Override
            public void onSuccess(String result) {
                disposeGoods(result);
                // 保存数据到缓存
                SharedPreferences.Editor editor = settingconfig.edit();
                // The keys embed the group id: for group 88 the time goes under "88time" and the
                // JSON under "/front/match/group/list88".
                editor.putLong(friend.groupid + "time", System.currentTimeMillis());
                editor.putString("/front/match/group/list" + friend.groupid, result).commit();
            }
        }, true);
    }

    /**
     * Shows the horizontal match strip when the response has status 0 and at least one match, and
     * hides it otherwise. Any parse or view error is caught and printed, and the list view stays
     * visible as set on the first line.
     */
    final void disposeGoods(String result) {
        try {
            data_list_view.setVisibility(View.VISIBLE);
            GroupMatches groupMatches = new Gson().fromJson(result, GroupMatches.class);
            if (groupMatches.status == 0) {
                matchesList = groupMatches.result.matches;
                if (matchesList != null && matchesList.size() > 0) {
                    data_list_layout.setVisibility(View.VISIBLE);
                    data_list_view.setAdapter(new MatchesAdapter(matchesList, getApplicationContext()));

                    // isFirst lasts only until a GroupDataMatch or PublishSuccess broadcast clears
                    // it, so later refreshes of the strip no longer jump the chat to its last row.
                    if (adapter != null && isFirst) {
                        int i = adapter.getCount();
                        listView.setSelection(i);
                    }
                } else {
                    data_list_layout.setVisibility(View.GONE);
                }
                // The tapped position is ignored; any item opens the match screen for the whole
                // group.
                data_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View parent, int position,
                                            long id) {
                        Intent it = new Intent(ChatDetailActivity.this, GroupDataMatchActivity.class);
                        it.putExtra("targetClassName", ChatDetailActivity.class.getName());
                        it.putExtra("groupid", friend.groupid);
                        startActivity(it);
                    }
                });
            } else {
                data_list_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True from onPause until onResume or a RedSuccess broadcast; while it is set, message
     * broadcasts are not merged into the list.
     */
    private boolean paused;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Records this conversation as the current one in the application so that its
        // notifications can be cleared.
        cancelNotification();
        // After a RedSuccess broadcast the receiver has already merged the new messages, so this
        // resume skips the reload once; the flag is reset at the end.
        if (!redSuccess) {
            // The app-level cache maps a peer id (the user id or the group id) to its recent
            // messages. When it has any for this peer, they are used instead of a database read.
            LinkedHashMap<String, LinkedList<SendMsg>> lList = ApplicationUtil.getSendMsgCache();
            if (lList != null && lList.size() > 0) {
                LinkedList<SendMsg> list = null;
                if ("msg".equals(action)) {
                    list = lList.get(friend.miyaid);
                } else {
                    list = lList.get(friend.groupid);
                }
                if (list != null && list.size() > 0) {
                    try {
                        updataFriends(list);
                        Collections.sort(list, new MsgTimeComparator());
                        mProgressLayout.setVisibility(View.GONE);
                        // networkReceiver is still null only before afterInitData has run, so here
                        // it marks the first fill of the screen.
                        if (networkReceiver == null) {
                            afterInitData(list);
                        } else if (sendMsgList != null && sendMsgList.size() > 0) {
                            List<SendMsg> newlist;
                            if ("msg".equals(action)) {
                                // On a later resume, the id of the last loaded message (for
                                // example 120) is passed as the bound for the newer rows, which
                                // are then appended to the list.
                                newlist = msgDBManager.getNewlLmsgList(myid, friend.miyaid,
                                        sendMsgList.get(sendMsgList.size() - 1).id);
                            } else {
                                newlist = msgDBManager.getNewlgmsgList(myid, friend.groupid,
                                        sendMsgList.get(sendMsgList.size() - 1).id);
                            }

                            if (sendMsgList != null && sendMsgList.size() > 0) {
                                sendMsgList.addAll(newlist);
                                adapter.notifyDataSetChanged();
                                mNewMsgCount.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No cached messages for this peer, so the messages are read from the
                    // database.
                    loadMsgData();
                }
            } else {
                loadMsgData();
            }

            // The last-login report is also sent from onPause; SendLastLogin decides through
            // isSendFlag whether one is due.
            SendLastLogin cl = new SendLastLogin(this, users.getMiyaid());
            if (cl.isSendFlag()) {
                cl.sendLastLogin();
            }

            versionCode = AppUtil.getVersionCode(getApplicationContext());
            setting = getSharedPreferences("isfirst", MODE_PRIVATE);
            // The operation tip is shown once per app version. The stored version is only updated
            // after a successful request, so a failed request is retried on the next resume.
            if (setting.getInt("remind_chat", 0) != versionCode) {
                getRemindInfo();
            }
        }
        redSuccess = false;
    }

    /**
     * Reads the newest page of messages on a pool thread using index, which starts at
     * Integer.MAX_VALUE. It sorts the page by time and updates the friends list, then posts to the
     * UI thread to hide the spinner and bind the data.
     */
    private void loadMsgData() {
        ThreadPool.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    final List<SendMsg> lList = getmsgListstart(index);
                    if (lList != null) {
                        updataFriends(lList);
                        Collections.sort(lList, new MsgTimeComparator());
                    }
                    // Views may only change on the UI thread, hence the post through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLayout.setVisibility(View.GONE);
                            if (lList != null) {
                                afterInitData(lList);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the tip for this screen without cache; on success it shows the tip and stores
     * versionCode under remind_chat.
     */
    private void getRemindInfo() {
        String url = ServerConfig.BASE_URL + "front/user/operationtip.htm";
        HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, false) {
            @Override
            public void onSuccess(String result) {
                showRemindInfo(result);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt("remind_chat", versionCode);
                editor.commit();
            }
        }, false);
    }

    /**
     * Both dialog callbacks are empty, so closing the dialog has no further effect. Only the
     * cancel button is shown, labelled with button0 from the reply.
     */
    final void showRemindInfo(String result) {
        RemindInfo re = JsonMapper.fromJsonString(result, RemindInfo.class);

        ConfirmDialog cDialog = new ConfirmDialog(this) {
            @Override
            public void setcancle() {

            }

            @Override
            public void setconfirm() {
            }
        };
        cDialog.setContent(re.content);
        cDialog.setTitle(re.title);
        cDialog.ShowCancelOnly(re.button0);
        cDialog.showDialog();
    }

    /**
     * Refreshes the title from the server. A direct chat asks for the user's nickname; a "gmsg"
     * chat asks for the group name and also fires GroupInfoCallback for the same group. Any other
     * action does nothing.
     */
    private void updateNickName() {
        if ("msg".equals(action)) {
            getfrnickname(friend.miyaid);
        } else if ("gmsg".equals(action)) {
            getGroup(friend.groupid);
            HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/baseinfo.htm",
                    new GroupInfoCallback(this, this, false, friend.groupid), true);
        }
    }

    private void getfrnickname(final String miyaid) {
        String url = ServerConfig.BASE_URL + "front/user/baseinfo.htm";
        HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.getInt("status") == 0) {
                        ChatUserInfo user = JsonMapper.fromJsonString(jsonobject.getString("data"),
                                ChatUserInfo.class);
                        // The peer may have changed through request 6001 while the request ran, so
                        // the reply is only applied when it still belongs to friend.miyaid.
                        if (user != null && user.nickName != null && miyaid.equals(friend.miyaid)) {
                            friend.nickname = user.nickName;
                            titleView.setText(user.nickName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    private void getGroup(final String groupid) {
        String url = ServerConfig.BASE_URL + "front/group/baseinfo.htm";
        HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("groupids", groupid);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("status") == 0) {
                        JSONObject data = new JSONObject(obj.getString("data"));
                        String name = data.optString("name", null);
                        // Same guard as for nicknames: a reply for a group the screen has already
                        // left is dropped.
                        if (name != null && groupid.equals(friend.groupid)) {
                            friend.nickname = name;
                            titleView.setText(name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @Broadcast("updateuserpic")
    private void onPicChanged(Context context, Intent intent) {
        String pic = intent.getExtras().getString("pic");
        users.setPic(pic);
        adapter.notifyDataSetChanged();
    }

    /**
     * Set by the RedSuccess broadcast and consumed by the next onResume.
     */
    boolean redSuccess = false;

    @SuppressLint("ClipboardManager")
    protected void afterInitData(List<SendMsg> lList) {
        if (networkReceiver == null) {
            if (sendMsgList != null) {
                sendMsgList.clear();
                sendMsgList.addAll(lList);
            }
            IntentFilter intentFilter = new IntentFilter();
            // Until this receiver runs for the first time, hasNet stays false and new messages get
            // send flag "3".
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, intentFilter);
            setTitle();
            updateNickName();

            adapter = new ChatMessageAdapter(ChatDetailActivity.this, loader, users, sendMsgList);
            listView.setAdapter(adapter);
            // Selecting a position equal to the size moves to the last row.
            listView.setSelection(sendMsgList.size());
            addTextChanged();
            // insertfriend must follow the list copy, since it only acts when at least one message
            // is loaded.
            insertfriend();
            cancelNotification();
            adapter.notifyDataSetChanged();

            // The friends list update writes to the database, so it runs on the pool thread.
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updataFriends(sendMsgList);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes sure the conversation appears in the friends or groups table once it has at least one
     * message; the last argument is false for a direct chat and true for a group.
     */
    private void insertfriend() {
        if (sendMsgList.size() > 0) {
            if (!TextUtils.isEmpty(action) && "msg".equals(action)) {
                friendsDBManager
                        .checkUserOrGroup(friend, users.getMiyaid(), false);
            } else {
                friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), true);
            }
            ischeckFrends = true;
        }
    }


    LinearLayout data_layout = null;
    private LinearLayout topic_layout = null, goods_layout = null;
    /**
     * Badge showing how many messages arrived while the list was scrolled up; tapping it jumps to
     * the end.
     */
    TextView mNewMsgCount = null;

    private MyLinearLayout myLinearLayout = null;


    private LinearLayout parent_layout = null;
    LinearLayout apply_layouts = null;
    private LinearLayout apply_layout = null, data_college_layout = null,
            college_layout = null;


    /**
     * Latest match list for the group, taken from the server or from the preference cache.
     */
    ArrayList<Matches> matchesList = null;

    boolean admin = false;
    /**
     * True until a match broadcast arrives; while it is set, rendering the match strip scrolls the
     * chat to its end.
     */
    boolean isFirst = true;

    /**
     * Passed as the groupmember extra when the group red-packet screen is opened.
     */
    int members = 0;

    ImageView group_flow;
    HorizontalListView data_list_view = null;
    RelativeLayout data_list_layout;

    public Dialog dialog = null;

    /**
     * The dataCache preferences that hold the group match responses and their fetch times.
     */
    SharedPreferences settingconfig = null;

    boolean isShow = false;

    @SuppressLint("InlinedApi")
    public void initView() {
        settingconfig = getSharedPreferences("dataCache", MODE_PRIVATE);
        dialog = DialogHelper
                .showCancelableDialog(getApplicationContext(), this, false);
        apply_layouts = (LinearLayout) findViewById(R.id.apply_layouts);
        apply_layout = (LinearLayout) findViewById(R.id.apply_layout);
        data_college_layout = (LinearLayout) findViewById(R.id.data_college_layout);
        college_layout = (LinearLayout) findViewById(R.id.college_layout);
        apply_layout.setOnClickListener(this);
        college_layout.setOnClickListener(this);
        data_college_layout.setOnClickListener(this);
        parent_layout = (LinearLayout) findViewById(R.id.parent_layout);
        myLinearLayout = (MyLinearLayout) findViewById(R.id.chatLayout);
        group_flow = (ImageView) findViewById(R.id.group_flow);
        data_list_view = (HorizontalListView) findViewById(R.id.data_list_view);

        data_layout = (LinearLayout) findViewById(R.id.data_layout);
        data_list_layout = (RelativeLayout) findViewById(R.id.data_list_layout);
        // Alpha 130 out of 255 makes the match strip background about half transparent.
        data_list_layout.getBackground().setAlpha(130);
        topic_layout = (LinearLayout) findViewById(R.id.topic_layout);
        goods_layout = (LinearLayout) findViewById(R.id.goods_layout);

        topic_layout.setOnClickListener(this);
        goods_layout.setOnClickListener(this);

        net_error = findViewById(R.id.net_error);
        titleView = (TextView) findViewById(R.id.toid);
        btnsend = (TextView) findViewById(R.id.sendwenzi);
        edtsendms = (EditText) findViewById(R.id.editText1);
        btnsend.setOnClickListener(this);
        line = findViewById(R.id.line);
        speak = (Button) findViewById(R.id.speak);
        speak.setOnTouchListener(new MyOnTouchListener());
        tuce = (TextView) findViewById(R.id.tuce);
        send_red_packet = (TextView) findViewById(R.id.send_red_packet);
        tuce.setOnClickListener(this);
        photo = (TextView) findViewById(R.id.photo);
        photo.setOnClickListener(this);
        send_red_packet.setOnClickListener(this);

        send_shop_match = (ImageView) findViewById(R.id.send_shop_match);
        send_toppic_match = (ImageView) findViewById(R.id.send_toppic_match);
        send_shop_match.setOnClickListener(this);
        send_toppic_match.setOnClickListener(this);

        selecttupianlin = (LinearLayout) findViewById(R.id.selecttupian_lin);
        btnbiaoqing = (ImageView) findViewById(R.id.biaoqing);
        btnyunyin = (ImageView) findViewById(R.id.yuyin);
        btnjianpan = (ImageView) findViewById(R.id.jianpan);
        btntianjia = (ImageView) findViewById(R.id.tianjia);
        imgback = (ImageView) findViewById(R.id.jiantou);
        btnToInfo = (ImageView) findViewById(R.id.to_info_id);
        btnbiaoqing.setOnClickListener(this);
        btnyunyin.setOnClickListener(this);
        btnjianpan.setOnClickListener(this);
        btntianjia.setOnClickListener(this);
        imgback.setOnClickListener(this);
        btnToInfo.setOnClickListener(this);
        // The long-press popup gets this activity as its click listener, so its delete and copy
        // entries arrive in onClick as popudelete and popucopy.
        popupWindow = (new longclickpopupwindow(getApplicationContext()))
                .initPopupWindow(removeView, copyView, this);
        mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.chat_refresh_view);
        listView = (ListView) mPullToRefreshView.getRefreshableView();
        // Only pulling down from the top is allowed, which loads older messages through
        // refreshLastData.
        mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnScrollListener(this);

        mNewMsgCount = (TextView) findViewById(R.id.new_msg_count);
        mNewMsgCount.setOnClickListener(this);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshLastData();
            }
        });

        // When the chat layout shrinks, such as when the soft keyboard opens, the match strip goes
        // back to offset 0; when it grows, the strip moves 30 pixels down. Translation needs API
        // level 11, so older devices skip this.
        myLinearLayout.setOnSizeChangedListener(new MyLinearLayout.OnSizeChangedListener() {
            @SuppressLint("NewApi")
            public void OnSizeChanged(View view, int w, int h, int oldw, int oldh) {
                if (Build.VERSION.SDK_INT >= 11 && data_list_layout.getVisibility() == View.VISIBLE) {

                    if (h < oldh) {
                        data_list_layout.setTranslationY(0);
                    } else {
                        data_list_layout.setTranslationY(30);
                    }
                }
            }
        });
    }

    /**
     * Chooses between the cached match list and a new request. When more than 600000 ms (ten
     * minutes) have passed since the stored fetch time and the cached JSON has status 0 with at
     * least one match, the cache is rendered. Every other case calls getGroupMatchData.
     */
    private void getCacheData() {
        long lastTime = settingconfig.getLong(friend.groupid + "time", 0);
        if ((System.currentTimeMillis() - lastTime) > 1000 * 60 * 10) {
            String json = settingconfig.getString("/front/match/group/list" + friend.groupid,
                    null);

            if (!TextUtils.isEmpty(json)) {
                GroupMatches groupMatches = new Gson().fromJson(json, GroupMatches.class);
                if (groupMatches.status == 0) {
                    matchesList = groupMatches.result.matches;
                    if (matchesList != null && matchesList.size() > 0) {
                        disposeGoods(json);// 处理旧数据
                    } else {
                        getGroupMatchData();
                    }
                } else {
                    getGroupMatchData();
                }
            } else {
                getGroupMatchData();
            }

        } else {
            getGroupMatchData();
        }

    }

    private TextView copyView;
    private TextView removeView;

    /**
     * Built on the first emoji tap only. One grid page is made for each value below
     * applicationUtil.density, each with eight columns and its page index as tag; tapping a cell
     * inserts that emoji into edtsendms.
     */
    private void initEmojiView() {
        emojilayout = (LinearLayout) findViewById(R.id.emoji_laout);
        emojiviewpager = (ViewPager) findViewById(R.id.emojiviewpager);
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0, length = applicationUtil.density; i < length; i++) {
            EmojiGridAdapter adp = new EmojiGridAdapter(getApplicationContext(), loader, i,
                    applicationUtil);
            GridView gv = new GridView(this);
            gv.setAdapter(adp);
            gv.setPadding(25, 25, 25, 0);
            gv.setTag(Integer.valueOf(i));
            gv.setNumColumns(8);
            gv.setVerticalSpacing(25);
            gv.setOnItemClickListener(new EmojiGridClickListener(loader, i, applicationUtil,
                    edtsendms));

            views.add(gv);
        }
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(views);
        emojiviewpager.setAdapter(adapter);
    }

    /**
     * Reads the conversation from the intent and registers the message receiver. friend and action
     * are read before any shared content is sent, because getSendmsg needs both. Any exception is
     * printed, and the key listener is still attached afterwards.
     */
    private void initBaseData() {
        try {
            if (users != null) {
                users.setPic(getMyApplication().getConfig().getPic());
            }

            friend = (Friends) getIntent().getSerializableExtra("friend");
            // The configured user name is preferred as the own id; the stored user's miyaid is the
            // fallback.
            if (!TextUtils.isEmpty(getMyApplication().getConfig().getUsername())) {
                myid = getMyApplication().getConfig().getUsername();
            } else {
                if (users != null) {
                    myid = users.getMiyaid();
                }
            }
            action = getIntent().getStringExtra("action");
            broadcastReceiver = new MyBroadcastReceiver();
            registerBoradcastReceiver();
            String userDbName = getMyApplication().getUserDbName();
            friendsDBManager = getMyApplication().getDbManager(FriendsDBManager.class,
                    userDbName);

            String text = getIntent().getStringExtra("sharetext");
            Uri imageuri = (Uri) getIntent().getParcelableExtra("shareimage");
            // Text shared into the app is sent at once as a type 1 message.
            if (text != null) {
                SendMsg msg = getSendmsg(text, 1, action);
                sendtextmsg(msg);
            }
            if (imageuri != null) {
                sharePhoto(imageuri);
            }
            setvis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        edtsendms.setOnKeyListener(new OnKeyListenerEdit());
    }


    /**
     * A nickname that contains the guest marker hides the input bar, shows the notice and disables
     * the attachment buttons; any other user gets the bar with the buttons enabled. This also
     * reruns on the updateuser broadcast.
     */
    public void setvis() {
        if (users.getNickname().indexOf("游客") >= 0) {
            chat_notext.setVisibility(View.VISIBLE);
            chatBottom.setVisibility(View.GONE);
            stopChart();
        } else {
            chat_notext.setVisibility(View.GONE);
            this.chatBottom.setVisibility(View.VISIBLE);

            canChart();
        }
    }

    /**
     * Enables each child of the attachment panel; any exception is ignored. stopChart below does
     * the reverse.
     */
    private void canChart() {
        try {
            if (selecttupianlin != null) {
                int count = selecttupianlin.getChildCount();
                for (int i = 0; i < count; i++) {
                    selecttupianlin.getChildAt(i).setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
    }

    private void stopChart() {
        try {
            if (selecttupianlin != null) {
                int count = selecttupianlin.getChildCount();
                for (int i = 0; i < count; i++) {
                    selecttupianlin.getChildAt(i).setEnabled(false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides every input part of the screen; it is used once the user has left the group shown
     * here.
     */
    public void setChatGone() {
        chatBottom.setVisibility(View.GONE);
        chat_notext.setVisibility(View.GONE);
        if (selecttupianlin != null) {
            selecttupianlin.setVisibility(View.GONE);
        }
        if (emojilayout != null) {
            emojilayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without a nickname, the title is fetched by friend.miyaid. Otherwise a direct chat shows the
     * nickname with the profile icon, and a group shows its name with the group icon.
     */
    public void setTitle() {
        if (friend.nickname == null) {
            getnofic(friend.miyaid, false);
        } else {
            if ("msg".equals(action)) {
                titleView.setText(friend.nickname);
                btnToInfo.setImageResource(R.drawable.my_center);
            } else {
                if (friend.nickname != null) {
                    titleView.setText(friend.nickname);
                } else {
                    titleView.setText(friend.groupid);
                }
                btnToInfo.setImageResource(R.drawable.group_chat_selector);
            }
        }
    }

    /**
     * Focus and click both route to onClickEdit, so the emoji panel closes on whichever event
     * comes first. The emoji watcher then reports every text change to FaceWatcherImpl.
     */
    private void addTextChanged() {
        edtsendms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onClickEdit(edtsendms);
                }
            }
        });
        edtsendms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEdit(edtsendms);
            }
        });

        loader.addEmojiWatcher(edtsendms, new FaceWatcherImpl(), false);
    }

    /**
     * A file URI becomes a path by dropping its first six characters; any other URI is looked up
     * in the media store. The cursor is closed in finally even when sendImg throws.
     */
    public void sharePhoto(Uri imageuri) {
        if (imageuri.toString().startsWith("file")) {
            Log.i("uri", imageuri.toString().substring(6));
            sendImg(imageuri.toString().substring(6));
        } else {
            ContentResolver cr = getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(imageuri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                cursor.moveToFirst();
                // The data column of the media row is read as the file path.
                sendImg(cursor.getString(0));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    final void onClickEdit(View v) {
        if (emojilayout != null) {
            emojilayout.setVisibility(View.GONE);
        }
        imgflag = true;
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            selecttupianlin.setVisibility(View.VISIBLE);
            xtkflag = 0;
        }
    }

    /**
     * Updates the conversation's row in the friends or groups table with the last element of
     * lList; an empty list changes nothing.
     */
    final void updataFriends(List<SendMsg> lList) {
        if ("msg".equals(action)) {
            if (lList.size() > 0) {
                friendsDBManager.updateFriendslist(users.getMiyaid(),
                        lList.get(lList.size() - 1), friend);
            }
        } else {
            if (lList.size() > 0) {
                friendsDBManager.updategrouplist(users.getMiyaid(),
                        lList.get(lList.size() - 1), friend);
            }
        }
    }

    /**
     * index is the id bound of the page: Integer.MAX_VALUE gives the newest page, and
     * refreshLastData passes the oldest loaded id to load older messages. A null result is passed
     * through.
     */
    public List<SendMsg> getmsgListstart(int index) {
        List<SendMsg> lList = null;
        if ("msg".equals(action)) {
            lList = msgDBManager.getlLmsgList(myid, friend.miyaid, index);
        } else {
            lList = msgDBManager.getlgmsgList(myid, friend.groupid, index);
        }
        return lList;
    }

    /**
     * Returns true when the fresh read adds nothing. An empty read counts as nothing new and a
     * read longer than the current list counts as new; otherwise the checksums of the first size
     * entries of both lists are compared.
     */
    private boolean isSame(List<SendMsg> lastMsgs, List<SendMsg> sendMsgList) {

        int size = lastMsgs.size();
        boolean news = false;
        if (size != 0) {
            if (size <= sendMsgList.size()) {
                if (getIdCount(lastMsgs, size) == getIdCount(sendMsgList, size)) {
                    news = true;
                }
            } else {
                news = false;
            }
        } else {
            news = true;
        }

        return news;
    }

    /**
     * Sums id plus numeric send flag over at most the first size entries, skipping null entries.
     * Two messages with ids 5 and 6 and flags "2" and "3" give 5 + 2 + 6 + 3 = 16, so a changed
     * flag changes the sum.
     */
    private int getIdCount(List<SendMsg> sList, int size) {
        int currentCount = 0;
        int currentCounttemp = 0;
        try {
            int temp = 0;
            for (SendMsg sendMsg : sList) {
                if (sendMsg != null) {
                    currentCounttemp += sendMsg.id;
                    if (!TextUtils.isEmpty(sendMsg.sendflag)) {

                        // A non-numeric flag throws, and the catch returns the sum built so far.
                        currentCounttemp += (Integer.parseInt(sendMsg.sendflag));
                    }
                    currentCount = currentCounttemp;
                }

                temp++;

                if (temp == size) {
                    break;
                }
            }
        } catch (Exception e) {
            currentCount = currentCounttemp;
            e.printStackTrace();
        }
        return currentCount;
    }

    /**
     * 检索该小秘书或群组比现有所有消息 新的所有消息
     */
    public boolean getNewmsgList(int id) {

        // Rereads the conversation from the database after a broadcast and merges it into
        // sendMsgList. The return value is true only when notifyView decides a new-message badge
        // is needed.
        boolean news = false;
        List<SendMsg> lastMsgs = new ArrayList<SendMsg>();
        if ("msg".equals(action)) {
            // When the app-level send cache holds this peer, the four-argument query is used with
            // 1 as its last argument; otherwise the plain paged query is used.
            if (ApplicationUtil.getSendMsgCache().get(friend.miyaid) != null) {
                lastMsgs = msgDBManager.getlLmsgList(myid, friend.miyaid, id, 1);

            } else {
                lastMsgs = msgDBManager.getlLmsgList(myid, friend.miyaid, id);

            }
            if (isSame(lastMsgs, sendMsgList)) {

                // Nothing new. If the list holds exactly one message, its friends row is still
                // checked and updated before returning false.
                if (sendMsgList != null && sendMsgList.size() == 1) {
                    if (!ischeckFrends) {
                        friendsDBManager
                                .checkUserOrGroup(friend, users.getMiyaid(), false);
                    }
                    updataFriends(sendMsgList);
                    return false;
                }
                return false;
            }
            // Merges by the id property; refreshLastData passes true for older pages where this
            // call passes false.
            JsonMapper.mergeInto(sendMsgList, lastMsgs, "id", false);
            news = notifyView();

            if (!ischeckFrends) {
                friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), false);
            }
        } else {
            if (ApplicationUtil.getSendMsgCache().get(friend.groupid) != null) {
                lastMsgs = msgDBManager.getlgmsgList(myid, friend.groupid, id, 1);

            } else {
                lastMsgs = msgDBManager.getlgmsgList(myid, friend.groupid, id);

            }
            if (isSame(lastMsgs, sendMsgList)) {
                if (sendMsgList != null && sendMsgList.size() == 1) {
                    // In a group, the single-message update only happens while the group row is
                    // still unchecked.
                    if (!ischeckFrends) {
                        friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), true);
                        updataFriends(sendMsgList);
                    }
                    return false;
                }
                return false;
            }
            JsonMapper.mergeInto(sendMsgList, lastMsgs, "id", false);
            news = notifyView();
            if (!ischeckFrends) {
                friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), true);
            }
        }
        // Both branches that merged reach this line, which refreshes the conversation's row with
        // the latest message.
        updataFriends(sendMsgList);
        return news;
    }

    /**
     * While index is below Integer.MAX_VALUE, this only ends the pull-to-refresh. Otherwise, if
     * the last visible row is within five of the end, the list scrolls to the end. For 40
     * messages, a last visible position of 35 or more scrolls, while 30 returns true so the caller
     * can show the badge.
     */
    private boolean notifyView() {
        boolean news;
        news = false;
        if (adapter != null) {
            try {
                adapter.notifyDataSetChanged();
                if (index < Integer.MAX_VALUE) {
                    mPullToRefreshView.onRefreshComplete();
                } else {
                    int selectlot = listView.getLastVisiblePosition();
                    int count = sendMsgList.size();
                    if (selectlot >= count - 5) {
                        listView.setSelection(count);
                    } else {
                        news = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return news;
    }

    @OnClick(R.id.newsstate)
    public void newsstateOnClick(View v) {
        // Opens the group's circle page for "gmsg" or the peer's personal state page otherwise,
        // passing this class as targetClassName.
        Intent intent;
        if ("gmsg".equals(action)) {
            intent = new Intent(getApplicationContext(), MamaQuanHomeActivity.class);
            intent.putExtra("groupids", friend.groupid);
        } else {
            intent = new Intent(getApplicationContext(), PersonageStateActivity.class);
            intent.putExtra("miyaid", friend.miyaid);
            intent.putExtra("nickname", friend.nickname);
            intent.putExtra("pic", friend.pic);
            intent.putExtra("self", false);
        }
        intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Loads the nickname of miyaid into the title. Unlike getfrnickname, it neither stores the
     * name on friend nor checks that the screen still shows the same peer; cache is passed through
     * as the last loadRemote argument.
     */
    private void getnofic(final String miyaid, boolean cache) {
        String url = ServerConfig.BASE_URL + "front/user/baseinfo.htm";
        HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, miyaid) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.getInt("status") == 0) {
                        ChatUserInfo user = JsonMapper.fromJsonString(jsonobject.getString("data"),
                                ChatUserInfo.class);
                        if (user != null && user.nickName != null) {
                            titleView.setText(user.nickName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, cache);
    }

    /**
     * Walks the visible rows from the bottom up and returns the progress label whose tag equals
     * tag, the message id. A row outside the visible children is not found, so the result is null
     * and callers skip the update.
     */
    final TextView findProgress(Object tag) {
        for (int i = listView.getChildCount() - 1; i >= 0; i--) {
            ChatMessageAdapter.ViewHolder holder = (ChatMessageAdapter.ViewHolder) listView.getChildAt(i).getTag();
            if (holder != null && holder.progressText != null && tag.equals(holder.progressText.getTag())) {
                return holder.progressText;
            }
        }
        return null;
    }

    /**
     * Copies the local picture or clip to the app's image file for the remote path, then points
     * msg.text and the database row at that path. The copy runs first, so if it throws, neither
     * the message nor the row changes.
     */
    final void updateMsg(SendMsg msg, String text) {
        try {
            FileUtils.copy(new File(msg.text), getMyApplication().getFileManager().getImageFile(text));
            msg.text = text;
            String toid = TextUtils.equals("msg", action) ? friend.miyaid : friend.groupid;
            msgDBManager.updatepath(msg.id, text, msg.action, toid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void inithanlder() {
        // One handler for recording and picture-upload events; after every message, handled or
        // not, the adapter redraws.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    //录音后回调显示
                    case 3301:
                        // filepath was set on finger down. The clip is inserted first so that it
                        // gets a database id, and only with an id above 0 is it shown and uploaded
                        // with the own id as parameter. The state returns to RECORD_NO in every
                        // case, so the next press can record again.
                        SendMsg voiceMsg = getSendmsg(filepath, 2, action);
                        voiceMsg.id = msgDBManager.insertmsg(voiceMsg);
                        if (voiceMsg.id != null && voiceMsg.id > 0) {
                            sendMsgList.add(voiceMsg);
                            listView.setSelection(sendMsgList.size());
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("miyaid", myid);
                            sendVoice(params, voiceMsg);
                        }
                        RECODE_STATE = RECORD_NO;
                        break;
                    // Upload events of sendPic: the token is {message id, file}.
                    //更新进度
                    case 983813891:
                        // The payload is {token, percent}; the label of the row with that id
                        // shows, for example, 42%.
                        Object[] progressArgs = (Object[]) message.obj;
                        Object progressId = ((Object[]) progressArgs[0])[0];
                        TextView progressView = progressId == null ? null : findProgress(progressId);
                        if (progressView != null) {
                            progressView.setText(progressArgs[1] + "%");
                        }
                        break;
                    // 上传完成
                    case 1343891319:
                        // The payload is {token, remote path}. The label is hidden, and a type 3
                        // message is rebuilt from the local file with the token's id. updateMsg
                        // moves it to the remote path, and then it is sent.
                        Object[] uploadResult = (Object[]) message.obj;
                        Object[] uploadArgs = (Object[]) uploadResult[0];
                        if (uploadArgs[0] != null) {
                            URL = (String) uploadResult[1];
                            TextView uploadProgress = findProgress(uploadArgs[0]);
                            if (uploadProgress != null) {
                                uploadProgress.setVisibility(View.GONE);
                            }
                            SendMsg picMsg = getSendmsg(((File) uploadArgs[1]).getAbsolutePath(), 3, action);
                            picMsg.id = (Integer) uploadArgs[0];
                            updateMsg(picMsg, URL);
                            getMessageService().send(picMsg);
                            listView.setSelection(sendMsgList.size());
                            mNewMsgCount.setVisibility(View.GONE);
                        }
                        break;
                    // 上传失败
                    case 32432891:
                        // Here the first payload element is used directly as the message id. The
                        // row is marked with send flag "3" and the broadcast reloads the list.
                        Object[] failedArgs = (Object[]) message.obj;
                        if (failedArgs[0] != null) {
                            TextView failedProgress = findProgress(failedArgs[0]);
                            if (failedProgress != null) {
                                failedProgress.setVisibility(View.GONE);
                            }
                            String targetId = "msg".equals(action) ? friend.miyaid : friend.groupid;
                            if (msgDBManager.updatemsg(failedArgs[0].toString(), "3", null, action, targetId)) {
                                updateCacheMap(failedArgs[0].toString(), "3");
                                sendBroadcast(new Intent("updatemsgok"));
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Reloads the row from the database, sets its new flag and stores it in the app-level send
     * cache, under toid for a group and under fromid for a direct message. A row that is not found
     * leaves the cache alone.
     */
    final void updateCacheMap(String id, String sendflag) {
        SendMsg msg;
        if ("gmsg".equals(action)) {
            msg = msgDBManager.getMsg(id, friend.groupid, "gmsg");
        } else {
            msg = msgDBManager.getMsg(id, friend.miyaid, "msg");
        }
        if (msg != null) {
            msg.sendflag = sendflag;
            if ("gmsg".equals(action)) {
                ApplicationUtil.updateSendMsg(msg.toid, msg);
            } else {
                ApplicationUtil.updateSendMsg(msg.fromid, msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (mChatUserInfoMap != null) {
            mChatUserInfoMap.clear();
        }
        if (sendMsgList != null) {
            sendMsgList.clear();
        }

        if (mChatUserInfoMap != null) {
            mChatUserInfoSet.clear();
        }
        upParam = null;
        try {
            if (VoiceClickListener.player != null) {
                if (VoiceClickListener.player.isPlaying()) {
                    VoiceClickListener.player.stop();
                }
                VoiceClickListener.player.release();
                VoiceClickListener.player = null;
            }
            if (mr != null) {
                mr.stop();
            }
            if (VoiceClickListener.animation != null) {
                VoiceClickListener.animation.stop();
                VoiceClickListener.animation = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewInjector.uninject(this);
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.jiantou:
                // Hides the keyboard before back(null) leaves the screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtsendms.getWindowToken(), 0);
                back(null);
                break;
            case R.id.biaoqing:
                // The emoji pages are built on first use only.
                if (emojilayout == null) {

                    initEmojiView();
                }
                selecttupianlin.setVisibility(View.VISIBLE);
                btntianjia.setBackgroundResource(R.drawable.tianjia);
                xtkflag = 0;
                // Outside voice mode, the panel toggles with imgflag: true opens it and arms the
                // next tap to close it.
                if (!isspeakflag) {
                    if (imgflag) {
                        emojilayout.setVisibility(View.VISIBLE);
                        imgflag = false;
                    } else {
                        emojilayout.setVisibility(View.GONE);
                        imgflag = true;
                    }
                    isspeakflag = false;
                }

                // The keyboard is hidden through the focused view's window token while the panels
                // are shown.
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.to_info_id:// 切换成朋友和群组头头部像资料
                Intent intent;
                // A direct chat opens the peer's home page and a group opens the group screen;
                // both get chatflag true.
                if ("msg".equals(action)) {
                    intent = new Intent(getApplicationContext(), Discover_MyHome.class);
                    intent.putExtra("flag", "other");
                    intent.putExtra("miyaId", friend.miyaid);
                    intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
                } else {
                    intent = new Intent(getApplicationContext(), OpenQun.class);
                    intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
                    intent.putExtra("flag", "qunzu");
                    intent.putExtra("Groupsid", friend.groupid);
                }
                intent.putExtra("chatflag", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.topic_layout:
                // Opens the group's match screen with type 0; the goods entry below opens the shop
                // match screen with type 1 and the friend attached.
                Intent it = new Intent(this, GroupDataMatchActivity.class);
                it.putExtra("targetClassName", ChatDetailActivity.class.getName());
                it.putExtra("groupid", friend.groupid);
                it.putExtra("type", 0);
                startActivity(it);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.goods_layout:
                Intent it2 = new Intent(this, ShopMachActivity.class);
                it2.putExtra("targetClassName", ChatDetailActivity.class.getName());
                it2.putExtra("groupid", friend.groupid);
                it2.putExtra("type", 1);
                it2.putExtra("friend", friend);
                startActivity(it2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.data_college_layout:
            // Both college entries open the same web page.
            case R.id.college_layout:
                Intent it4 = new Intent(this, WebViewActivity.class);
                it4.putExtra("targetClassName", ChatDetailActivity.class.getName());
                it4.putExtra("url", ServerConfig.BASE_URL + "sui/college.html");
                it4.putExtra("title", "学院");
                startActivity(it4);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.apply_layout:
                // 申请经营服务
                Intent appIntent = new Intent(this, ApplyGoodsService.class);
                appIntent.putExtra("groupid", friend.groupid);
                appIntent.putExtra("groupname", friend.nickname);
                appIntent.putExtra("targetClassName", ChatDetailActivity.class.getName());
                this.startActivity(appIntent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.new_msg_count:
                // Jumps to the last row and resets the unread counter together with the badge.
                listView.setSelection(adapter.getCount() - 1);

                mNewMsgCount.setVisibility(View.GONE);
                msgCount = 0;
                break;
            case R.id.tianjia:
                // In text mode, the attachment tap flips xtkflag and its icon while keeping the
                // panel visible, closes the emoji panel and hides the keyboard. In voice mode it
                // does nothing.
                if (!isspeakflag) {
                    if (xtkflag == 0) {
                        selecttupianlin.setVisibility(View.VISIBLE);
                        btntianjia.setBackgroundResource(R.drawable.shangchuan_03);
                        xtkflag = 1;
                    } else {
                        selecttupianlin.setVisibility(View.VISIBLE);
                        btntianjia.setBackgroundResource(R.drawable.tianjia);
                        xtkflag = 0;
                    }
                    if (emojilayout != null) {
                        emojilayout.setVisibility(View.GONE);
                    }
                    imgflag = true;
                    isspeakflag = false;
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.sendwenzi:
                // The draft is trimmed and each double newline becomes one. The replace makes a
                // single pass, so three newlines in a row become two. An empty draft sends
                // nothing, but the box and the mention list are still cleared.
                String msg = null;
                msg = edtsendms.getText().toString().trim();
                msg = msg.replace("\n\n", "\n");
                if (msg.length() > 0) {
                    SendMsg msgs = getSendmsg(msg, 1, action);
                    sendtextmsg(msgs);
                }

                edtsendms.setText("");
                userList.clear();
                break;
            case R.id.jianpan:
                // Back to text mode: the text box and its line return, and the keyboard button is
                // swapped for the voice button.
                edtsendms.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                edtsendms.requestFocus();
                speak.setVisibility(View.GONE);
                btnjianpan.setVisibility(View.GONE);
                btnyunyin.setVisibility(View.VISIBLE);
                isspeakflag = false;
                break;
            case R.id.send_shop_match:
                // Opens the shop match picker with onlyone set and the friend attached; the topic
                // picker below does the same for type 0 matches.
                Intent it8 = new Intent(this, ShopMachActivity.class);
                it8.putExtra("targetClassName", ChatDetailActivity.class.getName());
                it8.putExtra("groupid", friend.groupid);
                it8.putExtra("onlyone", true);
                it8.putExtra("friend", friend);
                startActivity(it8);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.send_toppic_match:
                Intent it9 = new Intent(this, GroupDataMatchActivity.class);
                it9.putExtra("targetClassName", ChatDetailActivity.class.getName());
                it9.putExtra("groupid", friend.groupid);
                it9.putExtra("type", 0);
                it9.putExtra("friend", friend);
                it9.putExtra("onlyone", true);
                startActivity(it9);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.yuyin:

                // Voice mode hides the keyboard and the text box, shows the hold-to-talk button,
                // keeps the attachment panel visible and closes the emoji panel.
                setInputMethod(false);

                speak.setVisibility(View.VISIBLE);
                btnjianpan.setVisibility(View.VISIBLE);
                btnyunyin.setVisibility(View.GONE);

                edtsendms.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                isspeakflag = true;
                selecttupianlin.setVisibility(View.VISIBLE);
                btntianjia.setBackgroundResource(R.drawable.tianjia);
                xtkflag = 0;
                if (emojilayout != null) {
                    emojilayout.setVisibility(View.GONE);
                }

                imgflag = true;
                break;
            case R.id.send_red_packet:// 发红包
                // A direct chat opens the single red-packet screen for the peer; a group opens the
                // group red-packet screen with the member count.
                if ("msg".equals(action)) {
                    Intent redIntent = new Intent(this, SendOneRedPaperActivity.class);
                    redIntent.putExtra("targetClassName", ChatDetailActivity.class.getName());
                    redIntent.putExtra("miyaid", users.getMiyaid());
                    redIntent.putExtra("receiver", friend.miyaid);
                    startActivity(redIntent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {

                    Intent cqIntent = new Intent(this, SendRedPaperActivity.class);
                    cqIntent.putExtra("targetClassName", ChatDetailActivity.class.getName());
                    cqIntent.putExtra("miyaid", users.getMiyaid());
                    cqIntent.putExtra("groupid", friend.getGroupid());
                    cqIntent.putExtra("groupmember", members);
                    startActivity(cqIntent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.tuce:
                starttuce();
                break;
            case R.id.photo:
                paizhao();
                break;
            case R.id.popudelete:
                // Only the in-memory list loses the row; the friends row is then refreshed with
                // what is now the last message.
                sendMsgList.remove(deleteIndex);
                updataFriends(sendMsgList);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.popucopy:
                // Copies the text of the long-pressed message through the text clipboard API.
                ClipboardManager clip = (ClipboardManager) getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(selected.text);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Users mentioned in the current draft. Entries added by request 9001 carry the "@" prefix in
     * their nickname, which is what the delete key searches for in the text.
     */
    private List<Users> userList = new ArrayList<Users>();

    /**
     * Adds a mention unless a user with the same miyaid is already listed. It switches to text
     * mode, inserts the nickname and a space at the cursor, and forces the keyboard open.
     */
    public void setNickName(Users user) {
        boolean isequal = false;
        // 如果uesrList中有重复则不加
        if (userList != null && userList.size() > 0) {
            int count = userList.size();
            for (int i = 0; i < count; i++) {
                if (userList.get(i).getMiyaid().equals(user.getMiyaid())) {
                    isequal = true;
                    break;
                }
            }
        }
        if (!isequal) {
            userList.add(user);
            edtsendms.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            edtsendms.requestFocus();
            speak.setVisibility(View.GONE);
            btnjianpan.setVisibility(View.GONE);
            btnyunyin.setVisibility(View.VISIBLE);
            isspeakflag = false;
            edtsendms.getEditableText().insert(edtsendms.getSelectionEnd(),
                    user.getNickname() + " ");

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtsendms, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    public void starttuce() {
        // Opens the gallery picker for images; the answer comes back to onActivityResult as
        // request 101.
        Intent intent_pick = new Intent("android.intent.action.PICK", null);
        intent_pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent_pick, 101);
    }

    /**
     * Target file of the camera, read back by request 201.
     */
    private String camerapath;

    /**
     * The camera writes straight into a new file in the image directory, and request 201 then
     * sends it. A device without a camera app makes startActivityForResult throw, which shows a
     * toast.
     */
    public void paizhao() {
        ApplicationUtil applicationUtil = getMyApplication();
        File dir = applicationUtil.getFileManager().getImageDir();
        String tmp = createTmpFile(dir);
        camerapath = dir.getAbsolutePath() + "/" + tmp;
        try {
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri mImageUri = Uri.fromFile(new File(camerapath));
            it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(it, 201);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(applicationUtil, "本手机不支持拍照或系统错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counter for temporary names; it only grows during the life of this activity.
     */
    private int SEQUENCE = 3324321;

    /**
     * Math.random() is below 1, so the cast gives 0 and the name is the counter value, for example
     * 3324321.jpeg. The loop keeps counting until the name is free in dir.
     */
    private String createTmpFile(File dir) {
        while (true) {
            long i = Math.abs((long) Math.random());
            String mTmpFileName = (i + (SEQUENCE++)) + ".jpeg";
            File f = new File(dir, mTmpFileName);
            if (!f.exists()) {
                return mTmpFileName;
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the gallery (101), camera (201), forward target (6001) and mention picker (9001)
        // results; the first two also reset the attachment panel.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                selecttupianlin.setVisibility(View.VISIBLE);
                btntianjia.setBackgroundResource(R.drawable.tianjia);
                xtkflag = 0;
                // Leaving the picker returns no intent, so nothing is sent.
                if (data != null) {
                    Uri imageuri = data.getData();
                    try {
                        // Same path resolution as sharePhoto: file URIs lose six characters, and
                        // other URIs go through the media store.
                        if (imageuri.toString().startsWith("file")) {
                            Log.i("---uri-->", imageuri.toString().substring(6));
                            sendImg(imageuri.toString().substring(6));
                        } else {
                            ContentResolver cr = getContentResolver();
                            Cursor cursor = null;
                            try {
                                cursor = cr.query(imageuri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                                cursor.moveToFirst();
                                sendImg(cursor.getString(0));
                                Log.i("---发图-->", cursor.getString(0));
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 201:
                selecttupianlin.setVisibility(View.VISIBLE);
                btntianjia.setBackgroundResource(R.drawable.tianjia);
                xtkflag = 0;
                try {
                    File file = new File(camerapath);
                    // An empty file means the camera wrote nothing, so the file is removed instead
                    // of sent.
                    if (file.exists() && file.length() > 0) {
                        sendImg(camerapath);
                    } else if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 6001:
                if (ischeckFrends) {
                    ischeckFrends = false;
                }
                // A picker left without choosing returns no intent. Request 6001 switches the screen
                // to the conversation that comes back and forwards the message there.
                if (data == null) {
                    break;
                }
                Friends friend2 = (Friends) data.getSerializableExtra("friend");
                if (friend2 != null) {
                    friend = friend2;
                    action = friend.action;
                    sendMsgList.clear();
                    // The list is reloaded for the new peer with index before the message is sent,
                    // so the forwarded copy appears after that peer's history.
                    sendMsgList.addAll(getmsgListstart(index));

                    setTitle();
                    insertfriend();
                    adapter.notifyDataSetChanged();
                    SendMsg msg = (SendMsg) data.getSerializableExtra("msg");
                    // A new message is built from the forwarded text and type for the new target,
                    // then inserted and sent by sendtextmsg.
                    SendMsg sendmsg = getSendmsg(msg.text, msg.type, action);
                    sendtextmsg(sendmsg);
                }
                break;
            case 9001:
                // The picked member is stored as "@" plus the nickname, but only the nickname and
                // a space are inserted, because the "@" typed to open the picker is already in the
                // text. Picking Ann after typing "hi @" gives "hi @Ann " and a listed user with
                // nickname "@Ann"; picking the same miyaid again is ignored.
                if (data == null) {
                    break;
                }
                String nickname = data.getStringExtra("nickname");
                String userid = data.getStringExtra("miyaid");
                if (!TextUtils.isEmpty(nickname)) {
                    Users user = new Users();
                    user.setMiyaid(userid);
                    user.setNickname("@" + nickname);
                    boolean isequal = false;
                    if (userList != null && userList.size() > 0) {
                        int count = userList.size();
                        for (int i = 0; i < count; i++) {
                            if (userList.get(i).getMiyaid().equals(userid)) {
                                isequal = true;
                                break;
                            }
                        }
                    }
                    if (!isequal) {
                        edtsendms.getEditableText().insert(edtsendms.getSelectionEnd(),
                                nickname + " ");
                        userList.add(user);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 发送图片
     */
    public void sendImg(final String path) {
        // Checks free space and the source file, compresses a copy on a pool thread, then on the
        // UI thread inserts the message, shows it and starts the upload. A missing or empty file
        // only shows a toast.
        if (!FileTransfer.hasStorageSpace()) {
            Toast.makeText(this, "存储空间不足", Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(path);
            if (file.exists() && file.length() != 0) {
                // createTmpFile advances the activity's counter, so calling it here on the UI
                // thread keeps the names distinct even when several tasks run at once.
                final String tmpName = createTmpFile(getMyApplication().getFileManager().getImageDir());
                AsyncTask<String, Void, SendMsg> task = new AsyncTask<String, Void, SendMsg>() {

                    @Override
                    protected SendMsg doInBackground(String... params) {
                        SendMsg msg = null;
                        try {
                            // Every picture is written to its own file name, picked before the
                            // task starts.
                            String pp = compressImage(ChatDetailActivity.this, params[0],
                                    tmpName, 100);
                            // compressImage returns the source path when decoding fails, so the
                            // message then points at the source file.
                            msg = getSendmsg(pp, 3, action);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(SendMsg msg) {
                        if (msg != null) {
                            // insertmsg supplies the id that the upload token carries back to
                            // mhandler.
                            msg.id = msgDBManager.insertmsg(msg);
                            sendMsgList.add(msg);
                            // the row is there before the upload, which finds its progress by the id
                            adapter.notifyDataSetChanged();
                            sendPic(msg.text, msg.id);
                        }
                    }
                };

                // The pool executor lets several pictures compress in parallel instead of queueing
                // on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            } else {
                Toast.makeText(this, "图片不存在或格式错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the upload of one picture and returns true only when FileTransfer accepted it.
     * Progress, success and failure then arrive on mhandler, carrying the id and the file. An
     * empty file or a rejected format shows a toast and returns false.
     */
    public boolean sendPic(String pathname, Integer id) {
        boolean flag = false;
        File file = new File(pathname);
        if (file.exists()) {
            if (file.length() == 0) {
                Toast.makeText(getApplicationContext(), "图片处理失败", Toast.LENGTH_SHORT).show();
            } else {
                String url = ServerConfig.extra + "upload1";
                if (FileTransfer.uploadFile(mhandler, url, file, upParam, id, file) == null) {
                    Toast.makeText(getApplicationContext(), "格式不被支持", Toast.LENGTH_SHORT).show();
                } else {
                    flag = true;
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChatDetailActivity.this, "图片不存在或格式错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return flag;
    }

    /**
     * 发送语音
     */
    public void sendVoice(HashMap<String, String> paramos, SendMsg msg) {
        // A fresh VoiceHandler for each clip carries that message's id, so overlapping uploads
        // report to the right row.
        VoiceHandler voiceHandler = new VoiceHandler();
        voiceHandler.id = msg.id;
        FileUploadApi fileUploadApi = new FileUploadApi(voiceHandler, getApplication());
        fileUploadApi.upload(paramos, msg.text, msg.id + "");
    }

    /**
     * Makes this conversation the application's cacheKey: the peer id for a direct chat, or "g"
     * plus the group id (for example "g88"). When that key equals application.deviceId, the
     * notification with id 328611 is cancelled.
     */
    private void cancelNotification() {
        if (friend != null) {
            String key = null;
            if (friend.groupid == null) {
                key = friend.miyaid;
            } else {
                key = "g" + friend.groupid;
            }
            if (key != null) {
                ApplicationUtil application = (ApplicationUtil) getApplication();
                application.cacheKey = key;
                if (key.equals(application.deviceId)) {
                    NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nManager.cancel(328611);
                }
            }
        }
    }

    /**
     * Decodes the picture, downsampled when the file is over 500 KB (a 600 KB file gives 600 >
     * 500), turns it upright by its EXIF rotation and writes it as a JPEG at quality limit into
     * the image directory under tag. It returns the new path, or the source path when decoding
     * fails, and records the final size in upParam.
     */
    public String compressImage(Context context, String selectedImagePath, String tag, int limit)
            throws FileNotFoundException {
        FileInputStream fileInputStream = null;
        try {
            File file = new File(selectedImagePath);
            fileInputStream = new FileInputStream(file);
            Bitmap bitmap = null;
            if (fileInputStream.available() / 1024 > 500) {
                bitmap = ImageUtils.decodeSampledBitmap(selectedImagePath);
            } else {
                bitmap = BitmapFactory.decodeFile(selectedImagePath, null);
            }
            if (null != bitmap) {
                int rotate = ImageUtils.getExifRotation(selectedImagePath);
                if (rotate != 0) {
                    bitmap = ImageUtils.rotateBitmap(bitmap, rotate);
                }
                File otherFile = getMyApplication().getFileManager().getImageDir();
                File image = new File(otherFile, tag);
                FileOutputStream out = new FileOutputStream(image);
                bitmap.compress(Bitmap.CompressFormat.JPEG, limit, out);
                upParam = new FileTransfer.UploadOptions();
                upParam.miyaId = users.getMiyaid();
                upParam.width = bitmap.getWidth();
                upParam.height = bitmap.getHeight();
                selectedImagePath = image.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fileInputStream) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return selectedImagePath;
    }

    @OnClick(R.id.to_perfect_info)
    public void toperfectinfo(View v) {
        Intent goXiuGai = new Intent(this, XiuGaiActivity.class);
        goXiuGai.putExtra("users", users);
        goXiuGai.putExtra("targetClassName", ChatDetailActivity.class.getName());
        startActivity(goXiuGai);
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Drives the hold-to-talk button: finger down starts a recording into a new .amr file and
     * finger up marks it finished. Storing and uploading the clip happen in the 3301 case of
     * mhandler.
     */
    class MyOnTouchListener implements View.OnTouchListener {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press while the last clip is still RECODE_ED is ignored until mhandler
                    // resets the state.
                    if (RECODE_STATE != RECODE_ED) {
                        speak.setBackgroundResource(R.drawable.songkai);

                        speak.setTextColor(0xFFFFFFFF);
                        speak.setText("松开发送");
                        if (RECODE_STATE != RECORD_ING) {
                            long chathuatimes = System.currentTimeMillis();
                            ApplicationUtil app = getMyApplication();
                            File file = app.getStorageFile("miya/chat/voice");
                            // The file is named after the current time in milliseconds inside the
                            // voice folder.
                            filepath = file.getAbsolutePath() + "/" + chathuatimes + ".amr";
                            chatVoice.scanOldFile(filepath);

                            try {
                                getApplicationContext();
                                mr = new AudioRecorder(
                                        filepath);
                                RECODE_STATE = RECORD_ING;
                                chatVoice.showDialog();
                                mr.start();
                                chatVoice.startTimer();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ChatDetailActivity.this,
                                        "录音出错", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only an active recording is finished; releasing the button when no recording
                    // is active changes nothing.
                    if (RECODE_STATE == RECORD_ING) {
                        speak.setBackgroundResource(R.drawable.anzhushuohua_bg);
                        speak.setTextColor(0xFF000000);
                        speak.setText("按住说话");
                        RECODE_STATE = RECODE_ED;
                        mytime = (int) RecordController.recordSeconds;
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the button's own handling as well.
            return false;
        }
    }

    /**
     * Acts only when the requested state differs from what isActive reports: it shows the keyboard
     * when inactive and hides it when active.
     */
    public void setInputMethod(boolean isShow) {
        InputMethodManager manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow && !manager.isActive()) {
            manager.showSoftInput(edtsendms, InputMethodManager.SHOW_FORCED);

        } else if (!isShow && manager.isActive()) {
            manager.hideSoftInputFromWindow(edtsendms.getWindowToken(), 0);
        }
    }

    /**
     * Connectivity as last seen by NetworkReceiver; getSendmsg sets the initial send flag from it.
     */
    public boolean hasNet = false;

    @Override
    protected void onPause() {
        // Marks the screen paused so broadcasts stop merging, drops it as the current
        // conversation, reports the last login, and stops any voice playback and recording.
        super.onPause();
        paused = true;
        applicationUtil.cacheKey = null;

        SendLastLogin cl = new SendLastLogin(this, users.getMiyaid());
        if (cl.isSendFlag()) {
            cl.sendLastLogin();
        }
        try {
            if (VoiceClickListener.player != null) {
                if (VoiceClickListener.player.isPlaying()) {
                    VoiceClickListener.player.stop();
                }
                VoiceClickListener.player.release();
                VoiceClickListener.player = null;
            }
            if (mr != null) {
                mr.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index just past the last visible row, kept from onScroll for the idle check below.
     */
    int lastVisibleIndex;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops with lastVisibleIndex equal to the adapter count plus two, the
        // unread badge and counter are cleared.
        if (adapter != null) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisibleIndex == adapter.getCount() + 2) {
                mNewMsgCount.setVisibility(View.GONE);
                msgCount = 0;
            }
        }
    }

    /**
     * Number of messages counted since the badge was last cleared.
     */
    int msgCount = 0;

    /**
     * Loads older messages when the list is pulled down. index1 becomes the id of the first loaded
     * message unless that id is 0, and the database is read on a pool thread. On the UI thread,
     * the older rows are merged with true and the pull state is always completed; with the oldest
     * row at id 300, the page bounded by 300 is read.
     */
    final void refreshLastData() {
        if (adapter != null) {
            if (mRefresh) {
                if (sendMsgList != null && sendMsgList.size() > 0) {
                    if (sendMsgList.get(0).id != 0) {
                        index1 = sendMsgList.get(0).id;
                    }
                }
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<SendMsg> olderMsgs = getmsgListstart(index1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (olderMsgs != null && olderMsgs.size() > 0) {
                                    JsonMapper.mergeInto(sendMsgList, olderMsgs, "id", true);
                                    adapter.notifyDataSetChanged();
                                }
                                mPullToRefreshView.onRefreshComplete();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Each call adds one to the badge, so three broadcasts while scrolled up show 3.
     */
    private void showLastMsgAtTop() {
        msgCount++;
        mNewMsgCount.setText(msgCount + "");
        mNewMsgCount.setVisibility(View.VISIBLE);
    }

    /**
     * For an own last message, this scrolls to the end and returns null. For someone else's, it
     * returns the preview text, cut to 10 characters plus "..." when longer, so a 15-character
     * text keeps its first 10.
     */
    private String getLastText() {
        SendMsg msg = sendMsgList.get(sendMsgList.size() - 1);
        String result = null;
        if (users.getMiyaid().equals(msg.fromid)) {
            // 自己发的消息
            listView.setSelection(sendMsgList.size());
        } else {
            result = SendMsg.getShowContent("" + msg.type, msg.text);

            if (result != null && result.length() > 10) {
                result = result.substring(0, 10) + "...";
            }
        }
        return result;
    }

    /**
     * Builds an outgoing message for the current peer. sendflag is "2" when the connection was
     * last seen up and "3" otherwise; the own id is sender and user, and the peer goes in toid
     * plus sid for a direct chat or gid for a group, stamped with the current time.
     */
    final SendMsg getSendmsg(String msg, int what, String action) {
        SendMsg sendmsg = new SendMsg();
        sendmsg.sendflag = hasNet ? "2" : "3";
        sendmsg.action = action;
        sendmsg.fromid = myid;
        sendmsg.text = msg;
        sendmsg.type = what;
        sendmsg.userid = myid;
        if ("msg".equals(action)) {
            sendmsg.toid = friend.miyaid;
            sendmsg.sid = friend.miyaid;
        } else {
            sendmsg.toid = friend.groupid;
            sendmsg.gid = friend.groupid;
        }
        sendmsg.time = System.currentTimeMillis();
        return sendmsg;
    }

    /**
     * A message without an id is new: it is inserted first, and an id of 0 or less stops here
     * without sending. A message that already has an id skips the insert and is only sent again.
     */
    public void sendtextmsg(SendMsg msg) {
        if (msg.id == null) {
            int id = msgDBManager.insertmsg(msg);
            if (id <= 0) {
                return;
            }
            if (sendMsgList != null) {
                msg.id = id;
                sendMsgList.add(msg);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    listView.setSelection(sendMsgList.size());
                    mNewMsgCount.setVisibility(View.GONE);
                }
            }
        }
        getMessageService().send(msg);
    }

    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Sets hasNet when Wi-Fi or mobile data is connected and shows the offline banner otherwise.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean nets = wifi != null && wifi.isConnected();

            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected()) {
                nets = true;
            }
            hasNet = nets;
            net_error.setVisibility(!nets ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the profile of the sender of the message at postion, with flag "my" for the own id and
     * "other" otherwise.
     */
    class imgOnClickListener implements View.OnClickListener {
        int postion = 0;

        public imgOnClickListener(int postion) {
            this.postion = postion;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), Discover_MyHome.class);
            if (sendMsgList.get(postion).fromid.equals(myid)) {
                intent.putExtra("flag", "my");
            } else {
                intent.putExtra("flag", "other");
            }
            intent.putExtra("miyaId", sendMsgList.get(postion).fromid);
            intent.putExtra("targetClassName", MySettingActivity.class.getName());
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    /**
     * Remembers the message and position for the popup and shows the popup only if it is not
     * already open. It is offset right by a third of the row width and up by one and a half row
     * heights, so a 100-pixel row puts it 150 pixels up. Returning true consumes the long press.
     */
    class myLongClickListener implements View.OnLongClickListener {
        int position = 0;

        public myLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            selected = sendMsgList.get(position);
            deleteIndex = position;
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(v, v.getWidth() / 3,
                        -(int) (1.5 * v.getHeight()));
            }
            return true;
        }
    }

    /**
     * Registers the message receiver for send results, user and message updates, leaving the chat
     * or group, match updates and red-packet success; onDestroy unregisters it.
     */
    public void registerBoradcastReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction("chatsendok");

        filter.addAction("updateuser");

        filter.addAction("chatsenderror");

        filter.addAction("insertmsgok");

        filter.addAction("updatemsgok");

        filter.addAction("updatesendflagok");

        filter.addAction("exitChat");

        filter.addAction("OutOfGroup");

        filter.addAction("GroupDataMatch");

        filter.addAction("PublishSuccess");

        filter.addAction("RedSuccess");
        registerReceiver(broadcastReceiver, filter);

    }

    /**
     * Id bound for the first page and for request 6001; notifyView treats Integer.MAX_VALUE as the
     * normal, non-refreshing state.
     */
    int index = Integer.MAX_VALUE;
    /**
     * Remote path of the last finished upload.
     */
    public String URL;

    /**
     * Handles the broadcast actions in a fixed order. RedSuccess, exitChat and OutOfGroup return
     * early, and message actions are only handled while the screen is not paused.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // This local action shadows the field, so the conversation type is read as
                // ChatDetailActivity.this.action.
                String action = intent.getAction();

                if ("GroupDataMatch".equals(action)) {
                    String groupid = intent.getStringExtra("groupid");
                    if ("gmsg".equals(ChatDetailActivity.this.action)
                            && groupid.equals(friend.groupid)) {
                        isFirst = false;
                        // The match strip is only reloaded when groupUsers.commsflag is 2.
                        if (2 == groupUsers.commsflag) {
                            getGroupMatchData();
                        }
                    }
                }

                if ("RedSuccess".equals(action)) {
                    // Marks the reload for the next onResume as done, merges the new messages now
                    // and jumps to the end without a badge.
                    paused = false;
                    redSuccess = true;
                    selecttupianlin.setVisibility(View.VISIBLE);
                    btntianjia.setBackgroundResource(R.drawable.tianjia);

                    getNewmsgList(Integer.MAX_VALUE);

                    listView.setSelection(sendMsgList.size());
                    mNewMsgCount.setVisibility(View.GONE);
                    return;
                }

                if ("PublishSuccess".equals(action)) {
                    isFirst = false;
                    if (2 == groupUsers.commsflag) {
                        getGroupMatchData();
                    }
                }
                if ("updateuser".equals(action)) {
                    users = mUserDB.getUser();
                    setvis();
                }
                if ("exitChat".equals(action)) {
                    finish();
                    return;
                } else if ("OutOfGroup".equals(action)) {
                    groupIds = intent.getStringExtra("groupids");
                    outOfGroup(groupIds);
                    return;
                } else if (!paused) {
                    // Counts the rows below the visible end. 50 messages with last visible
                    // position 45 give 5, which is under 10, so states becomes 1 and no badge is
                    // shown; 60 messages with 45 give 15 and states 0.
                    int states = sendMsgList.size() - listView.getLastVisiblePosition();

                    if (states < 10) {
                        states = 1;
                    } else {
                        states = 0;
                    }
                    boolean news = true;
                    // A new-message broadcast that carries msglist is filtered and merged
                    // directly; without one, the database is reread.
                    if (action.equals("insertmsgok")) {
                        ArrayList<SendMsg> lastMsgs = (ArrayList<SendMsg>) intent
                                .getSerializableExtra("msglist");
                        if (lastMsgs != null && lastMsgs.size() > 0) {
                            news = getgetNewmsgList(lastMsgs);
                        } else {
                            news = getNewmsgList(Integer.MAX_VALUE);
                        }
                    } else if (action.equals("updatemsgok")
                            || action.equals("updatesendflagok")
                            || action.equals("chatsendok")) {
                        // Send results and flag updates only need a reread, and these actions
                        // never raise the badge.
                        getNewmsgList(Integer.MAX_VALUE);
                        return;
                    }
                    // The badge grows only when something new arrived and the user is at least 10
                    // rows from the end.
                    if (news && states == 0) {
                        showLastMsgAtTop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters a broadcast batch down to this conversation, removing the other messages from
     * gmsgList itself. It merges what is left by id, updates the friends row, and returns false
     * when nothing belongs here.
     */
    public boolean getgetNewmsgList(ArrayList<SendMsg> gmsgList) {
        Iterator<SendMsg> it = gmsgList.iterator();
        if ("msg".equals(action)) {
            while (it.hasNext()) {
                SendMsg msg = it.next();
                // A direct chat keeps non-group messages sent by the peer.
                if (!"gmsg".equals(msg.action) && msg.fromid.equals(friend.miyaid)) {
                    continue;
                }

                it.remove();
            }
            if (gmsgList.size() == 0) {
                return false;
            }

            JsonMapper.mergeInto(sendMsgList, gmsgList, "id", false);

            notifyView();
            if (!ischeckFrends) {
                friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), false);
            }
        } else {
            while (it.hasNext()) {
                SendMsg msg = it.next();
                if ("msg".equals(msg.action)) {
                    // In a group, messages from the sender id "0002" are kept. When their JSON is
                    // a DataMsgClick of type 1, they are turned into group messages for tarGetId
                    // and the own user.
                    if ("0002".equals(msg.fromid)) {
                        DataMsgClick last = JsonMapper
                                .fromJsonString(msg.text, DataMsgClick.class);
                        if (last != null) {
                            if (1 == last.type) {
                                msg.action = "gmsg";
                                msg.toid = last.tarGetId;
                                msg.gid = last.tarGetId;
                                msg.userid = users.getMiyaid();
                                // The rewritten notice stays in its place in the list.
                            }
                        }
                        continue;
                    }
                } else {
                    // Group messages are kept when their gid is this group; everything else falls
                    // through to removal.
                    if (msg.gid.equals(friend.groupid)) {

                        continue;
                    }
                }
                it.remove();
            }
            if (gmsgList.size() == 0) {
                return false;
            }

            JsonMapper.mergeInto(sendMsgList, gmsgList, "id", false);

            notifyView();
            if (!ischeckFrends) {
                friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), true);
            }
        }
        updataFriends(sendMsgList);
        return true;
    }

    private int totalMember = 0;
    private String groupIds = null;

    /**
     * Marks every unsent message of the group in the database, then requests the group info. On
     * success, if the screen still shows that group, the input is hidden.
     */
    private void outOfGroup(final String id) {
        msgDBManager.updateGroupAllNotSent(id);
        String url = ServerConfig.BASE_URL + "front/group/info.htm";
        HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, id) {
            @Override
            public void onSuccess(String result) {
                if ("gmsg".equals(action) && id.equals(friend.groupid)) {
                    setChatGone();
                }
            }
        }, false);
    }

    /**
     * Id bound used by refreshLastData; it starts at Integer.MAX_VALUE and becomes the oldest
     * loaded id.
     */
    int index1 = Integer.MAX_VALUE;

    boolean mRefresh = true;
    SharedPreferences setting = null;
    int versionCode = 0;
    boolean flag = false;

    /**
     * Profiles of message senders, filled by getUserInfo and updateChatUserInfo; each completed
     * fetch redraws the list.
     */
    public LRUMap<String, ChatUserInfo> mChatUserInfoMap = null;
    /**
     * Sender ids already requested by getUserInfo, so each one is asked for only once.
     */
    public HashSet<String> mChatUserInfoSet = new HashSet<String>(0, 300);

    public void getUserInfo(final String userId, final SendMsg msg, final TextView textView,
                            final ImageView imageView) {

        // The id is added to the set before the request, so each sender is requested once per
        // screen and a failed request is not retried. A result is stored under msg.fromid and the
        // list redraws.
        if (!mChatUserInfoSet.contains(msg.fromid)) {
            mChatUserInfoSet.add(msg.fromid);
            try {
                String url = ServerConfig.BASE_URL
                        + "front/user/baseinfo.htm";
                HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, false) {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonobject = new JSONObject(result);
                            if (jsonobject.getInt("status") == 0) {
                                ChatUserInfo user = JsonMapper.fromJsonString(jsonobject.getString("data"),
                                        ChatUserInfo.class);
                                if (user != null) {
                                    mChatUserInfoMap.put(msg.fromid, user);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateChatUserInfo(final String miyaId) {

        // Requests a profile whenever it is missing from the LRU map, which also covers entries
        // evicted after 300, and records the id in the request set.
        if (mChatUserInfoMap.get(miyaId) == null) {
            mChatUserInfoSet.add(miyaId);
            try {
                String url = ServerConfig.BASE_URL
                        + "front/user/baseinfo.htm";
                HttpUtil.loadRemote(url, new BaseAjaxCallBack<String>(this, false) {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonobject = new JSONObject(result);
                            if (jsonobject.getInt("status") == 0) {
                                ChatUserInfo user = JsonMapper.fromJsonString(jsonobject.getString("data"),
                                        ChatUserInfo.class);
                                if (user != null) {
                                    mChatUserInfoMap.put(miyaId, user);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the next emoji tap should open the panel, false while the panel is open.
     */
    private boolean imgflag = true;

    private class OnKeyListenerEdit implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (userList == null || userList.size() <= 0) {
                    return false;
                }
                int cursorPos = edtsendms.getSelectionStart();
                int index = 0;
                for (int i = 0; i < userList.size(); i++) {
                    if (!TextUtils.isEmpty(userList.get(i).getNickname())) {

                        index = edtsendms.getText().toString()
                                .indexOf(userList.get(i).getNickname(), index);
                        if (index != -1) {
                            if (cursorPos != 0 && (cursorPos >= index)
                                    && cursorPos <= (index + (userList.get(i).getNickname())
                                    .length())) {
                                String sss = edtsendms.getText().toString();
                                String toSum = sss.substring(0, index)
                                        + sss.substring(index
                                        + (userList.get(i).getNickname().length()));
                                edtsendms.setText(toSum);
                                userList.remove(i);
                                edtsendms.setSelection(index);
                                mNewMsgCount.setVisibility(View.GONE);
                                return true;
                            }
                        } else {
                            index = index + (("@" + userList.get(i).getNickname() + " ").length());
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Keeps the send and voice buttons in step with the text: empty text shows the voice button,
     * any text shows send, and 2000 or more characters also show a toast. Typing "@" as the last
     * character in a "gmsg" chat opens the member picker for request 9001.
     */
    private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {
        @Override
        public void afterTextChanged(String string) {
            if (string.length() == 0) {
                btnyunyin.setVisibility(View.VISIBLE);
                btnsend.setVisibility(View.GONE);
            } else if (string.length() > 0 && string.length() < 2000) {
                btnyunyin.setVisibility(View.GONE);
                btnsend.setVisibility(View.VISIBLE);
            } else if (string.length() >= 2000) {
                btnyunyin.setVisibility(View.GONE);
                btnsend.setVisibility(View.VISIBLE);
                Toast.makeText(getApplication(), "对不起，您输入的内容过长", Toast.LENGTH_LONG).show();
            }
            if (string.length() > 0) {
                String sending = string.substring(string.length() - 1);
                if ("@".equals(sending) && ("gmsg".equals(action))) {
                    Intent gIntent = new Intent(getApplication(), UsersActivity.class);
                    gIntent.putExtra("groupid", friend.groupid);
                    gIntent.putExtra("whereflag", 2);
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    startActivityForResult(gIntent, 9001);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        }

    }
}
