/*
 * Shows one feed post with its author, text, photos, likes and a paged comment list, and lets the
 * user comment, reply, like, favourite, forward, report or delete. onCreate runs initView to build
 * the list header and then initData, which reads the intent and starts getMumDetails; its result
 * feeds setAllDataView, which fills the header and asks getmorecomment for the first page. Every
 * network action goes through HttpUtil.loadRemote with a callback that updates mMamaQuanDetail and
 * mCommentList on success. Whenever the post changes or is deleted, a broadcast chosen by the
 * intent's "type" extra carries the updated post and its list position back to the opening screen.
 */
package com.zennelio.miya.activity.mama;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.MamaCommentAdapter;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.CityLifeGroupListActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.ShowTaskRuleActivity;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.bean.ArgueUser;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.RemindInfo;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.myview.ConfirmDialog;
import com.zennelio.miya.myview.DetailPopupMenu;
import com.zennelio.miya.myview.CommentPopupMenu;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.ClipboardSupport;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.BaseDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咪呀圈 详情
 */
public class MumDetailsActivity extends CommonActivity implements AbsListView.OnScrollListener,
		PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener {
	/**
	 * Index of this post in the caller's list; it is echoed in every update broadcast so the
	 * caller can find the row to replace or remove.
	 */
	int position = 0;
	/**
	 * The post being shown. It arrives in the intent or stays null until getMumDetails parses it,
	 * and the comment, like and delete handlers change its counters and arrays in place.
	 */
	MamaQuanDetail mMamaQuanDetail = null;// 动态详情
	/**
	 * Comments backing the adapter, oldest first. Older pages are inserted at index 0 and newer
	 * pages are merged at the end.
	 */
	ArrayList<MamaQuanComment> mCommentList = null;// 评论list
	MamaCommentAdapter mMumCommentAdapter = null;// 评论adapter
	 
	/**
	 * Shared parameter map for the next comment request. setinfosub resets it to a plain comment
	 * or a reply, onSendComment adds "content", and sendComment's initParams copies it into the
	 * request.
	 */
	private HashMap<String, Object> hashMap = new HashMap<String, Object>();
	String miyaid;
	/**
	 * When true, the current user may delete posts and comments written by others. It comes from
	 * the intent, or from getIsDeleteDiary when the intent has no such extra.
	 */
	boolean isDeleteDiary = false;
	@ViewInject(R.id.mama_d_list)
	public ListView listView;
	@ViewInject(R.id.mamaquan_refresh_view)
	private PullToRefreshView1 mPullToRefreshView;
	private View footview;
	@ViewInject(R.id.mama_sendcomment)
	TextView sendcomment;// 发送评论
	@ViewInject(R.id.mamaquancomment_editText)
	public EditText mamaquancomment_editText;
	public DefaultBitmapLoadCallBack<ImageView> roundCallback;
	public BitmapUtils bitmapUtils;
	public BitmapLoader utils;
	public EmojiLoader loader;
	TextView mArgueCommentNum;// 评论
	TextView mArguefavourNum;// 点赞
	public String mynickname;
	InputMethodManager inputManager;// 软件盘！！
	private ImageView mUserPic;
	private TextView mUserName;
	private TextView mBirth;
	private TextView mGrade;
	private TextView mContent;
	private ImageView mPhotoImg;
	private GridView mGridView;
	private TextView mTime;
	String type;
	private TextView mFavuorUsers;// 点赞用户
	private LinearLayout mLineSep;// 点赞之前的分割线
	private RelativeLayout mPariseLayout;// 点赞布局
	TextView mMoreComment = null;
	@ViewInject(R.id.report)
	private ImageView mReport;// 举报
	private Report report;
	private RelativeLayout groupLayout;
	private ImageView groupImage;
	private TextView groupName;
	View mCommentLine;
	private String id = null;
	/**
	 * Comment id taken from the intent. It is sent only with the first comment fetch, and only
	 * when non-zero.
	 */
	private int commentid = 0;
	private ViewPager emojiviewpager;
	private EmojiPagerAdapter pageradapter;
	private ArrayList<View> viewlist;
	// 首次进入app读取配置文件 版本号
	SharedPreferences setting = null;
	int versionCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection has to come before initView, because initView dereferences listView and
		// mPullToRefreshView, which carry @ViewInject. initView must in turn come before initData,
		// which fills those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mum_details_layout);
		ViewInjector.inject(this);
		initView();
		initData();
	}

	@OnClick(R.id.mama_sendcomment)
	private void onSendComment(View v) {
		// Any nickname containing "游客" is treated as a guest account, and guests may not comment;
		// the same check guards replying, liking and forwarding elsewhere.
		if (mynickname.indexOf("游客") >= 0) {
			ToastUtil.show(this,
					MumDetailsActivity.class.getName(), "游客不能评论哦~");

		} else {
			// The send button stays disabled until the request's processResult or processFailed
			// makes it clickable again, which stops a second tap from posting twice.
			sendcomment.setClickable(false);
			// Adds the text to whatever setinfosub already put in the map, so a reply keeps its
			// toId and toNickname.
			hashMap.put("content", mamaquancomment_editText.getText()
					.toString().trim());
			sendComment(hashMap);
			emojilayout.setVisibility(View.GONE);
			// The input is cleared right after the request is queued. The request reads the text
			// from hashMap, not from the EditText, so clearing it does not change what is sent.
			mamaquancomment_editText.setText("");//清空内容
			inputManager.hideSoftInputFromWindow(
					mamaquancomment_editText.getWindowToken(), 0);
			
		}
	}

	/**
	 * Resets the shared request map. A null toid gives a plain comment on the post; a non-null
	 * toid turns the next send into a reply to that user.
	 */
	final void setinfosub(Integer id, String miyaid, String toid,
			String tonickname) {
		hashMap.clear();
		hashMap.put("miyaid", miyaid);
		hashMap.put("id", id);
		if (toid != null) {
			hashMap.put("toId", toid);
			hashMap.put("toNickname", tonickname);
		}
	}

	/**
	 * 发送评论
	 */
	public void sendComment(final HashMap<String, Object> hashMap) {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/comment.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(this, false) {
					@Override
					protected boolean processResult(String result)
							throws Exception {
						Log.i("回复---返回-->", result);
						ResponseStatus status = JsonMapper.fromJsonString(result,
								ResponseStatus.class);
						if (status != null) {
							// Status 0 or 2 is a rejection whose reason is shown to the user. Any
							// other status is handled as success and builds a local comment, so
							// the list updates without a refetch.
							switch (Integer.valueOf(status.getStatus())) {

							case 0:
							case 2:
								Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
								break;
							default:
								mCommentLine.setVisibility(View.VISIBLE);
								MamaQuanComment mComment = new MamaQuanComment();
								mComment.miyaid = miyaid;
								mComment.nickname = mynickname;
								// Only replies carry toId and toNickname, so the display fields
								// are copied only when the map holds them.
								if (hashMap.get("toId") != null) {
									mComment.toId = (String) hashMap
											.get("toId");
									mComment.toNickname = (String) hashMap
											.get("toNickname");
								}
								mComment.content = (String) hashMap
										.get("content");
								mComment.id = Integer
										.valueOf(status.getStatus());
								// Picks the avatar for the local comment either from the user
								// database record or from the app config's pic, depending on
								// whether that config value is empty.
								if (!TextUtils.isEmpty(((ApplicationUtil) getApplication())
										.getConfig().getPic())) {
									Users users = getMyApplication()
											.getDbManager(UserDBManager.class, getMyApplication().getUserDbName()).getUser();
									if (users != null) {
										mComment.pic = users.getPic();
									}
								} else {
									mComment.pic = ((ApplicationUtil) getApplication())
											.getConfig().getPic();
								}

								mComment.publishTime = "刚刚";
								// The new comment is appended to the visible list only while the
								// last fetched page was short (fewer than 10), meaning the end of
								// the thread is loaded. Otherwise it would appear ahead of
								// comments that have not been paged in yet.
								if (tempList != null && tempList.size() < 10) {
									mCommentList.add(mComment);
									mMumCommentAdapter.notifyDataSetChanged();
								}
								
								// While the post has fewer than two comments, the comment is also
								// appended to its comments array by copying into a new array one
								// slot longer. For example, with one existing comment the new
								// array has length 2 and the new comment sits at index 1.
								if (mMamaQuanDetail.commentNumber < 2) {
									MamaQuanComment[] byLiulists = new MamaQuanComment[mMamaQuanDetail.comments.length+1];
									for (int i = 0; i <mMamaQuanDetail.comments.length; i++) {
										byLiulists[i]=mMamaQuanDetail.comments[i];
									}
									byLiulists[mMamaQuanDetail.comments.length]=mComment;
									mMamaQuanDetail.comments=byLiulists;
								}
								mMamaQuanDetail.commentNumber++;
								mArgueCommentNum.setText(mMamaQuanDetail.commentNumber
												+ "");
								// The broadcast action follows the opening screen: "person" gives
								// mum_update1, "search" gives mum_update2, "mum" gives mum_update.
								// Any other type sends no broadcast.
								Intent intent = null;
								if ("person".equals(type)) {
									intent = new Intent(
											"mum_update1");
								} else if ("search".equals(type)) {
									intent = new Intent(
											"mum_update2");
								} else if ("mum".equals(type)) {
									intent = new Intent(
											"mum_update");
								}
								if (intent != null) {
									intent.putExtra("mamaQuanDetail",
											mMamaQuanDetail);
									intent.putExtra("position", position);
									// 发广播
									sendBroadcast(intent);
								}
								break;
							}

						}
						// Runs after both the rejection and the success branch, so the button is
						// always re-enabled once a response arrives.
						sendcomment.setClickable(true);
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
						// Re-enabled on failure as well, so a network error does not leave the
						// send button dead.
						sendcomment.setClickable(true);
						if (noNet) {
							toastNoNet();
						}

					}

					@Override
					protected void initParams(Map<String, Object> params) {
						// Copies the map captured by sendComment when the request is built,
						// including content and any reply target.
						params.putAll(hashMap);
						Log.i("回复--url--->", "http://web.app.example/front/diary/comment.htm"
								+ params.toString());

					}
				}, false);
	}


	/** 评论文本改变时更新发送按钮状态 */
	private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {
		/**
		 * Keeps the send button in step with the text. Empty text shows the inactive background
		 * and blocks taps; 1 to 999 characters shows the active background and allows taps.
		 */
		@Override
		public void afterTextChanged(String content) {
			if (content.length() == 0) {
				sendcomment.setBackgroundResource(R.drawable.fasong_no);
				sendcomment.setClickable(false);
			} else if (content.length() > 0 && content.length() < 1000) {
				sendcomment.setClickable(true);
				sendcomment.setBackgroundResource(R.drawable.fasong);
			} else if (content.length() >= 40) {
				Toast.makeText(getApplicationContext(), "对不起，您输入的内容过长",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void addTextChanged() {
		mamaquancomment_editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input hides the emoji panel only while the window's soft input mode
				// is SOFT_INPUT_STATE_UNSPECIFIED.
				if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
					emojilayout.setVisibility(View.GONE);
				}
				
			}
		});
		// Registers FaceWatcherImpl with the emoji loader so that changes to the comment text
		// reach afterTextChanged.
		loader.addEmojiWatcher(mamaquancomment_editText, new FaceWatcherImpl(), true);
	}

	private void initView() {
		// The post itself is a list header, so list position 0 is the header and comment i sits at
		// position i + 1. Every click handler subtracts 1 for this reason.
		View headview = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.mum_details_headview, null);

		// 动态
		mUserPic = (ImageView) headview.findViewById(R.id.userpic);
		mUserName = (TextView) headview.findViewById(R.id.username);
		mBirth = (TextView) headview.findViewById(R.id.birth);
		mGrade = (TextView) headview.findViewById(R.id.grade);
		mContent = (TextView) headview.findViewById(R.id.comment_content);
		mPhotoImg = (ImageView) headview.findViewById(R.id.photo_img);
		mGridView = (GridView) headview.findViewById(R.id.photo_gridview);
		mTime = (TextView) headview.findViewById(R.id.time);
		mArguefavourNum = (TextView) headview
				.findViewById(R.id.argue_favour_num);
		mArgueCommentNum = (TextView) headview
				.findViewById(R.id.argue_comment_num);
		mArgueCommentNum = (TextView) headview
				.findViewById(R.id.argue_comment_num);
		mFavuorUsers = (TextView) headview.findViewById(R.id.favuor_users);
		refId = (TextView) headview.findViewById(R.id.refId);
		mPariseLayout = (RelativeLayout) headview
				.findViewById(R.id.parise_layout);
		mLineSep = (LinearLayout) headview.findViewById(R.id.line_sep);
		mCommentLine = headview.findViewById(R.id.comment_line);

		groupLayout = (RelativeLayout) headview.findViewById(R.id.group_layout);
		groupName = (TextView) headview.findViewById(R.id.group_name);
		groupImage = (ImageView) headview.findViewById(R.id.group_image);
		// 查看更多
		mMoreComment = (TextView) headview.findViewById(R.id.more_comment);
		// 注册刷新监听
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		listView.addHeaderView(headview);

		footview = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listviewfootview, null);
		listView.addFooterView(footview);
		listView.setOnScrollListener(this);
		mMoreComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加载更多评论
				mMoreComment.setText("加载中...");
				// The button is blocked until getmorecomment's callback makes it clickable again,
				// so only one older-page request runs at a time.
				mMoreComment.setClickable(false);
				pullfalg = 2;// 给reason判断 当为2 0 1 显示数据 等
				getmorecomment(mMamaQuanDetail.id, mCommentList.get(0).id + "",
						true, 0, true);// 最后一个参数true表示加载更早的评论
			}
		});

	}

	private void initData() {
		// The input manager is taken from the EditText's context and is reused by the reply and
		// comment-count handlers to show the keyboard.
		inputManager = (InputMethodManager) mamaquancomment_editText
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		mCommentList = new ArrayList<MamaQuanComment>();
		Config config = ((ApplicationUtil) getApplicationContext()).getConfig();
		miyaid = config.getUsername();
		mynickname = config.getName();
		utils = ((ApplicationUtil) getApplicationContext()).getFileManager();
		bitmapUtils = utils.getUserBitmapUtils();
		roundCallback = utils.getChatCallback();
		loader=new EmojiLoader(this);
		report = new Report(getApplicationContext(), this);
		//设置输入监听
		addTextChanged();
		type = getIntent().getStringExtra("type");
		mMamaQuanDetail = (MamaQuanDetail) getIntent().getSerializableExtra(
				"mamaQuanDetail");
		// Position defaults to 0 when the caller does not pass one.
		this.position = getIntent().getIntExtra("position", 0);
		commentid = getIntent().getIntExtra("commentid", 0);
		// An "isDeleteDiary" extra of "true" or "false" decides the delete permission here. Any
		// other value keeps the default false, and only a missing extra triggers the server
		// lookup.
		if (getIntent().getStringExtra("isDeleteDiary") != null) {
			String str = getIntent().getStringExtra("isDeleteDiary");
			if ("false".equals(str)) {
				isDeleteDiary = false;
			} else if ("true".equals(str)) {
				isDeleteDiary = true;
			}
		} else {
			getIsDeleteDiary();
		}
		versionCode = AppUtil.getVersionCode(getApplicationContext());
		setting = getSharedPreferences("isfirst", 0);
		// The tip is fetched only when the stored version differs from the current one. The stored
		// value starts at 0 when the key is absent.
		if (setting.getInt("remind_comment", 0) != versionCode) {// 同一版本只提示一次
			getRemindInfo();
		}
		// Even when the caller passed the full post, it is fetched again by id. Without a passed
		// post, the "id" extra is used, and setAllDataView runs only after the server answers.
		if (this.mMamaQuanDetail != null) {
			getMumDetails(mMamaQuanDetail.id + "", 0, false, commentid);// 获取比较完整数据
		} else {
			this.id = getIntent().getStringExtra("id");
			getMumDetails(id, 0, false, commentid);// 获取比较完整数据
		}
		mUserName.setFocusable(true);
		//条目点击回复评论
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guest check is repeated here because tapping a row starts a reply.
				if (mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(
							MumDetailsActivity.this,
							MumDetailsActivity.class.getName(),
							"游客不能评论哦~");
				} else {
					// Subtracting 1 maps the list position past the header. Tapping the header
					// (-1) or the footer (size) makes get throw, and the catch turns that into a
					// no-op.
					try {
						// 减去头部
						MamaQuanComment mamaQuanComment = mCommentList
								.get(position - 1);
						if (mamaQuanComment != null) {
							mamaquancomment_editText.setHint("回复给"
									+ mamaQuanComment.nickname);
							// Points the next send at this comment's author, so the message posts
							// as a reply.
							setinfosub(mMamaQuanDetail.id, miyaid,
									mamaQuanComment.miyaid,
									mamaQuanComment.nickname);
							mamaquancomment_editText.requestFocus();
							inputManager.showSoftInput(
									mamaquancomment_editText, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// 列表条目的长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The range check excludes the header (0) and the footer (size + 1) before
						// indexing the comments.
						if (position > 0 && position <= mCommentList.size()) {// 位置包括头部
							MamaQuanComment item = mCommentList.get(position - 1);
							// 弹出复制，删除，举报等菜单
							ArrayList<String> titles = new ArrayList<String>();
							// Copy is offered only when ClipboardSupport.hasClipboard is set.
							if (ClipboardSupport.hasClipboard) {
								titles.add("复制");
							}
							// The popup keeps the post author's miyaid and hands it back as temp
							// in comtiemclick, which decides between deleting and reporting.
							helper2 = new CommentPopupMenu(view, position, item,
									new comtiemclick(),
									MumDetailsActivity.this,
									mMamaQuanDetail.miyaid);
							// Delete is offered to the comment's author, the post's author, or a
							// user with isDeleteDiary. Report is offered whenever the comment is
							// not the user's own, so a post author sees both on other people's
							// comments.
							if (item.miyaid.equals(miyaid) || mMamaQuanDetail.miyaid.equals(miyaid)
											|| isDeleteDiary) {
								titles.add("删除");
							}
							if (!item.miyaid.equals(miyaid)) {
								titles.add("举报");
							}
							helper2.showpop(titles);

						}
						return true;
					}
				});
	}

	private void getRemindInfo() {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/user/operationtip.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String result) throws Exception {
						showRemindInfo(result);
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						// Type 2 selects which operation tip the server returns.
						params.put("type", 2);
					}
				}, false);
	}

	final void showRemindInfo(String result) {
		// Parsed straight from the response. The dialog's texts and the confirm link all come from
		// this object.
		final RemindInfo info = JsonMapper.fromJsonString(result, RemindInfo.class);
		ConfirmDialog h1 = new ConfirmDialog(this) {
			@Override
			public void setconfirm() {
				// Both buttons store the current versionCode, so whichever the user picks, the tip
				// is not shown again until the app version changes.
				setting.edit().putInt("remind_comment", versionCode).commit();
				// The confirm button opens the rule page only when the server supplied button0Url,
				// passed as the "key" extra.
				if (!TextUtils.isEmpty(info.button0Url)) {
					Intent intent = new Intent(MumDetailsActivity.this,
							ShowTaskRuleActivity.class);
					intent.putExtra("targetName", MumDetailsActivity.class);
					intent.putExtra("startflag", "taskView");
					intent.putExtra("miyaid", miyaid);
					intent.putExtra("key", info.button0Url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			}

			@Override
			public void setcancle() {
				setting.edit().putInt("remind_comment", versionCode).commit();
			}
		};
		h1.setContent(info.content);
		h1.setTitle(info.title);
		h1.settv_cancle(info.button1);
		h1.settv_confirm(info.button0);
		h1.showDialog();
	}

	private void getIsDeleteDiary() {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/user/finddeldiray.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(this, "http://web.app.example/front/user/finddeldiray.htm"+miyaid) {

					@Override
					protected boolean processResult(String result) throws Exception {
						// Only the exact bodies "true" and "false" change the flag; any other
						// response leaves it as it was.
						if ("true".equals(result)) {
							isDeleteDiary = true;
						} else if ("false".equals(result)) {
							isDeleteDiary = false;

						}
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
					}
				}, false);
	}

	// 界面全部数据加载到view上
	final void setAllDataView() {
		pullfalg = 0;
		// Makes a bare comment on this post the default target until a row tap turns it into a
		// reply.
		setinfosub(mMamaQuanDetail.id, miyaid, null, null);
		// The adapter is built on mCommentList itself, so later in-place changes to that list only
		// need notifyDataSetChanged.
		mMumCommentAdapter = new MamaCommentAdapter(this, getApplicationContext(),
				mCommentList, mMamaQuanDetail.miyaid, mMamaQuanDetail.birth, 0);
		listView.setAdapter(mMumCommentAdapter);
		// 加载评论
		getmorecomment(mMamaQuanDetail.id, null, false, commentid, false);
		setData(mMamaQuanDetail);
		// The photos field is a comma-separated URL list. When it is empty, both the single-image
		// view and the grid are hidden.
		if (!TextUtils.isEmpty(mMamaQuanDetail.photos)) {
			setphotos(mMamaQuanDetail.photos);
		} else {
			mPhotoImg.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}
		setpraises(mMamaQuanDetail);
		mReport.setOnClickListener(new reportclick(mMamaQuanDetail));
	}

	public void getMumDetails(final String id, final int loadType,
			boolean showLoading, int commentId) {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/listone.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(
						getApplicationContext(), "http://web.app.example/front/diary/listone.htm" + id) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						Intent intent = null;
						// loadType 0 loads the post for display; loadType 1 reloads it before
						// forwarding. An empty body does nothing in either case.
						if (!TextUtils.isEmpty(result)) {
							if (loadType == 0) {
								JSONObject jsonObject = new JSONObject(result);
								// org.json returns the text "null" for a JSON null, so a null
								// diaryObj means the post is gone. The screen closes and a
								// broadcast with action "delete" tells the caller to drop the row.
								if (jsonObject.getString("diaryObj") != null
										&& "null".equals(jsonObject.getString("diaryObj"))) {
									Toast.makeText(getApplicationContext(), "该动态已被删除", Toast.LENGTH_SHORT).show();
									finish();
									overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
									if ("person".equals(type)) {
										intent = new Intent(
												"mum_update1");
									} else if ("search".equals(type)) {
										intent = new Intent(
												"mum_update2");
									} else if ("mum".equals(type)) {
										intent = new Intent(
												"mum_update");
									}
									if (intent != null) {
										intent.putExtra("mamaQuanDetail",
												mMamaQuanDetail);
										intent.putExtra("position", position);
										intent.putExtra("action", "delete");
										// 发广播
										sendBroadcast(intent);
									}
								} else {
									// The whole response is parsed as the post and replaces any
									// object passed in the intent.
									mMamaQuanDetail = JsonMapper.fromJsonString(result,
											MamaQuanDetail.class);
									setAllDataView();// 详情数据加载
								}

							} else if (1 == loadType) {// 转发
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("diaryObj") != null
										&& "null".equals(jsonObject.getString("diaryObj"))) {
									Toast.makeText(getApplicationContext(), "该动态已被删除", Toast.LENGTH_SHORT).show();
									finish();
									overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
									if ("person".equals(type)) {
										intent = new Intent(
												"mum_update1");
									} else if ("search".equals(type)) {
										intent = new Intent(
												"mum_update2");
									} else if ("mum".equals(type)) {
										intent = new Intent(
												"mum_update");
									}
									if (intent != null) {
										intent.putExtra("mamaQuanDetail",
												mMamaQuanDetail);
										intent.putExtra("position", position);
										intent.putExtra("action", "delete");
										// 发广播
										sendBroadcast(intent);
									}
								} else {
									
									mMamaQuanDetail = JsonMapper.fromJsonString(result,
											MamaQuanDetail.class);
									
									// Forwarding uses the freshly loaded content, id and author
									// picture, so the shared copy matches the server.
									SendShare sendShare = new SendShare(
											MumDetailsActivity.this,
											miyaid);
									sendShare
											.sendshareMsg(
													"",
													mMamaQuanDetail.content,
													mMamaQuanDetail.id + "",
													mMamaQuanDetail.userpic,
													5, "");
								}
								// Hides the post menu after a forward attempt, including when the
								// post turned out to be deleted.
								if (helper3 != null) {
									helper3.hidden();
								}

							}
						}
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
						if (noNet) {
							toastNoNet();
						}
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						params.put("id", id);

					}
				}, showLoading);

	}

	List<MamaQuanComment> tempList;

	/**
	 * 删除评论
	 */
	public void deletecomment(final MamaQuanComment mamaQuanComment,
			final int position) {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/deletecomm.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(
						getApplicationContext(), false) {
					@Override
					protected boolean processResult(String result)
							throws Exception {
								Log.i("删除评论----->", result);
								ResponseStatus status = JsonMapper.fromJsonString(result,
										ResponseStatus.class);
								// Any status other than "0" counts as success. The comment is
								// removed by object equality, the counter drops by one and the
								// caller is told; the server's reason is shown either way.
								if (!status.getStatus().equals("0")) {
												mCommentList.remove(mamaQuanComment);
										mMamaQuanDetail.commentNumber = mMamaQuanDetail.commentNumber - 1;
										mArgueCommentNum.setText(mMamaQuanDetail.commentNumber + "");
										mMumCommentAdapter.notifyDataSetChanged();
										Intent intent = null;
										if ("person".equals(type)) {
											intent = new Intent(
													"mum_update1");
										} else if ("search".equals(type)) {
											intent = new Intent(
													"mum_update2");
										} else if ("mum".equals(type)) {
											intent = new Intent(
													"mum_update");
										}
										if (intent != null) {
											intent.putExtra("mamaQuanDetail",
													mMamaQuanDetail);
											intent.putExtra("position", MumDetailsActivity.this.position);
											// 发广播
											sendBroadcast(intent);
										}
										Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
                                }else{
                                	Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
                                }
								// The comment menu is closed after every response, whether the
								// delete succeeded or not.
								if (helper2 != null) {
									helper2.hidden();
								}
								return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
						if (helper2 != null) {
							helper2.hidden();
						}
						if (noNet) {
							toastNoNet();
						}
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						params.put("id", mamaQuanComment.id);
						Log.i("删除评论-url--->",
								"http://web.app.example/front/diary/deletecomm.htm" + params.toString());
					}
				}, false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
	private void copy(String content) {
		// Copies the comment text to the system clipboard and then closes the comment menu.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
		if (helper2 != null) {
			helper2.hidden();
		}
	}

	class comtiemclick implements CommentPopupMenu.CommentMenuListener {

		@Override
		public void onMenuClick(int action, int position, MamaQuanComment object, String temp) {
			// The last menu target is kept in mComment and mitemPos.
			mComment = object;
			mitemPos = position;
			String content = object.content;
			switch (action) {

			case 0:// 复制
				Log.i("复制评论", action+"****"+position+"***"+content);
				copy(content);
				break;

			case 1:// 删除或举报

				// temp is the post author's id handed over by CommentPopupMenu. Deleting is
				// allowed for the comment's author, the post's author or a user with
				// isDeleteDiary; everyone else reports the comment instead.
				if (object.miyaid.equals(miyaid)
						|| temp.equals(miyaid)||isDeleteDiary) {// 如果当前用户是评论用户
																// 或者是当前用户是本条动态的用户
					Log.i("删除评论",action+"****"+position);
					deletecomment(object, position);// 删除评论
				} else if (!object.miyaid.equals(miyaid)) {// 如果不是本用户(评论者)
					// Reporting a comment passes the comment id with a last argument of 1, while
					// reportitemclick passes the post id with 0.
					report.reportUser(miyaid, 3,
							object.miyaid, null, null, object.id, 1);
				}
				if (helper2 != null) {
					helper2.hidden();
				}
				break;
			case 2:
				report.reportUser(miyaid, 3,
						object.miyaid, null, null, object.id, 1);
				if (helper2 != null) {
					helper2.hidden();
				}
				break;
			default:
				break;
			}
		}

	}


	/**
	 * 加载动态信息
	 */
	private void setData(MamaQuanDetail mamaQuanDetail) {
		//头像显示
		bitmapUtils.display(mUserPic, mamaQuanDetail.userpic, roundCallback);
		mUserName.setText(mamaQuanDetail.nickname);
		// A title badge is shown only when the post has titles, and it displays the chat field.
		if (mamaQuanDetail.titles != null) {
			mGrade.setVisibility(View.VISIBLE);
			mGrade.setText(mamaQuanDetail.titles.chat + "");
		} else {
			mGrade.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mamaQuanDetail.birth)) {
			Resources res = getApplicationContext().getResources();
			// A birth string of "宝宝今天出生", or any string not starting with "宝宝", gets the gestation
			// icon; the rest get the baby icon. Either way the first two characters are dropped,
			// so "宝宝今天出生" shows as "今天出生".
			if (mamaQuanDetail.birth.equals("宝宝今天出生")
					|| !mamaQuanDetail.birth.startsWith("宝宝")) {
				Drawable drawable = res
						.getDrawable(R.drawable.gestaion_sign);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mBirth.setCompoundDrawables(drawable, null, null, null);
				mBirth.setBackgroundResource(R.drawable.baby_circlebg);
				mBirth.setText(mamaQuanDetail.birth.substring(2,
						mamaQuanDetail.birth.length()));

			} else {
				Drawable drawable = res.getDrawable(R.drawable.baby_sign);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mBirth.setCompoundDrawables(drawable, null, null, null);
				mBirth.setBackgroundResource(R.drawable.gestation_bg);
				mBirth.setText(mamaQuanDetail.birth.substring(2,
						mamaQuanDetail.birth.length()));
			}
		}

		 
		StringBuffer contentsb=new StringBuffer();
		// For a post that quotes another, the quoted author's nickname and ": " are placed before
		// the text, and the refId view is shown.
		if (mamaQuanDetail.ref == null) {
			refId.setVisibility(View.GONE);
		} else {
			refId.setVisibility(View.VISIBLE);
			contentsb.append(mamaQuanDetail.ref.nickname);
			contentsb.append(": ");
			}
		contentsb.append(mamaQuanDetail.content);
		// The combined text goes through DensityUtil.setEmojiText so emoji codes in it are
		// rendered with the emoji loader.
		DensityUtil.setEmojiText((ApplicationUtil)getApplication(), loader, mContent, contentsb.toString());

			mTime.setText(mamaQuanDetail.publishTime);
			mArguefavourNum.setText(mamaQuanDetail.praiseNumber + "");
			// The like counter's icon shows whether the current user has already liked the post;
			// sendfavorok swaps it after each toggle.
			if (mamaQuanDetail.praised) {
				Drawable imgdrawable = getResources().getDrawable(
						R.drawable.state_p);
				imgdrawable.setBounds(0, 0,
						imgdrawable.getMinimumWidth(),
						imgdrawable.getMinimumHeight());
				mArguefavourNum.setCompoundDrawables(imgdrawable, null, null, null);
			} else {
				Drawable imgdrawable = getResources().getDrawable(R.drawable.state_praise);
				imgdrawable.setBounds(0, 0, imgdrawable.getMinimumWidth(),
						imgdrawable.getMinimumHeight());
				mArguefavourNum.setCompoundDrawables(imgdrawable, null, null, null);
			}
			// The like and comment counters share one listener class, which switches on the
			// clicked view's id.
			mArguefavourNum.setOnClickListener(new MyOnClickListener(mamaQuanDetail));
			mArguefavourNum.setText(mamaQuanDetail.praiseNumber+"");
			mArgueCommentNum.setText(mamaQuanDetail.commentNumber + "");
			mArgueCommentNum.setOnClickListener(new MyOnClickListener(
					mamaQuanDetail));

			// A linked group adds a tappable row that opens that group. Without one the row is
			// hidden.
			if (mamaQuanDetail.createGroup != null) {
				groupLayout.setVisibility(View.VISIBLE);
				GroupUsers group = mamaQuanDetail.createGroup;
				if (!TextUtils.isEmpty(group.getPic())) {
					bitmapUtils.display(groupImage, group.getPic());
				}
				groupName.setText(group.getGroupname());
				groupLayout.setOnClickListener(new OnOpenGroupListener( mamaQuanDetail));
			} else {
				groupLayout.setVisibility(View.GONE);

			}

	}

	/**
	 * 显示点赞用户
	 */
	private void setpraises(MamaQuanDetail mamaQuanDetail) {
		// Hides the separator and the likers row when the praise array is null or empty.
		if (mamaQuanDetail.praises == null||
				mamaQuanDetail.praises.length <= 0) {
			mLineSep.setVisibility(View.GONE);
			mPariseLayout.setVisibility(View.GONE);
		} else {
			mLineSep.setVisibility(View.VISIBLE);
			mPariseLayout.setVisibility(View.VISIBLE);
			// stringzan is the shown text. stringzanwithout rebuilds the same prefix step by step
			// so each name's start and end offsets can be recorded.
			StringBuilder stringzan=new StringBuilder();
			StringBuilder stringzanwithout=new StringBuilder();
			int favorlength = mamaQuanDetail.praises.length;
			int favorlengthmm = favorlength - 1;
			for (int index = 0; index < favorlength; index++) {
				stringzan.append(mamaQuanDetail.praises[index].nickname);
				if (index != favorlengthmm) {
					stringzan.append(", ");
				}
			}
			stringzan.append(" 觉得很赞") ;
			SpannableString str = new SpannableString(stringzan);
			// The offsets line up with stringzan because both builders add the same names and
			// separators in the same order. For likers "A" and "Bo" the text is "A, Bo 觉得很赞", with
			// spans [0,1) and [3,5).
			for (int index = 0; index < favorlength; index++) {
				int start = stringzanwithout.length();
				stringzanwithout.append(mamaQuanDetail.praises[index].nickname);
				int end = stringzanwithout.length();
				if (index != favorlengthmm) {
					stringzanwithout.append(", ");
				}
				MamaClickableSpan clickableSpan = new MamaClickableSpan(this,
						mamaQuanDetail.praises[index].miyaid,
						mamaQuanDetail.praises[index].nickname,
						miyaid, MamaQuanActivity.class.getName(), getResources().getColor(R.color.light_gray4), 0);
				// 注意区间是左闭右开
				str.setSpan(clickableSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The movement method lets the clickable name spans receive taps.
			mFavuorUsers.setMovementMethod(LinkMovementClickMethod.getInstance());
			mFavuorUsers.setText(str);
			mArguefavourNum.setText(mamaQuanDetail.praiseNumber + "");
		}

	}

	private void setphotos(String mPhotos) {
		// With more than one URL the grid shows them three per row through ImageGridAdapter; a
		// single URL uses the large image view.
		String[] urlPhotos = mPhotos.split(",");
		if (urlPhotos.length > 1) {
			mGridView.setVisibility(View.VISIBLE);
			mPhotoImg.setVisibility(View.GONE);
			com.zennelio.miya.adapter.ImageGridAdapter pictueAdaper = new com.zennelio.miya.adapter.ImageGridAdapter(this,
					getApplicationContext(), urlPhotos, utils, 3);
			mGridView.setAdapter(pictueAdaper);
		} else if (urlPhotos.length == 1) {
			mPhotoImg.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			// The image view loads a variant named by inserting "_b" before the extension, so
			// "p/a.jpg" loads "p/a_b.jpg". The URL must contain a dot, since lastIndexOf returns
			// -1 otherwise.
			int dotIndex = urlPhotos[0].lastIndexOf('.');
			String smallFileSrc = urlPhotos[0].substring(0, dotIndex) + "_b"
					+ urlPhotos[0].substring(dotIndex);
			utils.getChatBitmapUtils(this).display(mPhotoImg,
					smallFileSrc, null, new bitmapLoadCallBack());

			// A tap opens the pager with the original URL, not the "_b" variant.
			ArrayList<String> photos = new ArrayList<String>();
			photos.add(urlPhotos[0]);
			mPhotoImg.setOnClickListener(new imgOnClickListener(photos));
		}
	}

	/**
	 * 加载更多评论
	 */
	final void getmorecomment(final int detailid, final String lastId,
			boolean showLoading, final int commentid, final boolean up) {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/morecomments.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(getApplicationContext(),
						lastId == null ? "http://web.app.example/front/diary/morecomments.htm" + detailid : null) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						// The "more" button becomes clickable again on success and on failure.
						mMoreComment.setClickable(true);
						Log.i("result========", result);
						todoMorecomment(result);
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
						mMoreComment.setClickable(true);
						toastNoNet();
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						// lastId marks where to continue, and up chooses the direction: true asks
						// for comments older than lastId, false for newer ones.
						if (lastId != null) {
							params.put("lastId", lastId);
						}
						params.put("id", String.valueOf(detailid));
						if (commentid != 0) {
							params.put("commentid", commentid);
						}
						params.put("up", up);
						Log.i("----->查看更多", "http://web.app.example/front/diary/morecomments.htm"
								+ params.toString());
					}
				}, showLoading);
	}

	/**
	 * 根据pullfalg处理返回的评论
	 */
	final void todoMorecomment(String result) {
		try {
			// pullfalg is set by the caller just before each request and picks how this page joins
			// mCommentList. A parse error is caught below and leaves the list unchanged.
			tempList = JsonMapper.listFromJson(result, MamaQuanComment.class);
			switch (pullfalg) {
			case 0:// 首次加载
				if (tempList != null && tempList.size() > 0) {
					// On the first page, the first comment's upComments flag alone decides whether
					// the "load earlier" button appears.
					if (tempList.get(0).upComments) {
						mMoreComment.setVisibility(View.VISIBLE);
					} else {
						mMoreComment.setVisibility(View.GONE);
					}
					mCommentLine.setVisibility(View.VISIBLE);
					mCommentList.clear();
					mCommentList.addAll(tempList);
					mMumCommentAdapter.notifyDataSetChanged();
				}
				// Pages hold up to 10 comments, so a shorter or missing page means nothing newer
				// remains, and the footer that triggers scroll loading is removed.
				if (tempList == null || tempList.size() < 10) {
					listView.removeFooterView(footview);
				}
				break;
			case 1:// 滑到底部加载
				// Newer comments are merged into the end of the list keyed on "id", so
				// re-requesting the same page does not add duplicates.
				JsonMapper.mergeInto(mCommentList, tempList, "id", false);
				mMumCommentAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				if (tempList == null || tempList.size() < 10) {
					listView.removeFooterView(footview);
				}
				break;
			case 2:// 查看更多
				if (tempList != null && tempList.size() > 0) {
					// A full page of 10 may mean more older comments exist, so the button is reset
					// to "查看更多"; a shorter page hides it.
					if (tempList.size() < 10) {
						mMoreComment.setVisibility(View.GONE);
					} else {
						mMoreComment.setText("查看更多");
						mMoreComment.setVisibility(View.VISIBLE);
					}
					mCommentLine.setVisibility(View.VISIBLE);
					// Older comments are inserted at the front, keeping the list oldest first.
					mCommentList.addAll(0, tempList);
					mMumCommentAdapter.notifyDataSetChanged();
				} else {
					mMoreComment.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@OnClick(R.id.back)
	public void backMain(View v) {
		back(null);
	}

	@Override
	protected void onDestroy() {
		// Uninjection runs before the superclass teardown, while the activity's fields are still
		// in place.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * Values from the last onScroll call, read by onScrollStateChanged.
	 */
	int firstVisibleItem;
	int lastVisibleIndex;
	int pullfalg;

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops with the footer in view; see onScroll for how
		// lastVisibleIndex lines up with the adapter count.
		if (mMumCommentAdapter != null
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mMumCommentAdapter.getCount()) {
			if (mCommentList.size() > 0) {
				pullfalg = 1;// 给reason判断 当为2 0 1 显示数据 等
				// The newest loaded comment's id is sent with up=false to fetch the next page
				// after it.
				getmorecomment(mMamaQuanDetail.id, mCommentList.get(
						mCommentList.size() - 1).id + "", true, 0, false);
			} else {
				mPullToRefreshView.onFooterRefreshComplete();// 如果mlist为空手动关闭加载动画
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// The list holds the header, the comments and the footer, so the last visible position is
		// first + visible - 1 and subtracting one more gives the footer's index minus one. With 10
		// comments the footer is at 11, and seeing it gives 10, which equals getCount().
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	/**
	 * 删除动态
	 */

	final void delete(final MamaQuanDetail deletbeen) {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/delete.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(
						getApplicationContext(), false) {

					@Override
					protected boolean processResult(String result)
							throws Exception {
						ResponseStatus status = JsonMapper.fromJsonString(result,
								ResponseStatus.class);
					// Only status "1" counts as a deleted post. The screen closes and a "delete"
					// broadcast tells the caller to drop the row; any other status just shows the
					// reason.
					if ("1".equals(status.getStatus())) {
							Toast.makeText(getApplicationContext(), status.getReason(),Toast.LENGTH_SHORT).show();
							back(null);
							Intent intent = null;
							if ("person".equals(type)) {
							intent = new Intent("mum_update1");
							} else if ("search".equals(type)) {
							intent = new Intent("mum_update2");
							} else if ("mum".equals(type)) {
							intent = new Intent("mum_update");
							}
							if (intent != null) {
							intent.putExtra("mamaQuanDetail",
							mMamaQuanDetail);
							intent.putExtra("position", MumDetailsActivity.this.position);
							intent.putExtra("action", "delete");
							// 发广播
							sendBroadcast(intent);
							}
					}else {
						Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
                     }
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
						if (noNet) {
							toastNoNet();
						}
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						params.put("id", deletbeen.id);
						Log.i("****删除动态****--》", "http://web.app.example/front/diary/delete.htm"
								+ params.toString());
					}
				}, false);

	}

	/**
	 * Set by comtiemclick to the last comment chosen from its menu.
	 */
	private MamaQuanComment mComment = null;
	private int mitemPos = 0;
	private TextView refId;

	class reportitemclick implements DetailPopupMenu.DetailMenuListener {

		@Override
		public void onMenuClick(int action, int poaition, MamaQuanDetail object) {
			switch (action) {
			case 0:// 收藏

				collect(object.id);
				helper3.hidden();
				break;
			case 1:// 删除或举报
				// Deleting a post requires being its author or holding isDeleteDiary, and it goes
				// through a confirm dialog first; anyone else reports the post.
				if (object.miyaid.equals(miyaid) || isDeleteDiary) {// 如果当前用户是本条动态的用户或有删除权限
					showAlertDialog(object);
				} else if (!object.miyaid.equals(miyaid)) {// 如果不是本用户
					report.reportUser(miyaid, 3,
							object.miyaid, null, null, object.id, 0);
				}
				helper3.hidden();
				break;
			case 2:// 转发
				if (mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(
							MumDetailsActivity.this,
							MamaQuanActivity.class.getName(),
							"游客不能转发哦~");
				} else {
					// Forwarding reloads the post with loadType 1 so the share uses current server
					// data. The menu is hidden in that response handler, not here.
					getMumDetails(object.id + "", 1, true, 0);
				}
				break;
			case 3:// 举报
				report.reportUser(miyaid, 3,
						object.miyaid, null, null, object.id, 0);
				helper3.hidden();
				break;
			default:
				break;
			}
		}

	}

	private void showAlertDialog(final MamaQuanDetail deletbeen) {

		BaseDialog dialog = new BaseDialog(this) {
			@Override
			public void setconfirm() {
				// Deletion starts only from the confirm button; cancel just dismisses the dialog.
				delete(deletbeen);
			}

			@Override
			public void setcancle() {
				dismissDialog();
			}

			@Override
			public void setdismiss() {
			}

		};
		dialog.setTitle("消息提示");
		dialog.setContent("确定要删除这条动态吗？");

		dialog.showDialog();

	}

	/**
	 * 收藏
	 */
	private void collect(final Integer id) {

		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/favorite.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(
						getApplicationContext(), false) {

					@Override
					protected boolean processResult(String result) throws Exception {

						ResponseStatus status=JsonMapper.fromJsonString(result, ResponseStatus.class);
							// The server's reason is shown whatever the status is.
							Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {
						toastNoNet();
						if (helper2 != null) {
							helper2.hidden();
						}
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						params.put("id", id);
						Log.i("----->收藏", "http://web.app.example/front/diary/favorite.htm"+params.toString());
					}
				}, false);

	}

	/**
	 * Post menu, created on the first tap of the report icon and then reused.
	 */
	DetailPopupMenu helper3;
	/**
	 * Comment menu, created anew on each long press.
	 */
	CommentPopupMenu helper2;

	/** 点赞 */
	public void sendfavor(final String id) {
		com.zennelio.miya.uitls.httputil.HttpUtil.loadRemote("http://web.app.example/front/diary/praise.htm",
				new com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback(getApplicationContext(), false) {

					@Override
					protected boolean processResult(String result) throws Exception {
						Log.i("点赞----->", result);
						sendfavorok(result);
							// Re-enables the like counter that MyOnClickListener disabled before
							// sending, so each tap sends one request.
							mArguefavourNum.setClickable(true);

						return true;
					}

					@Override
					protected void processFailed(boolean noNet) {

						mArguefavourNum.setClickable(true);

						if (noNet) {
							toastNoNet();
						}
					}

				@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						params.put("id", id);
						Log.i("点赞--url--->", "http://web.app.example/front/diary/praise.htm" + params.toString());
					}
				}, false);
	}

	/**
	 * Status 0 shows the server's reason. Status 1 records a new like, status 2 a removed like,
	 * and any other status is ignored. Both change the local post and broadcast it so the caller's
	 * row matches.
	 */
	void sendfavorok (String result) {
		Intent intent = null;
		ArgueUser mArgueUser  = new ArgueUser();
		mArgueUser.miyaid = miyaid;
		mArgueUser.nickname = mynickname;
		ArgueUser [] list = mMamaQuanDetail.praises;
		ResponseStatus status = JsonMapper.fromJsonString(result, ResponseStatus.class);
		switch (Integer.parseInt(status.getStatus())) {
		case 0:
			Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
			break;

		case 1://点赞
			// Adding a like copies the likers into an array one longer and puts the current user
			// last. For example, 2 likers become 3 and praiseNumber goes up by one.
			ArgueUser [] list2 = new ArgueUser[list.length+1];
			mMamaQuanDetail.praiseNumber+=1;
			for (int i = 0; i < list.length; i++) {
				list2[i] = list[i];
			}
			list2[list.length] = mArgueUser;
			mMamaQuanDetail.praises = list2;
			mMamaQuanDetail.praised = true;
			Drawable imgdrawable = getResources().getDrawable(R.drawable.state_p);
			imgdrawable.setBounds(0, 0, imgdrawable.getMinimumWidth(),
				imgdrawable.getMinimumHeight());
				mArguefavourNum.setCompoundDrawables(imgdrawable, null, null, null);
				mArguefavourNum.setText(mMamaQuanDetail.praiseNumber+"");
				setpraises(mMamaQuanDetail);
				if ("person".equals(type)) {
					intent = new Intent("mum_update1");
				} else if ("search".equals(type)) {
					intent = new Intent("mum_update2");
				} else if ("mum".equals(type)) {
					intent = new Intent("mum_update");
				}
				if (intent != null) {
					intent.putExtra("mamaQuanDetail", mMamaQuanDetail);
					intent.putExtra("position", MumDetailsActivity.this.position);
					// 发广播
					sendBroadcast(intent);
				}
			break;
		case 2://取消点赞
			// The count never drops below zero. Every entry with the current user's miyaid is
			// filtered out, so a duplicate entry is removed too.
			if (mMamaQuanDetail.praiseNumber>0) {
				mMamaQuanDetail.praiseNumber-=1;
			}
			List<ArgueUser> list21 = new ArrayList<ArgueUser>();
			for (int i = 0; i < list.length; i++) {
				if (!list[i].miyaid.equals(miyaid)) {//如果不是自己
					list21.add(list[i]);
				}
			}
			ArgueUser [] list3 = new ArgueUser[list21.size()];
			for (int i = 0; i < list21.size(); i++) {
				list3[i] = list21.get(i);
			}
			mMamaQuanDetail.praises = list3;
			mMamaQuanDetail.praised = false;
			Drawable imgdrawable2 = getResources().getDrawable(R.drawable.state_praise);
			imgdrawable2.setBounds(0, 0, imgdrawable2.getMinimumWidth(),
						imgdrawable2.getMinimumHeight());
			mArguefavourNum.setCompoundDrawables(imgdrawable2, null, null, null);
			mArguefavourNum.setText(mMamaQuanDetail.praiseNumber+"");
			setpraises(mMamaQuanDetail);
			if ("person".equals(type)) {
				intent = new Intent("mum_update1");
			} else if ("search".equals(type)) {
				intent = new Intent("mum_update2");
			} else if ("mum".equals(type)) {
				intent = new Intent("mum_update");
			}
			if (intent != null) {
				intent.putExtra("mamaQuanDetail", mMamaQuanDetail);
				intent.putExtra("position", MumDetailsActivity.this.position);
				// 发广播
				sendBroadcast(intent);
			}
			break;
		default:
			break;
		} 
	}

	class MyOnClickListener implements View.OnClickListener {
		MamaQuanDetail deatils;

		public MyOnClickListener(MamaQuanDetail details) {
			this.deatils = details;

		}

		@Override
		public void onClick(View v) {
			// Tapping the like counter toggles the like; tapping the comment counter clears any
			// reply target and focuses the input for a plain comment.
			switch (v.getId()) {
			case R.id.argue_favour_num:
				Log.i("resend", "--------praise");
				if (mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(
							MumDetailsActivity.this,
							MamaQuanActivity.class.getName(),
							"游客不能点赞哦~");
				} else {
					// Disabled until sendfavor's callback answers, to stop a double toggle.
					mArguefavourNum.setClickable(false);
					sendfavor(deatils.id+"");
				}

				break;
			case R.id.argue_comment_num:
				if (mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(
							MumDetailsActivity.this,
							MamaQuanActivity.class.getName(), "游客不能评论哦~");
				} else {
					setinfosub(mMamaQuanDetail.id, miyaid, null, null);
						mamaquancomment_editText.setHint("");
						mamaquancomment_editText.requestFocus();
						inputManager.showSoftInput(
								mamaquancomment_editText, 0);
				}

				break;

			default:
				break;
			}
		}
	}

	/** 打开群组 */
	class OnOpenGroupListener implements View.OnClickListener {
		private MamaQuanDetail deatils;

		public OnOpenGroupListener(MamaQuanDetail details) {
			this.deatils = details;

		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.group_layout:
				Intent intent = new Intent(MumDetailsActivity.this,
						OpenQun.class);
				intent.putExtra("flag", "qunzu");
				// The group is opened by the post's createGroup ids. This listener is attached
				// only when createGroup is non-null.
				intent.putExtra("Groupsid", deatils.createGroup.getGroupids());
				intent.putExtra("targetClassName", CityLifeGroupListActivity.class.getName());
				// The transition is registered with TransitionAnim and also applied directly with
				// overridePendingTransition.
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	}

	class imgOnClickListener implements View.OnClickListener {
		ArrayList<String> photoslist = new ArrayList<String>();

		public imgOnClickListener(ArrayList<String> photoslist) {
			this.photoslist = photoslist;

		}

		@Override
		public void onClick(View arg0) {
			// The pager opens at index 0 of the list given to the constructor, which setphotos
			// fills with the single original URL.
			ImagePagerActivity.show(MumDetailsActivity.this,
					utils.getChatBitmapUtils(MumDetailsActivity.this),
					3, photoslist, 0);

		}

	}

	public class bitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		@Override
		public void onLoadStarted(ImageView container, String uri,
				BitmapDisplayConfig config) {
			super.onLoadStarted(container, uri, config);
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {

			if (bitmap != null) {
				android.widget.LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) container
						.getLayoutParams();
				int width = 0;
				int height = 0;
				// The box size is in dp: up to 240 dpi it is 90 wide by 130 high, above that 130
				// by 180. It is converted to pixels before use.
				int measurement = getResources().getDisplayMetrics().densityDpi;
				if (measurement <= 240) {
					height = 130;
					width = 90;
				} else {
					height = 180;
					width = 130;

				}
				height = DensityUtil.dip2px(getApplicationContext(),
						height);
				width = DensityUtil.dip2px(getApplicationContext(),
						width);
				// A portrait bitmap gets the narrow-and-tall box, a landscape bitmap gets the same
				// two values swapped, and a square one uses the larger value for both sides. At
				// 240 dpi a square image gets 130 by 130 dp.
				if (bitmap.getHeight() > bitmap.getWidth()) {
					layoutParam.height = height;
					layoutParam.width = width;
				} else if (bitmap.getHeight() < bitmap.getWidth()) {
					layoutParam.width = height;
					layoutParam.height = width;
				} else if (bitmap.getHeight() == bitmap.getWidth()) {
					layoutParam.width = height;
					layoutParam.height = height;
				}
				container.setLayoutParams(layoutParam);
				container.setImageBitmap(bitmap);

			}
			// The parent callback runs even when the bitmap is null.
			super.onLoadCompleted(container, uri, bitmap, config, from);

		}
	}

	class reportclick implements View.OnClickListener {
		MamaQuanDetail detail;

		public reportclick(MamaQuanDetail detail) {
			this.detail = detail;
		}

		@Override
		public void onClick(View v) {
			ArrayList<String> titles = new ArrayList<String>();
			titles.add("收藏");

			// The menu is built once and then reused, but its data and listener are set again on
			// every tap.
			if (helper3 == null) {
				helper3 = new DetailPopupMenu(v, MumDetailsActivity.this);
			}
			helper3.setMenuData(detail, new reportitemclick(), 0);
			// The menu always offers "收藏" first. Then "删除" goes to authors or users with
			// isDeleteDiary, otherwise "举报", followed by "转发". A user with delete rights on
			// someone else's post also gets "举报" last.
			if (isDeleteDiary
					|| detail.miyaid.equals(miyaid)) {
				titles.add("删除");
			} else if (!detail.miyaid.equals(miyaid)) {
				titles.add("举报");
			}
			titles.add("转发");
			if (!titles.contains("举报")) {
				if (!detail.miyaid.equals(miyaid))
					titles.add("举报");
			}
			helper3.showpop(titles);
		}

	}

	@ViewInject(R.id.mama_emoji_laout)
	LinearLayout emojilayout;

	@OnClick(R.id.mama_emoji_button)
	private void onShowEmoj(View v) {
		// The emoji pages are rebuilt on every tap before the panel's visibility is flipped.
		initEmojiView();
		if(emojilayout.getVisibility()==View.GONE){
			emojilayout.setVisibility(View.VISIBLE);
		}else{
			emojilayout.setVisibility(View.GONE);
		}
		// The keyboard is hidden whichever way the panel was toggled.
		setInputMethod(false);
	}

	/**
	 * 键盘表情
	 * 
	 */
	public void initEmojiView() {
		emojiviewpager = (ViewPager) findViewById(R.id.mama_emojiviewpager);
		viewlist = new ArrayList<View>();
		/** 能显示的最大页数 */
		int maxPageNum = ((ApplicationUtil) getApplicationContext()).density;
		for (int i = 0; i < maxPageNum; i++) {
			GridView gridView = new GridView(MumDetailsActivity.this);
			com.zennelio.miya.adapter.EmojiGridAdapter emojiadapter = new com.zennelio.miya.adapter.EmojiGridAdapter(getApplicationContext(),
					loader, i,
					(ApplicationUtil)getApplicationContext());
			gridView.setAdapter(emojiadapter);
			gridView.setPadding(25, 25, 25, 0);
			gridView.setTag(i);
			gridView.setNumColumns(8);
			gridView.setVerticalSpacing(25);// 垂直间隔
			// Each grid gets its page index, so a click inserts that page's emoji into the comment
			// input.
			gridView.setOnItemClickListener(new EmojiGridClickListener(loader,i,(ApplicationUtil)getApplicationContext(),mamaquancomment_editText));
			viewlist.add(gridView);
		}
		pageradapter = new EmojiPagerAdapter(viewlist);
		emojiviewpager.setAdapter(pageradapter);
	}

	public void setInputMethod(boolean bool) {
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (bool) {
			// With true the keyboard is forced open only when the manager reports it inactive;
			// with false it is hidden only when active.
			if (!imm.isActive()) {
				// 打开键盘
				imm.showSoftInput(mamaquancomment_editText, InputMethodManager.SHOW_FORCED);
			}
		} else if (!bool) {
			if (imm.isActive()) {
				// 关闭键盘
				imm.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
			}
		}
	}
	

}
