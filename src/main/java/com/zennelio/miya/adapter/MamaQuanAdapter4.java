/*
 * Renders mum-circle search results as list rows and handles each row's taps. bindView fills a
 * recycled row from one MamaQuanDetail: author, birth badge, content, praise line, inline
 * comments, photos and group card. Listeners created during binding open profiles, start replies,
 * send praise requests and show popup menus for collect, delete, report, forward and copy. Network
 * calls pass this adapter to task objects. Methods such as handlePraiseResponse and appendComment
 * change the details entries in place and call notifyDataSetChanged to rebind. praiseViews,
 * detailMenu and commentMenu are shared state across rows.
 */
package com.zennelio.miya.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mama.LinkMovementClickMethod;
import com.zennelio.miya.activity.mama.MamaClickableSpan;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mama.SearchMumCircleResultActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.adapter.MamaQuanAdapter.ViewHolder;
import com.zennelio.miya.bean.ArgueComment;
import com.zennelio.miya.bean.ArgueUser;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.myview.CommentPopupMenu;
import com.zennelio.miya.myview.DeleteTypeDialog;
import com.zennelio.miya.myview.DetailPopupMenu;
import com.zennelio.miya.myview.MenuPopup2;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ClipboardSupport;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.emoji.EmojiMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索:妈妈圈适配器
 */
public final class MamaQuanAdapter4 extends SafeViewAdapter {

	/**
	 * Held by reference from the constructor, so in-place edits to praises, comments and counts
	 * made here are also seen by whoever owns the list.
	 */
	List<MamaQuanDetail> details;

	LayoutInflater inflater;
	Context context;
	SearchMumCircleResultActivity activity;
	/**
	 * Keyed by row position. ItemClickListener puts an entry before sending a praise request and
	 * sends nothing while an entry exists for that position.
	 */
	HashMap<Integer, TextView> praiseViews = new HashMap<Integer, TextView>();
	long lastClickTime = 0;

	MenuPopup2 listPopup;
	private Drawable praiseIcon;
	/**
	 * Null until the first comment long-press, which replaces it with a new popup; copyText and
	 * CommentMenuCallback check for null before hiding it.
	 */
	CommentPopupMenu commentMenu;
	/**
	 * Created lazily by MoreClickListener on the first "more" tap and then shared by every row.
	 */
	DetailPopupMenu detailMenu;

	private Report report;
	private ImageLoader imageLoader;

	public MamaQuanAdapter4(SearchMumCircleResultActivity activity,
			Context context, List<MamaQuanDetail> details) {
		this.context = context;
		this.activity = activity;
		this.details = details;
		inflater = LayoutInflater.from(context);

		// Reads activity.listView, so the activity must have its list view set up before this
		// adapter is constructed.
		listPopup = new MenuPopup2(this.activity.listView,
				new ListMenuCallback(), activity);
		report = new Report(this.context, activity);
		// The cast requires the running Application to be an ApplicationUtil; rows share its
		// single image loader.
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows empty instead of failing.
		return details != null ? details.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return details != null ? details.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 创建一个holder存放控件的View,减轻findViewById负担
	 * 
	 * @param view
	 * @return
	 */
	@Override
	protected Object createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		// Reuses MamaQuanAdapter's holder and lookup, so mamaquan_item must contain every view
		// that bindViews expects.
		MamaQuanAdapter.bindViews(holder, view);
		return holder;
	}

	@Override
	protected View createView(ViewGroup parent) {
		// attachToRoot is false because the list adds the row itself; the parent is passed only so
		// layout params resolve.
		return inflater.inflate(R.layout.mamaquan_item, parent, false);
	}

	/**
	 * Rows are recycled, so every view that one post may change is set or reset again here. The
	 * order is header, content, praise and comment area, media, menu, grade, then the group card.
	 */
	@Override
	protected void bindView(Object holderObj, int position) {
		MamaQuanDetail detail = details.get(position);
		ViewHolder holder = (ViewHolder) holderObj;

		StringBuffer sb = new StringBuffer();
		// For a repost (ref set), the referenced author is prefixed to the content, e.g. ref "Ann"
		// and content "hi" give "Ann: hi".
		if (detail.ref == null) {
			holder.refIdView.setVisibility(View.GONE);
		} else {
			holder.refIdView.setVisibility(View.VISIBLE);
			sb.append(detail.ref.nickname).append(": ");
		}
		holder.usernameView.setText(detail.nickname);
		// Clears the badge text, icon and background first so a recycled row shows nothing when
		// this post has no birth text.
		holder.birthView.setText("");
		holder.birthView.setCompoundDrawables(null, null, null, null);
		holder.birthView.setBackgroundResource(0);
		if (!TextUtils.isEmpty(detail.birth)) {
			Resources r = context.getResources();
			Drawable gestationIcon = null;
			// Only text starting with "宝宝", other than exactly "宝宝今天出生", takes the
			// baby_sign/gestation_bg branch; everything else takes gestaion_sign/baby_circlebg.
			// Both branches drop the first two characters, e.g. "宝宝3个月" shows "3个月".
			if (detail.birth.equals("宝宝今天出生") || !detail.birth.startsWith("宝宝")) {
				gestationIcon = r.getDrawable(R.drawable.gestaion_sign);
				// setCompoundDrawables draws nothing for a drawable with empty bounds, so bounds
				// are set to its minimum size first.
				gestationIcon.setBounds(0, 0, gestationIcon.getMinimumWidth(),
						gestationIcon.getMinimumHeight()); // 设置边界
				holder.birthView.setCompoundDrawables(gestationIcon, null, null,
						null); // 画在左边

				holder.birthView.setBackgroundResource(R.drawable.baby_circlebg);
				holder.birthView.setText(detail.birth.substring(2, detail.birth
						.length()));
			} else {
				gestationIcon = r.getDrawable(R.drawable.baby_sign);
				gestationIcon.setBounds(0, 0, gestationIcon.getMinimumWidth(),
						gestationIcon.getMinimumHeight()); // 设置边界
				holder.birthView.setCompoundDrawables(gestationIcon, null, null,
						null); // 画在左边

				holder.birthView.setBackgroundResource(R.drawable.gestation_bg);
				holder.birthView.setText(detail.birth.substring(2, detail.birth
						.length()));
			}

		}

		sb.append(detail.content);

		DensityUtil.showContent((ApplicationUtil) activity.getApplication(),
				activity.loader, holder.commentContentView, sb.toString(),
				activity, detail, position, "search");

		holder.publishTimeView.setText(detail.publishTime);
		holder.praiseCountView.setText("" + detail.praiseNumber);
		// The praised flag picks the icon, filled state_p when the current user has praised and
		// state_praise otherwise.
		if (detail.praised) {
			praiseIcon = activity.getResources()
					.getDrawable(R.drawable.state_p);
			praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(),
					praiseIcon.getMinimumHeight()); // 设置边界
			holder.praiseCountView.setCompoundDrawables(praiseIcon, null, null,
					null); // 画在左边
		} else {
			praiseIcon = activity.getResources().getDrawable(
					R.drawable.state_praise);
			praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(),
					praiseIcon.getMinimumHeight()); // 设置边界
			holder.praiseCountView.setCompoundDrawables(praiseIcon, null, null,
					null); // 画在左边
		}
		// ItemClickListener reads this tag back as the key into praiseViews.
		holder.praiseCountView.setTag(position);
		holder.praiseCountView.setOnClickListener(new ItemClickListener(
				position, holder.praiseCountView));
		holder.praiseCountView.setText("" + detail.praiseNumber);
		holder.commentCountView.setText("" + detail.commentNumber);
		holder.commentCountView.setOnClickListener(new ItemClickListener(
				position, holder.praiseCountView));
		// Sub-views added for the previous post are removed. fillComments re-adds and re-shows
		// them only when comments exist.
		holder.commentContainer.removeAllViews();
		holder.commentContainer.setVisibility(View.GONE);
		// The separator shows when there are praises, comments or both.
		if ((detail.praises != null && detail.praises.length > 0)
				|| (detail.comments != null && detail.comments.length > 0)) {
			holder.separatorView.setVisibility(View.VISIBLE);
		} else {
			holder.separatorView.setVisibility(View.GONE);
		}
		fillPraises(detail, holder);
		fillComments(holder, detail, position);

		// 加载头像
		imageLoader.displayImage(detail.userpic, holder.userPicView,
				ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,
						false, false));
		holder.userPicView.setOnClickListener(new ItemClickListener(position,
				holder.praiseCountView));

		if (!TextUtils.isEmpty(detail.title)) {
			holder.titleView.setText(detail.title);
		} else {
			holder.titleView.setText("");
		}

		// Without video and photos the whole media area is hidden. Otherwise the photos string is
		// read as comma-separated URLs.
		if (TextUtils.isEmpty(detail.viedos) && TextUtils.isEmpty(detail.photos)) {
			// 隐藏布局和视频的视图,
			holder.photoLayout.setVisibility(View.GONE);
			holder.photoView.setVisibility(View.GONE);
			holder.videoImageView.setVisibility(View.GONE);
			holder.photoGridView.setVisibility(View.GONE);
		} else {
			// 显示视频的小图标
			if (!TextUtils.isEmpty(detail.viedos)) {
				holder.videoImageView.setVisibility(View.VISIBLE);
			}

			GridView photoGridView = holder.photoGridView;
			ImageView imageView = holder.photoView;
			String pics = detail.photos;
			RelativeLayout pictureLayout = holder.photoLayout;
			// Any exception in photo layout is caught so the rest of bindView still runs,
			// including the more button, content listener and group card.
			try {
				String[] subPics = pics.split(",");
				// More than one URL goes to a grid adapter, and the single-image view and its
				// frame are hidden.
				if (subPics.length > 1) {
					photoGridView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					pictureLayout.setVisibility(View.GONE);
					ImageGridAdapter picsAdapter = new ImageGridAdapter(
							activity, context, subPics, activity.utils, 3);
					photoGridView.setAdapter(picsAdapter);
				} else if (subPics.length == 1) {
					// 按屏幕宽度计算单张图片的尺寸
					int screenWidth = context.getResources()
							.getDisplayMetrics().widthPixels;
					// Screen width in dp, halved, plus 50 dp gives the side of a square image,
					// e.g. 1080 px at density 3.0 gives 360 dp, then 180 + 50 = 230 dp, which
					// DensityUtil.dip2px turns back to pixels.
					int wight = (int) (screenWidth
							/ DensityUtil.getDensity(context) + 0.5f);

					int width = (wight / 2) + 50;
					int heigh = DensityUtil.dip2px(context,
							width);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					// Width and height take the same value, so the single photo is a
					// center-cropped square.
					layoutParams.width = heigh;
					layoutParams.height = heigh;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(layoutParams);
					imageView.setVisibility(View.VISIBLE);
					pictureLayout.setVisibility(View.VISIBLE);
					photoGridView.setVisibility(View.GONE);
					// The tag gets the URL with "_b" before the last dot, e.g. "p/x.jpg" becomes
					// "p/x_b.jpg". The view itself displays the unmodified URL.
					int pos=subPics[0].lastIndexOf('.');
					String subStr=subPics[0].substring(0,pos)+"_b"+subPics[0].substring(pos);
					imageView.setTag(subStr);
					activity.utils.getChatBitmapUtils(activity).display(
							imageView,
							subPics[0]);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 按钮:更多的点击事件
		holder.reportButton.setOnClickListener(new MoreClickListener(detail,
				position));
		// The position tag and a new click listener are set on every bind because the recycled
		// text view may have belonged to another row.
		holder.commentContentView.contentText.setTag(position);
		holder.commentContentView.contentText
				.setOnClickListener(new MamaQuanClickListener(this, detail,
						position));

		// Registers the content text with the long-press copy popup, whose items come from
		// ListMenuCallback.getMenus.
		listPopup.addListener(holder.commentContentView.contentText);
		// The grade badge shows titles.chat and is hidden when the post has no titles.
		if (detail.titles != null) {
			holder.gradeView.setVisibility(View.VISIBLE);
			holder.gradeView.setText("" + detail.titles.chat);
		} else {
			holder.gradeView.setVisibility(View.GONE);
		}

		// 群组相关

		if (detail.createGroup != null) {
			// Group card for a post that created a group: picture, name and a click that opens the
			// group.
			holder.groupLayout.setVisibility(View.VISIBLE);
			GroupUsers group = detail.createGroup;
			imageLoader.displayImage(group.getPic(),
					holder.groupImageView,
					ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
			holder.groupNameView.setText(group.getGroupname());
			holder.groupLayout.setOnClickListener(new GroupClickListener(detail));
			// The early return skips the hide below, which runs only for posts with no
			// createGroup.
			return;
		}
		holder.groupLayout.setVisibility(View.GONE);
	}

	/**
	 * 绘制赞我的人：富文本信息
	 * 
	 * @param detail
	 * @param holder
	 */
	private void fillPraises(MamaQuanDetail detail, ViewHolder holder) {
		String full;
		if (detail.praises != null && detail.praises.length > 0) {
			holder.praiseLayout.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			int length = new Integer(detail.praises.length);
			// len is the index of the last name shown, so no comma follows it: 1 praiser gives 0,
			// 2 or more give 1.
			int len = length > 2 ? 1 : length - 1;
			for (int i = 0; i < length && i < 2; i++) {
				sb.append(detail.praises[i].nickname);
				if (i != len) {
					sb.append(", ");
				}
			}
			// The count shown is praiseNumber, not the array size, e.g. praisers A, B, C with
			// praiseNumber 5 read "A, B 等5人觉得很赞".
			sb.append(" 等" + detail.praiseNumber + "人觉得很赞");
			full = sb.toString();
			SpannableString spannableString = new SpannableString(full);
			int textColor = context.getResources().getColor(R.color.light_gray4);
			// sb2 rebuilds the same prefix so each span runs from 0 to the end of the current
			// name. For A and B the spans cover "A, " and "A, B".
			for (int i = 0; i < length && i < 2; i++) {
				sb2.append(detail.praises[i].nickname);
				if (i != len) {
					sb2.append(", ");
				}

				spannableString.setSpan(new MamaClickableSpan(activity,
						detail.praises[i].miyaid, detail.praises[i].nickname,
						activity.miyaid, MamaQuanHomeActivity.class.getName(),
						textColor, 0), 0, sb2.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Without a link movement method the TextView does not pass taps to its
			// ClickableSpans.
			holder.favourUsersView.setMovementMethod(LinkMovementClickMethod
					.getInstance());
			holder.favourUsersView.setText(spannableString);
			holder.praiseCountView.setText("" + detail.praiseNumber);
		} else {
			holder.praiseLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 绘制评论信息
	 * 
	 * @param holder
	 * @param detail
	 * @param position
	 */
	private void fillComments(ViewHolder holder, MamaQuanDetail detail,
			int position) {
		View subView;
		TextView nameView;
		MamaQuanComment comment;
		boolean reply = false;

		int textColor = context.getResources().getColor(R.color.light_gray4);
		if (detail.comments != null && detail.comments.length > 0) {
			holder.commentContainer.setVisibility(View.VISIBLE);
			// Each comment gets its own inflated argue_sub_comment view, added to the container in
			// array order.
			for (int i = 0, len = detail.comments.length; i < len; i++) {
				subView = inflater.inflate(R.layout.argue_sub_comment, null);
				nameView = (TextView) subView.findViewById(R.id.sub_name);
				String commentStr = null;
				commentStr = detail.comments[i].nickname;

				String content = "";
				// A reply is shown as "nick 回复 toNick: content" only when toNickname is set and
				// differs from nickname; otherwise it is "nick: content".
				if (detail.comments[i].toNickname != null
						&& !detail.comments[i].toNickname
								.equals(detail.comments[i].nickname)) {
					reply = true;
					commentStr += " 回复 " + detail.comments[i].toNickname + ": ";
				} else {
					reply = false;
					commentStr += ": ";
				}
				if (detail.comments[i].content != null) {
					// Emoji codes in the body are mapped before the string is built, and a null
					// body becomes empty text.
					content = EmojiMapper.replaceEmojis(detail.comments[i].content);
				}
				commentStr += content;

				comment = detail.comments[i];
				SpannableString spannable = DensityUtil.buildSpannable(
						(ApplicationUtil) activity.getApplication(),
						activity.loader, commentStr);

				// Span offsets assume the fixed separators above: " 回复 " is 4 characters and ": "
				// is 2.
				int idIndex = detail.comments[i].nickname.length();
				int nickIndex = detail.comments[i].toNickname == null ? 0
						: detail.comments[i].toNickname.length();

				textColor = context.getResources().getColor(R.color.light_gray4);
				spannable.setSpan(new MamaClickableSpan(activity,
						detail.comments[i].miyaid, detail.comments[i].nickname,
						activity.miyaid, MamaQuanHomeActivity.class.getName(),
						textColor, 0), 0, idIndex,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Trace for "Ann 回复 Bo: hi": idIndex 3 and nickIndex 2 give the name span [0,3)
				// "Ann", the target span [7,10) "Bo:" and the ReplySpan [10,13) " hi".
				if (reply) {
					spannable.setSpan(
							new MamaClickableSpan(activity,
									detail.comments[i].toId,
									detail.comments[i].toNickname,
									activity.miyaid,
									MamaQuanHomeActivity.class.getName(),
									textColor, 0), (idIndex + 4),
							idIndex + nickIndex + 5,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ReplySpan(position, detail.id,
							comment), idIndex + nickIndex + 5,
							commentStr.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					// Trace for "Ann: hi": the ReplySpan starts at 3 + 2 = 5 and covers "hi", so
					// tapping the body starts a reply to Ann.
					spannable.setSpan(new ReplySpan(position, detail.id,
							comment), idIndex + 2, commentStr.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				nameView.setTextColor(textColor);
				nameView.setText(spannable);
				nameView.setMovementMethod(LinkMovementClickMethod
						.getInstance());
				nameView.setTag(position);
				// The long-press receives the post author's id so the menu can offer delete to the
				// post's creator as well as the comment's author.
				nameView.setOnLongClickListener(new CommentLongClickListener(
						detail.comments[i], position, detail.miyaid));
				holder.commentContainer.addView(subView);
			}

			// 显示更多图标
			if (detail.comments.length < detail.commentNumber) {
				// When fewer comments are loaded than commentNumber, a final line shows the total,
				// e.g. 2 of 7 shows "查看更多评论(7)". No listener is set on it here.
				subView = inflater.inflate(R.layout.argue_sub_comment, null);
				nameView = (TextView) subView.findViewById(R.id.sub_name);
				nameView.setText("查看更多评论(" + detail.commentNumber + ")");
				holder.commentContainer.addView(subView);
			}
		}
	}

	/**
	 * The request goes out through HttpUtil.loadRemote with a LikeTask2 that carries this adapter,
	 * the row position, the tapped view and the post id. handlePraiseResponse is this adapter's
	 * method for applying a praise result.
	 */
	public void praiseDiary(String detailId, int position, TextView praiseView) {
		String url = ServerConfig.BASE_URL + "front/diary/praise.htm";
		HttpUtil.loadRemote(url, new LikeTask2(this, context, position,
				praiseView, detailId, url), false);
	}

	/**
	 * Status "1" adds the current user as a praiser, "2" removes them, "0" shows the server's
	 * reason, and any other status changes nothing.
	 */
	void handlePraiseResponse(String result, int position) {
		MamaQuanDetail detail = details.get(position);
		ArgueUser myself = new ArgueUser();
		myself.miyaid = activity.miyaid;
		myself.nickname = activity.mynickname;
		ArgueUser[] users = detail.praises;

		ResponseStatus status = JsonMapper.fromJsonString(result,
				ResponseStatus.class);
		// Example: praises [A] with count 1 become [A, me] with count 2, and the row is rebound
		// with the filled icon.
		if ("1".equals(status.getStatus())) {
			ArgueUser[] newPraises = new ArgueUser[users.length + 1];
			details.get(position).praiseNumber++;
			int lastIndex = 0;
			for (; lastIndex < users.length; lastIndex++) {
				newPraises[lastIndex] = users[lastIndex];
			}
			newPraises[lastIndex] = myself;
			details.get(position).praises = newPraises;
			details.get(position).praised = true;

			notifyDataSetChanged();
		} else if ("2".equals(status.getStatus())) {
			// The count is not lowered below zero. Every praiser whose miyaid matches the current
			// user is then dropped.
			if (details.get(position).praiseNumber > 0) {
				details.get(position).praiseNumber--;
			}
			List<ArgueUser> praiseList = new ArrayList<ArgueUser>();
			ArgueUser praise;
			for (int i = 0; i < users.length; i++) {
				praise = users[i];
				if (!praise.miyaid.equals(activity.miyaid)) {
					praiseList.add(users[i]);
				}
			}

			ArgueUser[] newPraises = new ArgueUser[praiseList.size()];
			for (int i = 0, len = praiseList.size(); i < len; i++) {
				newPraises[i] = praiseList.get(i);
			}
			details.get(position).praises = newPraises;
			details.get(position).praised = false;
			notifyDataSetChanged();
		} else if ("0".equals(status.getStatus())) {
			// Only the reason toast is shown. Row data stays unchanged for this status.
			Toast.makeText(context, status.getReason(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * playTimeSpace is passed through unchanged to DeleteCommentTask2; callers here pass 0.
	 */
	public void deleteComment(MamaQuanComment comment, int pos,
			int playTimeSpace) {
		String url = ServerConfig.BASE_URL + "front/diary/deletecomm.htm";
		HttpUtil.loadRemote(url, new DeleteCommentTask2(this, context, pos,
				comment, playTimeSpace, url), false);
	}

	/**
	 * 回复或评论列表成功之后，加入新的list
	 * 
	 * @param map
	 * @param detail
	 * @param id
	 */
	public void appendComment(HashMap<String, Object> map,
			MamaQuanDetail detail, Integer id) {
		// 评论少于两条或已全部显示时才追加到列表
		if (detail.comments.length < 2
				|| detail.commentNumber <= detail.comments.length) {
			// A comment is added to the visible array only when fewer than two are shown or all
			// are already shown, e.g. 1 of 1 becomes 2 of 2. With 2 of 5 shown nothing is appended
			// and only the count rises.
			MamaQuanComment comment = new MamaQuanComment();
			comment.miyaid = activity.miyaid;
			comment.nickname = activity.mynickname;
			if (map.get("toId") != null) {
				comment.toId = (String) map.get("toId");
				comment.toNickname = (String) map.get("toNickname");
			}
			comment.content = (String) map.get("content");
			comment.id = id;
			Log.i("--刷新-评论---id->", "***********" + comment.id);
			MamaQuanComment[] comments = new MamaQuanComment[detail.comments.length + 1];

			for (int i = 0, len = detail.comments.length; i < len; i++) {
				comments[i] = detail.comments[i];
			}
			comments[detail.comments.length] = comment;
			detail.comments = comments;
		}
		// The total rises in both cases, so the "查看更多评论" line shows the new number after
		// notifyDataSetChanged.
		detail.commentNumber++;
		notifyDataSetChanged();
	}

	/**
	 * 显示删除动态的确认对话框
	 */
	void showDeleteDialog(MamaQuanDetail detail) {
		// Confirmation before deleting the user's own post. DeleteDynamicDialog2 gets this adapter
		// so it can act on it after the user answers.
		BaseDialog deleteDialog = new DeleteDynamicDialog2(this, activity,
				detail);
		deleteDialog.setTitle("消息提示");
		deleteDialog.setContent("确定要删除这条动态吗？");
		deleteDialog.showDialog();// 显示删除对话框
	}

	/**
	 * Sends the delete request for one post; DeleteDynamicTask receives the post and its row
	 * position.
	 */
	void deleteDiary(MamaQuanDetail detail, int position) {
		String url = ServerConfig.BASE_URL + "front/diary/delete.htm";
		HttpUtil.loadRemote(url, new DeleteDynamicTask(this, context, detail,
				position, url), false);
	}

	/**
	 * 显示删除原因类型框:1为动态,2为评论
	 */
	void showDeleteReasonDialog(MamaQuanDetail detail, int type,
			MamaQuanComment comment, int pos) {
		// Callers pass detail with type 1 for a post, and comment with pos for type 2, leaving the
		// other one null.
		DeleteTypeDialog reasonDialog = new DeleteReasonDialog2(this,
				activity, type, detail, comment, pos);
		// getDeleteType is called before showDialog, and the order is kept as is.
		reasonDialog.getDeleteType();
		reasonDialog.showDialog();
	}

	/**
	 * Collects (favourites) a post by id through CollectTask2.
	 */
	void collectDiary(Integer id) {
		String url = ServerConfig.BASE_URL + "front/diary/favorite.htm";
		HttpUtil.loadRemote(url, new CollectTask2(this, context, id, url),
				false);
	}

	/**
	 * Uses the android.content ClipboardManager setText, which copies plain text.
	 */
	void copyText(String content) {
		ClipboardManager cmb = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
		// Hides the post popup, and the comment popup when one exists, after copying.
		listPopup.hidden();
		if (commentMenu != null) {
			commentMenu.hidden();
		}
	}

	/**
	 * Handles choices from the shared detail popup: 0 collect, 1 delete or report, 2 forward, 3
	 * report.
	 */
	final class DetailMenuCallback implements
			DetailPopupMenu.DetailMenuListener {

		@Override
		public void onMenuClick(int menuType, int pos, MamaQuanDetail detail) {
			switch (menuType) {
			case 0:
				// 点击收藏
				StatService.onEvent(context, "MAMA_COLLECT", "妈妈圈收藏", 1);
				collectDiary(detail.id);
				detailMenu.hidden();
				break;
			case 1:
				// 点击删除/举报
				if (detail.miyaid.equals(activity.miyaid)) {
					// The user's own post gets the plain delete confirmation.
					showDeleteDialog(detail);
				} else {
					// A user with isDeleteDiary set deletes someone else's post through the reason
					// dialog; otherwise the post is reported.
					if (activity.isDeleteDiary) {
						showDeleteReasonDialog(detail, 1, null, 0); // 显示删除动态类型框
					} else if (!detail.miyaid.equals(activity.miyaid)) {
						// Reports the post author with target id detail.id and last argument 0,
						// where comment reports pass 1.
						report.reportUser(activity.miyaid,
								3, detail.miyaid,
								null, null, detail.id,
								0);
					}
				}
				// 隐藏菜单
				detailMenu.hidden();
				break;
			case 2:
				// 点击转发
				if (activity.mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(activity, MamaQuanHomeActivity.class
							.getName(), "游客不能转发哦~");
				} else {
					// Forwarding first loads the full post. This branch leaves the menu open,
					// unlike the other cases.
					StatService.onEvent(context, "MAMA_SEND_SHARE", "妈妈圈转发", 1);
					TCAgent.onEvent(context, "MAMA_SEND_SHARE", "妈妈圈转发");
					loadDetail(String.valueOf(detail.id), detail);
				}
				break;
			case 3:
				// 点击举报
				if (!detail.miyaid.equals(activity.miyaid)) {
					// Reporting is skipped for the user's own post, but the menu is hidden either
					// way.
					StatService.onEvent(context, "MAMA_REPORT", "妈妈圈举报", 1);
					TCAgent.onEvent(context, "MAMA_REPORT", "妈妈圈举报");
					report.reportUser(activity.miyaid,
							3, detail.miyaid, null,
							null, detail.id, 0);
				}
				detailMenu.hidden();
				break;
			}
		}
	}

	final class CommentMenuCallback implements
			CommentPopupMenu.CommentMenuListener {

		@Override
		public void onMenuClick(int menuType, int pos,
				MamaQuanComment comment, String createrId) {
			// Mirrors DetailMenuCallback for comments: 0 copy, 1 delete or report, 2 report.
			String content = comment.content;
			switch (menuType) {
			case 0:// 点击复制
				Log.i("复制评论", menuType + "****" + pos + "***" + content);
				copyText(content);
				break;
			case 1:// 点击删除/举报
				// 动态发布者或评论所有者可删除评论
				if (comment.miyaid.equals(activity.miyaid)
						|| createrId.equals(activity.miyaid)
						|| activity.isDeleteDiary) {
					// Deletes directly when the user wrote the comment, created the post, or has
					// isDeleteDiary set.
					Log.i("删除评论", menuType + "****" + pos);
					deleteComment(comment, pos, 0);
				} else {
					if (activity.isDeleteDiary) {
						showDeleteReasonDialog(null, 2, comment, pos); // 显示删除评论类型框
					} else if (!comment.miyaid.equals(activity.miyaid)) {
						// Comment reports use comment.id and last argument 1.
						report.reportUser(activity.miyaid,
								3, comment.miyaid,
								null, null, comment.id,
								1);
					}
				}
				// 隐藏菜单
				if (commentMenu != null) {
					commentMenu.hidden();
				}
				break;
			case 2:// 点击举报
				if (!comment.miyaid.equals(activity.miyaid)) {
					report.reportUser(activity.miyaid,
							3, comment.miyaid, null,
							null, comment.id, 1);
				}
				if (commentMenu != null) {
					commentMenu.hidden();
				}

				break;
			}
		}

	}

	/**
	 * One instance per rendered comment, created in fillComments.
	 */
	final class CommentLongClickListener implements View.OnLongClickListener {
		MamaQuanComment comment;
		int position;// 评论所属子列表位置
		String ownerId;// 父评论所有者

		public CommentLongClickListener(MamaQuanComment comment, int position,
				String ownerId) {
			this.comment = comment;
			this.position = position;
			this.ownerId = ownerId;
		}

		@Override
		public boolean onLongClick(View view) {
			// Copy is offered only where ClipboardSupport reports a clipboard, and delete only to
			// the comment author, the post creator or a user with isDeleteDiary.
			List<String> itemStrings = new ArrayList<String>();
			if (ClipboardSupport.hasClipboard) {
				// 点击复制
				itemStrings.add("复制");
			}
			// A new popup replaces commentMenu on each long-press, so later copy or hide calls act
			// on the most recent one.
			commentMenu = new CommentPopupMenu(view, position, comment,
					new CommentMenuCallback(), activity, ownerId);
			// 可删除自己、动态创建者的评论
			if (comment.miyaid.equals(activity.miyaid)
					|| ownerId.equals(activity.miyaid) || activity.isDeleteDiary) {
				itemStrings.add("删除");
			}
			commentMenu.showpop(itemStrings);
			if (!comment.miyaid.equals(activity.miyaid)) {
				itemStrings.add("举报");
			}
			// Returning true consumes the long-press so the text's click handling does not also
			// fire.
			return true;
		}
	}

	// 响应动态列表长按菜单点击事件
	final class ListMenuCallback implements MenuPopup2.MenuCallback {
		@Override
		public String getTitle(int position) {
			// Returns no title for the post popup.
			return null;
		}

		@Override
		public void onMenuClick(int type, int pos) {
			// Only type 0 (copy) is handled, and it copies the raw content of the post at pos.
			String content = details.get(pos).content;
			switch (type) {
			case 0:
				copyText(content);
				break;
			}
		}

		@Override
		public String[] getMenus(int position) {
			String[] menus;
			// With no clipboard support the menu list is empty.
			if (ClipboardSupport.hasClipboard) {
				menus = new String[] { "复制" };
			} else {
				menus = new String[] {};
			}
			return menus;
		}
	}

	/**
	 * Appends the current user to an ArgueComment's praisers and increments its praise count, then
	 * rebinds.
	 */
	public void udfavor(ArgueComment comment) {
		ArgueUser praise = new ArgueUser();
		praise.miyaid = activity.miyaid;
		praise.nickname = activity.mynickname;
		ArgueUser[] newUpic = new ArgueUser[comment.parises.length + 1];
		for (int i = 0; i < newUpic.length - 1; i++) {
			newUpic[i] = comment.parises[i];
		}
		newUpic[newUpic.length - 1] = praise;
		comment.parises = newUpic;
		comment.praise++;
		notifyDataSetChanged();
	}

	/*
	 * 转发动态前加载动态详情
	 */
	public void loadDetail(String diaryid, MamaQuanDetail detail) {
		// Fetches one post before forwarding.
		String url = ServerConfig.BASE_URL + "front/diary/listone.htm";

		// The task receives the URL with diaryid appended, while loadRemote gets the bare URL. The
		// last argument is true here and false in the other requests.
		HttpUtil.loadRemote(url,
				new ShareDynamicTask(this, context, url + diaryid, detail,
						diaryid), true);

	}

	/**
	 * One listener class serves the avatar, comment count and praise count, dispatched on the
	 * tapped view's id. The TextView passed in is the praise count view in all three cases.
	 */
	final class ItemClickListener implements View.OnClickListener {

		int position;
		TextView praiseView;
		/**
		 * Each instance has its own timestamp, so the 1000 ms guard only blocks repeat taps on the
		 * same bound listener.
		 */
		long lastClickTime = 0;

		public ItemClickListener(int position, TextView v) {
			this.position = position;
			this.praiseView = v;
		}

		@Override
		public void onClick(View v) {
			// The post is looked up by the position captured at bind time.
			MamaQuanDetail detail = details.get(position);
			switch (v.getId()) {
			// 点击他人头像，跳转至他人个人状态界面
			case R.id.userpic:
				// Taps within 1000 ms of the last accepted one are ignored.
				if (System.currentTimeMillis() - lastClickTime > 1000) {
					StatService.onEvent(context, "MAMA_OTHER", "妈妈圈点击他人头像",
							1);
					TCAgent.onEvent(context, "MAMA_OTHER", "妈妈圈点击他人头像");
					lastClickTime = System.currentTimeMillis();
					Intent intent2 = new Intent(activity,
							PersonageStateActivity.class);
					intent2.putExtra("miyaid", detail.miyaid);
					intent2.putExtra("nickname", detail.nickname);
					intent2.putExtra("pic", detail.userpic);
					// "self" tells the profile screen whether it shows the current user.
					if (detail.miyaid.equals(activity.miyaid)) {
						intent2.putExtra("self", true);
					} else {
						intent2.putExtra("self", false);
					}
					intent2.putExtra("exceptedStr", detail.birth);
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
					activity.startActivity(intent2);
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
				break;
			// 点击评论按钮,回复
			case R.id.argue_comment_num:
				if (activity.mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(activity, MamaQuanHomeActivity.class
							.getName(), "游客不能评论哦~");
				} else {
					StatService.onEvent(context, "MAMA_REPLY", "妈妈圈回复", 1);
					TCAgent.onEvent(context, "MAMA_REPLY", "妈妈圈回复");
					// 显示回复布局,评论内容置空,获取焦点,弹出键盘
					activity.bottomlin.setVisibility(View.VISIBLE);
					// The empty hint and null reply target in setinfosub make this a top-level
					// comment on the post, unlike ReplySpan, which names a target.
					activity.mamaquancomment_editText.setHint("");
					activity.mamaquancomment_editText.requestFocus();
					activity.inputManager.showSoftInput(
							activity.mamaquancomment_editText,
							0);
					activity.setinfosub(detail.id, activity.miyaid, null, null);
				}
				break;
			// 点击赞图标,顶,标注为此动态已赞
			case R.id.argue_favour_num:
				Log.i("resend", "--------praise");
				if (activity.mynickname.indexOf("游客") >= 0) {
					ToastUtil.show(activity, MamaQuanHomeActivity.class
							.getName(), "游客不能点赞哦~");
				} else {
					// The tag was set to the row position in bindView, so it matches the position
					// used as the key in praiseViews.
					int tag = Integer.parseInt(praiseView.getTag().toString());
					// A second tap while a request is recorded for this row sends nothing.
					if (praiseViews.get(tag) == null) {
						StatService.onEvent(context, "MAMA_PARISE", "妈妈圈点赞", 1);
						TCAgent.onEvent(context, "MAMA_PARISE", "妈妈圈点赞");
						praiseViews.put(tag, praiseView);
						praiseDiary(String.valueOf(detail.id), position,
								praiseView);
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds the "more" menu for one post each time it is tapped.
	 */
	final class MoreClickListener implements View.OnClickListener {
		MamaQuanDetail detail;
		int position;

		public MoreClickListener(MamaQuanDetail detail, int position) {
			this.detail = detail;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Collect is always first, followed by delete (own post or isDeleteDiary) or report,
			// then forward.
			List<String> itemStrings = new ArrayList<String>();
			itemStrings.add("收藏");
			// The popup is created once and reused; setMenuData rebinds it to the tapped post each
			// time.
			if (null == detailMenu) {
				detailMenu = new DetailPopupMenu(view, activity);
			}
			detailMenu.setMenuData(detail, new DetailMenuCallback(), position);

			if (detail.miyaid.equals(activity.miyaid) || activity.isDeleteDiary) {
				itemStrings.add("删除");
			} else {
				if (!detail.miyaid.equals(activity.miyaid)) {
					itemStrings.add("举报");
				}
			}
			itemStrings.add("转发");
			// 别人的动态若还没有举报选项，补上举报
			if (!itemStrings.contains("举报")
					&& !detail.miyaid.equals(activity.miyaid)) {
				// A user with isDeleteDiary looking at someone else's post gets delete first, so
				// report is added here: 收藏, 删除, 转发, 举报.
				itemStrings.add("举报");
			}
			// The list order defines what the popup shows. DetailMenuCallback receives the
			// resulting menuType.
			detailMenu.showpop(itemStrings);
		}
	}

	/**
	 * 点击评论或回复
	 * 
	 */
	public final class ReplySpan extends ClickableSpan {
		/**
		 * Attached to the body part of each comment line so tapping it starts a reply to that
		 * comment's author.
		 */
		int detailId;
		int position;
		MamaQuanComment comment;

		public ReplySpan(int position, int detailId, MamaQuanComment comment) {
			this.detailId = detailId;
			this.position = position;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			// Guests, detected by "游客" in the nickname, get a toast instead of the reply box.
			if (activity.mynickname.indexOf("游客") >= 0)
				ToastUtil.show(activity, MamaQuanHomeActivity.class.getName(),
						"游客不能回复哦~");
			else {
				activity.bottomlin.setVisibility(View.VISIBLE);
				String toNickName = comment.nickname;
				String toId = comment.miyaid;

				activity.mamaquancomment_editText.setHint("回复给" + toNickName);
				// The reply targets the comment's author on post detailId, and the hint shows that
				// author's name.
				activity.setinfosub(detailId, activity.miyaid, toId, toNickName);
				activity.mamaquancomment_editText.requestFocus();
				activity.inputManager
						.showSoftInput(activity.mamaquancomment_editText,
								0);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Draws in the comment gray without underline, so the tappable body looks like plain
			// text.
			ds.setColor(context.getResources().getColor(R.color.light_gray4));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens the group that a post created; one instance per bind.
	 */
	final class GroupClickListener implements View.OnClickListener {

		private MamaQuanDetail detail;
		// 防止重复点击
		long lastClickTime = 0;

		public GroupClickListener(MamaQuanDetail detail) {
			this.detail = detail;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_layout:
				// Taps within 1000 ms of the last accepted one on this listener are ignored.
				if (System.currentTimeMillis() - lastClickTime > 1000) {
					lastClickTime = System.currentTimeMillis();
					Intent intent = new Intent(activity, OpenQun.class);
					intent.putExtra("flag", "qunzu");
					// Passes the group id and the search result activity's class name to OpenQun.
					intent.putExtra("Groupsid",
							detail.createGroup.getGroupids());
					intent.putExtra("targetClassName",
							SearchMumCircleResultActivity.class.getName());
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
				break;
			}
		}
	}
}
