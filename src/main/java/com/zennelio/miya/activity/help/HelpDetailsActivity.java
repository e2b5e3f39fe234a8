package com.zennelio.miya.activity.help;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mama.LinkMovementClickMethod;
import com.zennelio.miya.activity.mama.MamaClickableSpan;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.ImageGridAdapter;
import com.zennelio.miya.adapter.MamaCommentAdapter;
import com.zennelio.miya.bean.Helps;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.myview.CommentPopupMenu;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.ClipboardSupport;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.LogUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 求助详情页
 * @ClassName: HelpDetailsActivity
 */
public class HelpDetailsActivity extends CommonActivity implements AbsListView.OnScrollListener, PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener {
	/**
	 * Emoji panel; onShowEmoj toggles it, and sending a comment hides it, as does tapping the edit
	 * text while the window's soft input mode is unspecified.
	 */
	@ViewInject(R.id.mama_emoji_laout)
	LinearLayout emojilayout; //表情
	@ViewInject(R.id.help_d_list)
	public ListView listView;
	private ViewPager emojiviewpager;
	private EmojiPagerAdapter pageradapter;
	private View footview;
	private ArrayList<View> viewlist;
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;
	@ViewInject(R.id.help_refresh_view)
	private PullToRefreshView1 mPullToRefreshView; // 下拉刷新
	@ViewInject(R.id.mamaquancomment_editText)
	public EditText mamaquancomment_editText;
	@ViewInject(R.id.mama_sendcomment)
	TextView sendcomment; // 评论发送按钮
	
	/**
	 * Backing list of mMumCommentAdapter; because of the header row, list position p maps to index
	 * p-1.
	 */
	ArrayList<MamaQuanComment> mCommentList = null;
	MamaCommentAdapter mMumCommentAdapter = null;
	private ImageLoader imageLoader;
	private ImageView mPhotoImg;
	private GridView mGridView;
	private ImageView mUserPic;
	private TextView mUserName,mBirth,mContent,mTime,help_type;
	InputMethodManager inputManager;
	private RelativeLayout mHelpLayout;
	private TextView mHelpUsers;
	
	ArrayList<MamaQuanComment> tempList;
	public EmojiLoader loader;
	public BitmapLoader utils;
	public DefaultBitmapLoadCallBack<ImageView> roundCallback;
	/**
	 * 0 makes the next comment page replace the list (set in setAllDataView), 1 makes it merge
	 * into the list (set in onScrollStateChanged).
	 */
	private int pullfalg;
	/**
	 * Current user's id from Config.getUsername; it is compared with comment and asker ids to
	 * choose "my", delete or report.
	 */
	String miyaid;
	public String mynickname;
	int firstVisibleItem;
	/**
	 * Set in onScroll as firstVisibleItem + visibleItemCount - 2 and compared with the adapter's
	 * count to detect the list bottom.
	 */
	int lastVisibleIndex;
	/**
	 * Null until getHelpDetails succeeds, so the avatar and share handlers check it before use.
	 */
	Helps mHelps; //求助对象
	private Report report;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help_details_layout);
			ViewInjector.inject(this);
			imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
			initView();
			initData();
		}
	 
	 	/**
	 	 * The header and footer are added here, before setAllDataView sets the adapter, which
	 	 * older platform versions require of header and footer views.
	 	 */
	 	private void initView(){
			/*头部求助信息*/
			View headview = (View) LayoutInflater.from(getApplicationContext()).inflate(R.layout.help_details_headview, null);
			mUserPic = (ImageView) headview.findViewById(R.id.userpic);
			help_type = (TextView) headview.findViewById(R.id.help_type);
			mUserName = (TextView) headview.findViewById(R.id.username);
			mBirth = (TextView) headview.findViewById(R.id.birth);
			mContent = (TextView) headview.findViewById(R.id.comment_content);
			mPhotoImg = (ImageView) headview.findViewById(R.id.photo_img);
			mGridView = (GridView) headview.findViewById(R.id.photo_gridview);
			mTime = (TextView) headview.findViewById(R.id.time);
			mHelpLayout = (RelativeLayout) headview.findViewById(R.id.help_layout);
			mHelpUsers = (TextView) headview.findViewById(R.id.help_users);
			
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			/*设置刷新时间*/
			mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
			listView.addHeaderView(headview);
			footview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listviewfootview, null);
			listView.addFooterView(footview);
			listView.setOnScrollListener(this);
			mBackTitle.setText(R.string.question_details);
			
			// Opens the asker's profile, passing "my" when the asker is the current user and
			// "other" otherwise.
			mUserPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Until the question has loaded there is no asker to open.
					if (mHelps == null) {
						return;
					}
					StatService.onEventStart(getApplicationContext(), "HELP_DETAILS_USER","求助-问题推荐-点击个人头像");
					 Intent intent=new Intent(HelpDetailsActivity.this,Discover_MyHome.class);
						intent.putExtra("targetClassName",
								HelpDetailsActivity.class.getName());
						intent.putExtra("miyaId", mHelps.miyaid);
						if(mHelps.miyaid.equals(miyaid)) {
							intent.putExtra("flag","my");
						}else {
							intent.putExtra("flag","other");
						}
				    	HelpDetailsActivity.this.startActivity(intent);
				    	overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}
			});
		}
	 
	 /**
	  * Time of the last accepted share tap; taps within 1000 ms of it are ignored.
	  */
	 private long currentTime = 0;
	 /**
		 * 点击转发
		 * @Title: onSendShare
		 * @param v
		 * @return void
		 */
		@OnClick(R.id.morefriend_layout)
		private void onSendShare(View v){
			// Until the question has loaded there is nothing to forward.
			if (mHelps == null) {
				return;
			}
			// Example: taps at 5000 ms and 5600 ms give a difference of 600, which is not above
			// 1000, so the second tap is dropped.
			if(System.currentTimeMillis()-currentTime>1000){
				currentTime = System.currentTimeMillis();
				ArrayList<String> friendlist = new ArrayList<String>();
				friendlist.add("转发");
	            // One-item dialog, so position 0 is the only action that does anything.
	            new CitySelectDialog(HelpDetailsActivity.this, friendlist){
	                @Override
	                public void setitemclick(int position) {
	                    switch (position) {
	                    case 0:
	                    	SendShare sendshare = new SendShare(HelpDetailsActivity.this,miyaid);
						    // The share title is the asker's birth label plus a fixed suffix, and
						    // the question id is sent as a string.
						    sendshare.sendshareMsg("",mHelps.birth+"的求助信息",String.valueOf(mHelps.id), mHelps.userpic, 20, "4");
	                        break;
	                    default:
	                        break;
	                    }
	                }
	            }.showDialog();
			}
		}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initData() {
		report = new Report(getApplicationContext(), this);
		inputManager=(InputMethodManager) mamaquancomment_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mCommentList = new ArrayList<MamaQuanComment>();
		Config config = ((ApplicationUtil) getApplicationContext()).getConfig();
		miyaid = config.getUsername();
		mynickname = config.getName();
		utils = ((ApplicationUtil) getApplicationContext()).getFileManager();
		loader = new EmojiLoader(this);
		addTextChanged();
		String id = getIntent().getStringExtra("id");
		if(!TextUtils.isEmpty(id)){
			getHelpDetails(id);
		}
		isnew = getIntent().getBooleanExtra("isnew", false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Users whose nickname contains "游客" cannot reply.
					if (mynickname.indexOf("游客") >= 0) {
						ToastUtil.show(HelpDetailsActivity.this,
								HelpDetailsActivity.class.getName(), "游客不能评论哦~");
					} else {

						try {
							 StatService.onEvent(getApplicationContext(), "HELP_REPLY", "求助-问题推荐-回复", 1);
							TCAgent.onEvent(getApplicationContext(), "HELP_REPLY", "求助-问题推荐-回复");
							// position-1 skips the header; taps that map outside the list throw
							// here and are caught below, so nothing happens.
							MamaQuanComment mamacomen = (MamaQuanComment) mCommentList
									.get(position-1);
							if (mamacomen != null) {
								mamaquancomment_editText.setHint("回复给"
										+ mamacomen.nickname);
								// Points hashMap at this comment's author, so the next send goes
								// out as a reply.
								setinfosub(mHelps.diaryid,miyaid, mamacomen.miyaid,mamacomen.nickname);
								mamaquancomment_editText.requestFocus();
								inputManager.showSoftInput(mamaquancomment_editText, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view and the row after the comments is the footer, neither
				// has a comment behind it, so only comment rows get the menu.
				if (position > 0 && position <= mCommentList.size()) {

					MamaQuanComment mamacomment = mCommentList.get(position-1);
					final ArrayList<String> list = new ArrayList<String>();
					if (ClipboardSupport.hasClipboard) {
						list.add("复制");
					}
					// Kept in helper2 so copy, delete and the menu handler can hide it later.
					helper2 = new CommentPopupMenu(
							view, position,mamacomment,new comtiemclick(),HelpDetailsActivity.this,null);
					// Own comments get "删除", and comments by anyone else get "举报".
					if(mamacomment.miyaid.equals(miyaid)){
						list.add("删除");
						helper2.showpop(list);
					}else{
						list.add("举报");
						helper2.showpop(list);
					}
					
				}

				// Returning true consumes the long press, so the reply handler in onItemClick does
				// not also fire.
				return true;
			}
		});
	}
	
	/*获取求助详情*/
	private  void getHelpDetails(String id){
		// Posts questid and miyaid; a response is either the Helps JSON or an object whose
		// questionObj is the text "null".
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/findhelpone.htm",
		new HttpUtil.RequestCallback(getApplicationContext(), false) {

				@Override
				protected boolean processResult(String result)
						throws Exception {
					if (!TextUtils.isEmpty(result)) {
						JSONObject o=new JSONObject(result);
						// org.json getString throws when the key is absent, which leaves
						// processResult through its throws clause.
						if(o.getString("questionObj")!=null && "null".equals(o.getString("questionObj"))){ //已删除
							Toast.makeText(getApplicationContext(), "该求助已删除", Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
						}else{
							mHelps = JsonMapper.fromJsonString(result,
									Helps.class);
							setAllDataView();
							// When opened with isnew, broadcasts "RefreshHelpData" with the
							// caller's position extra, defaulting to -1.
							if(isnew){
							   Intent intent = new Intent("RefreshHelpData");
							   intent.putExtra("position", getIntent().getIntExtra("position", -1));
							   sendBroadcast(intent);
							}
						}

					}
					return false;
				}

				@Override
				protected void processFailed(boolean ismobile) {
					// The no-network toast is shown only when ismobile is true.
					if (ismobile) {
						toastNoNet();
					}
				}

				@Override
				protected void initParams(Map<String, Object> params) {
					params.put("questid", id);
					params.put("miyaid", miyaid);
			}
		}, true);
	}
	
	/**显示相关数据**/
	final void setAllDataView() {
		pullfalg = 0;
		setinfosub(mHelps.diaryid,miyaid, null, null);
		/** 显示评论数据 **/
		mMumCommentAdapter = new MamaCommentAdapter(HelpDetailsActivity.this, 
				getApplicationContext(), mCommentList, mHelps.miyaid,mHelps.birth,1);
		listView.setAdapter(mMumCommentAdapter);
		// A null lastId asks for the first page.
		getmorecomment(mHelps.diaryid,null ,false);
		setData(mHelps);
		if(!TextUtils.isEmpty(mHelps.pic)){
			setphotos(mHelps.pic); //显示图片
		}else{
			mPhotoImg.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}
		// Any type outside the four known codes hides the label.
		String type = mHelps.type; //标签类型 A0BREED：孕育 A1SAMECITY：同城 A2LIFE：生活 A3SOFT：关于米呀 
		if("A0BREED".equals(type)){
			help_type.setText("孕育");
		}else if("A1SAMECITY".equals(type)){
			help_type.setText("同城");
		}else if("A2LIFE".equals(type)){
			help_type.setText("生活");
		}else if("A3SOFT".equals(type)){
			help_type.setText("关于米呀");
		}else {
			help_type.setVisibility(View.GONE);
		}
		setpraises(mHelps);
	} 
	
	
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void copy(String content) {
			ClipboardManager c = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content);
			if (helper2 != null) {
				helper2.hidden();
			}

		}
		
		
		/**
		 * Posts miyaid and the comment id; on success the comment is removed from mCommentList by
		 * object and the list is redrawn.
		 */
		public void deletecomment(final MamaQuanComment mamacomment,final int position) {
			String url = ServerConfig.BASE_URL + "front/diary/deletecomm.htm";
			HttpUtil.loadRemote(url,
					new HttpUtil.RequestCallback(getApplicationContext(), false) {

						@Override
						protected boolean processResult(String result)
								throws Exception {

							Log.i("删除评论----->", result);
							ResponseStatus mresponseStatus = JsonMapper.fromJsonString(result,ResponseStatus.class);
							// A status of "0" is treated as failure and its reason is shown; any
							// other status removes the comment.
							if (!mresponseStatus.getStatus().equals("0")) {

								mCommentList.remove(mamacomment);
								mMumCommentAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(),
										mresponseStatus.getReason(),
										Toast.LENGTH_SHORT).show();
							}

							// The menu is hidden on both success and failure.
							if (helper2 != null) {
								helper2.hidden();
							}
							return true;
						}

						@Override
						protected void processFailed(boolean ismobile) {
							if (helper2 != null) {
								helper2.hidden();
							}
							if (ismobile) {
								toastNoNet();
							}
						}

						@Override
						protected void initParams(Map<String, Object> params) {
							params.put("miyaid", miyaid);
							params.put("id", mamacomment.id);
							Log.i("删除评论-url--->", url + params.toString());
						}
					}, false);
			
		
		}
		
		/**
		 * Menu index 0 copies the comment text; index 1 deletes the comment when the user wrote
		 * it, or reports its author through Report otherwise.
		 */
		class comtiemclick implements CommentPopupMenu.CommentMenuListener{

			@Override
			public void onMenuClick(int menuindex, int positon,
					MamaQuanComment mamacomment, String content) {
				String content1 = mamacomment.content;
				switch (menuindex) {
				case 0:
					Log.i("复制评论", menuindex + "****" + positon + "***"
							+ content1);
					copy(content1);
					break;
				case 1:
					if (mamacomment.miyaid.equals(miyaid)) {
						Log.i("删除评论", menuindex + "****" + positon);
						deletecomment(mamacomment, positon);
					} else {
						report.reportUser(miyaid, 3, mamacomment.miyaid, null,
								null, mamacomment.id, 1);
					}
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
	 * Last comment menu shown; null until the first long press.
	 */
	CommentPopupMenu helper2;
	/**显示帮助过的用户**/
		private void setpraises(Helps mhelps){
			if(mhelps.helpusers != null && mhelps.helpusers.length > 0){
				mHelpLayout.setVisibility(View.VISIBLE);
				StringBuilder miyaNames = new StringBuilder();
				StringBuilder users = new StringBuilder();
				int length = mhelps.helpusers.length;
				int last = length -1;
				for(int i=0;i<length;i++){
				miyaNames.append(mhelps.helpusers[i].getNickname());
					if(i != last){
						miyaNames.append(", ");
					}
				}
				miyaNames = miyaNames.append(mhelps.helpUsersStrEnd);
		    	SpannableString spanstr =new SpannableString(miyaNames);
		    	int textColor = getApplicationContext().getResources().getColor(R.color.light_gray4);
				// Each span runs from 0 to the length of the names so far. Example: "Ann" and "Bo"
				// give span 0..5 over "Ann, ", then span 0..7 over "Ann, Bo".
				for(int g=0;g<length;g++){
					users.append(mhelps.helpusers[g].getNickname());
					if(g != last){
						users.append(", ");
					}
					MamaClickableSpan clickableSpan =new MamaClickableSpan(this,mhelps.helpusers[g].getMiyaid(),mhelps.helpusers[g].getNickname(),
							 miyaid, HelpDetailsActivity.class.getName(),textColor, 1);
					int start = 0;
					spanstr.setSpan(clickableSpan, start, users.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				    spanstr.setSpan(new ForegroundColorSpan(Color.parseColor("#0184a0")), start, users.length(),
				    		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			    // Clickable spans only receive taps when the TextView has a link movement method.
			    mHelpUsers.setMovementMethod(LinkMovementClickMethod.getInstance());
			    mHelpUsers.setText(spanstr);
			}else{
				mHelpLayout.setVisibility(View.GONE);
			}
		}
		/**
		 * 判断是单张图片还是九宫格
		 * setphotos
		 * @param pics
		 * @return void
		 */
		private void setphotos(final String pics) {
			String[] piclist =pics.split(",");
			if(piclist.length > 1) {
				mGridView.setVisibility(View.VISIBLE);
				mPhotoImg.setVisibility(View.GONE);
				ImageGridAdapter mAdapter = new ImageGridAdapter(HelpDetailsActivity.this,
						getApplicationContext(),piclist,utils,2);
				mGridView.setAdapter(mAdapter);
			}else if(piclist.length == 1){
				mPhotoImg.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				String pic = piclist[0];
				pic.lastIndexOf('.');
				// Loads through the chat BitmapUtils with a callback that resizes the view to the
				// picture's shape.
				BitmapUtils bBitmapUtils = utils.getChatBitmapUtils(HelpDetailsActivity.this);
				bBitmapUtils.display(mPhotoImg,pic,null,new bitmapLoadCallBack());
				ArrayList<String> urls = new  ArrayList<String>();
				urls.add(pic);
				mPhotoImg.setOnClickListener(new imgOnClickListener(urls)); 
			}
		}
	
		/**
		 * Sizes the image view in dp by screen density: up to 240 dpi uses 130 by 90, above that
		 * 180 by 130. Portrait images get the long side as height, landscape as width, and square
		 * images use the long side for both. The cast requires the view's parent to be a
		 * LinearLayout.
		 */
		public class bitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>{
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				
				if(bitmap != null){
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
					int DMheight = 0;
					int DMwidth = 0;
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					if (metrics.densityDpi <= 240) {
						DMheight = 130;
						DMwidth = 90;
					} else if (metrics.densityDpi > 240){
						DMheight = 180;
						DMwidth = 130;
					}

					int heightPx = DensityUtil.dip2px(getApplicationContext(),
							DMheight);
					int widthPx = DensityUtil.dip2px(getApplicationContext(),
							DMwidth);

					if (bitmap.getHeight() > bitmap.getWidth()) {
						layoutParams.height = heightPx;
						layoutParams.width = widthPx;
					} else if (bitmap.getHeight() < bitmap.getWidth()) {
						layoutParams.width = heightPx;
						layoutParams.height = widthPx;
					} else if (bitmap.getHeight() == bitmap.getWidth()) {
						layoutParams.width = heightPx;
						layoutParams.height = heightPx;
					}

					container.setLayoutParams(layoutParams);
					container.setImageBitmap(bitmap);
				}
				
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		}
		
		/**
		 * Opens the full-screen pager on the given URLs, starting at the first.
		 */
		class imgOnClickListener implements View.OnClickListener{
			ArrayList<String> photoslist = new ArrayList<String>();
			 public imgOnClickListener(ArrayList<String> photoslist){
				 this.photoslist = photoslist;
			}
			@Override
			public void onClick(View v) {
				ImagePagerActivity.show(HelpDetailsActivity.this,
						utils.getChatBitmapUtils(HelpDetailsActivity.this),
						2,photoslist,0);
			}
		}
		
	 /**
	  * 求助内容
	  * @Title: setData
	  * @return void
	  */
	private void setData(Helps mHelp) {
		imageLoader.displayImage(mHelps.userpic, mUserPic, ImageLoaderUtils
				.buildDisplayOptions(R.drawable.img_default));
		mUserName.setText(mHelps.nickname);
		if(!TextUtils.isEmpty(mHelps.birth)){
			Resources resources = getApplicationContext().getResources();
			// Labels starting with "宝宝", other than "宝宝今天出生", get the baby icon; all others get
			// the gestation icon. Both branches drop the first two characters, so the label must
			// be at least two characters long. Example: "宝宝3个月" shows "3个月".
			if(!mHelps.birth.equals("宝宝今天出生")&& mHelps.birth.startsWith("宝宝")){
				Drawable drawable= resources.getDrawable(R.drawable.baby_sign);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				mBirth.setCompoundDrawables(drawable, null, null, null);
				mBirth.setBackgroundResource(R.drawable.gestation_bg);
				mBirth.setText(mHelps.birth.substring(2,mHelps.birth.length()));
			}else{
				Drawable drawable= resources.getDrawable(R.drawable.gestaion_sign);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				mBirth.setCompoundDrawables(drawable, null, null, null);
				mBirth.setBackgroundResource(R.drawable.baby_circlebg);
				mBirth.setText(mHelps.birth.substring(2,mHelps.birth.length()));
			}
			
		}
		// A null question leaves the content view unchanged.
		if(mHelps.question != null)
			mContent.setText(mHelps.question);
		mTime.setText(mHelps.createTime);
	}
	
	/**
	 * Read from the "isnew" intent extra in initData and checked after the question loads.
	 */
	boolean isnew = false;
	// 评论所需的参数
		private HashMap<String, Object> hashMap = new HashMap<String, Object>();
		/**
		 * Clears hashMap and stores the user and question id; toId and toNickname are added only
		 * for a reply. The target persists until setinfosub is called again, so several sends in a
		 * row reply to the same person.
		 */
		final void setinfosub(Integer diaryid, String miyaid, String toid,
				String toname) {

			hashMap.clear();
			hashMap.put("miyaid", miyaid);
			hashMap.put("id", diaryid);
			if (toid != null) {
				hashMap.put("toId", toid);
				hashMap.put("toNickname", toname);
			}
		}

		/**
		 * Posts type "help" and the question id as a string, plus lastId when loading past a given
		 * comment.
		 */
		private  void getmorecomment(int diaryid, String id, final boolean ispull) {
			String url = ServerConfig.BASE_URL + "front/diary/morecomments.htm";
			HttpUtil.loadRemote(url,
					new HttpUtil.RequestCallback(getApplicationContext(), false) {

						@Override
						protected boolean processResult(String result)
								throws Exception {
									LogUtil.log("result========",result);
									todoMorecomment(result);
									return false;
						}

						@Override
						protected void processFailed(boolean ismobile) {
							// Unlike the other requests, this one toasts without checking
							// ismobile.
							toastNoNet();
						}

						@Override
						protected void initParams(Map<String, Object> params) {
							params.put("miyaid", miyaid);
							if (id != null) {
								params.put("lastId", id);
							}
							params.put("type", "help");
							params.put("id", String.valueOf(diaryid));
							Log.i("----->查看更多", url + params.toString());
						}
					}, true);
		}

		// 评论加载更多处理
		final void todoMorecomment(String result) {

			try {
				tempList = (ArrayList<MamaQuanComment>) JsonMapper.listFromJson(
						result, MamaQuanComment.class);
				if (pullfalg == 0) {
					if (tempList != null && tempList.size() > 0) {
						mCommentList.clear();
						mCommentList.addAll(tempList);
						mMumCommentAdapter.notifyDataSetChanged();
					}
				} else {
					JsonMapper.mergeInto(mCommentList, tempList, "id", false);
					mMumCommentAdapter.notifyDataSetChanged();
					mPullToRefreshView.onFooterRefreshComplete();
				}
				// A null page, an empty page or any page under 10 removes the footer row.
				if (tempList == null || tempList.size() < 10) {
					listView.removeFooterView(footview);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		@OnClick(R.id.back_textview_id)
		public void backMain(View v) {
			back(null);
		}
		
		@Override
		protected void onDestroy() {
			// Views are uninjected before the activity is torn down.
			ViewInjector.uninject(this);
			super.onDestroy();
		}
		
		/**
		 * 设置表情软键盘的监听
		 * addTextChanged
		 * @return void
		 */
		private void addTextChanged() {
			mamaquancomment_editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
						emojilayout.setVisibility(View.GONE);
					}
				}
			});
			loader.addEmojiWatcher(mamaquancomment_editText,
					new FaceWatcherImpl(), true);
		}

		@Override
		public void onFooterRefresh(PullToRefreshView1 view) {
			mPullToRefreshView.onFooterRefreshComplete();
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView1 view) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more once scrolling stops at the bottom. Example: with 10 comments, header and
			// footer, seeing rows 0 to 11 gives 0+12-2 = 10, which is compared with the adapter
			// count.
			if (mMumCommentAdapter!=null&&(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==mMumCommentAdapter.getCount())) {
				if ( mCommentList.size() > 0) {
					// Merge mode, with the id of the last loaded comment as lastId; mHelps is set,
					// because the adapter exists only after setAllDataView.
					pullfalg = 1;
					getmorecomment(mHelps.diaryid,String.valueOf(mCommentList
							.get(mCommentList.size() - 1).id), true);
				}else {
					mPullToRefreshView.onFooterRefreshComplete();	
				}
			} 
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			HelpDetailsActivity.this.firstVisibleItem = firstVisibleItem;
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
			
			
		}
		
		/**
		 * Empty text makes the send button grey and unclickable, and 1 to 999 characters enable
		 * it. Only lengths of 1000 or more reach the last branch, which shows a too-long toast and
		 * leaves the button as it was.
		 */
		private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {

			@Override
			public void afterTextChanged(String text) {
				int count = text.length();
				if (text.length() == 0) {
					sendcomment.setBackgroundResource(R.drawable.fasong_no);
					sendcomment.setClickable(false);

				} else if (count > 0 && count < 1000) {
					sendcomment.setClickable(true);
					sendcomment.setBackgroundResource(R.drawable.fasong);

				} else if (count >= 40) {
					Toast.makeText(getApplicationContext(), "对不起，您输入的内容过长",
							Toast.LENGTH_LONG).show();
				}

			}
		}
		
		@OnClick(R.id.mama_emoji_id)
		private void onShowEmoj(View v){
			
			initEmojiView();
			
			if (emojilayout.getVisibility() == View.GONE) {
				emojilayout.setVisibility(View.VISIBLE);
			} else {
				emojilayout.setVisibility(View.GONE);
			}
			setInputMethod(false);
		}
		
		/**
		 * 初始化软键盘所有的view
		 * initEmojiView
		 * @return void
		 */
		public void initEmojiView(){
			emojiviewpager = (ViewPager) findViewById(R.id.mama_emojiviewpager);
			viewlist = new ArrayList<View>();
			int density = ((ApplicationUtil)getApplicationContext()).density;
			for (int i = 0; i < density; i++) {
				GridView view = new GridView(this);
				EmojiGridAdapter mEmojiGridAdapter = new EmojiGridAdapter(getApplicationContext(), loader, i,
						(ApplicationUtil) getApplicationContext());
				view.setAdapter(mEmojiGridAdapter);
				view.setPadding(25, 25, 25, 0);
				view.setTag(i);
				view.setNumColumns(8);
				view.setVerticalSpacing(25);
				view.setOnItemClickListener(new EmojiGridClickListener(loader, i,
						(ApplicationUtil) getApplicationContext(), mamaquancomment_editText));
				viewlist.add(view);
			}
			pageradapter = new EmojiPagerAdapter(viewlist);
			emojiviewpager.setAdapter(pageradapter);
		}
		
		/**
		 * 显示或者隐藏表情软键盘
		 * @param show
		 */
		public void setInputMethod(boolean show) {
			InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			if(show&&!inputmanager.isActive()){
				//显示软键盘
				inputmanager.showSoftInput(mamaquancomment_editText, InputMethodManager.SHOW_FORCED);
			}else if(!show&&inputmanager.isActive()){
				//隐藏软键盘
				inputmanager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
			}
		}
		
		/**
		 * 点击发送按钮，发送评论
		 * @Title: onSendComment
		 * @param v
		 * @return void
		 */
		@OnClick(R.id.mama_sendcomment)
		private void onSendComment(View v) {
			if (mynickname.indexOf("游客") >= 0) {
				ToastUtil.show(this, HelpDetailsActivity.class
						.getName(), "游客不能评论哦~");
			} else {
				sendcomment.setEnabled(false);
				hashMap.put("content", mamaquancomment_editText.getText().toString().trim());
				sendComment(hashMap);
				emojilayout.setVisibility(View.GONE);
				mamaquancomment_editText.setText("");
				inputManager.hideSoftInputFromWindow(
						mamaquancomment_editText.getWindowToken(), 0);
			}
			
		}
		
		/****
		 * 添加回复
		 * @Title: sendComment
		 * @return void
		 */
		public void sendComment(final HashMap<String, Object> map) {
			final String FriendCommenURL = ServerConfig.BASE_URL+ "front/diary/comment.htm";
			HttpUtil.loadRemote(FriendCommenURL, new HttpUtil.RequestCallback(this, false) {

				@Override
				protected boolean processResult(String result) throws Exception {
					 // The button is re-enabled first, so later parse errors do not leave it
					 // disabled.
					 sendcomment.setEnabled(true);
					Log.i("回复---返回-->", result);
					 ResponseStatus mresponseStatus = JsonMapper.fromJsonString(result, ResponseStatus.class);
					 if(mresponseStatus!=null) {
						 // Status 0 or 2 shows the reason. Any other status is parsed as the new
						 // comment's id, and a non-numeric status throws here.
						 switch (Integer.valueOf(mresponseStatus.getStatus())) {
							case 0:
							case 2:
								Toast.makeText(getApplicationContext(), mresponseStatus.getReason(), Toast.LENGTH_SHORT).show();
								break;
							default:
								MamaQuanComment mamacomment = new MamaQuanComment();
								mamacomment.miyaid = miyaid;
								mamacomment.nickname = mynickname;

								if (map.get("toId")!= null) {
									mamacomment.toId = (String) map.get("toId");
									mamacomment.toNickname = (String) map.get("toNickname");
								}

								mamacomment.content = (String) map.get("content");
								mamacomment.id =  Integer.valueOf(mresponseStatus.getStatus());
								mamacomment.pic = ((ApplicationUtil) getApplication())
										.getConfig().getPic();
								mamacomment.publishTime = "刚刚";
								// The comment is appended locally only when the last loaded page
								// held fewer than 10 items; otherwise the list is left as it is.
								if (tempList!=null && tempList.size() < 10) {
									mCommentList.add(mamacomment);
									mMumCommentAdapter.notifyDataSetChanged();
								}
								
								break;
							}
					 }
					return true;
				}

				@Override
				protected void processFailed(boolean ismobile) {
					sendcomment.setEnabled(true);
					if (ismobile) {
						toastNoNet();
					} else {
						Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				protected void initParams(Map<String, Object> params) {
					params.put("type", 2);
					params.putAll(map);
					Log.i("回复--url--->", FriendCommenURL + params.toString());
				}
			}, false);
		}
}
