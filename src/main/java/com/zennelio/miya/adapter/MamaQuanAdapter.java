/*
 * Renders each mother-circle moment of a MamaQuanActivity list as a row, and turns taps on that
 * row into menus, network requests and in-place changes to the shared details list. bindView fills
 * a recycled ViewHolder from one MamaQuanDetail: the author line, collapsible content, praises,
 * inline comments, photos or video, the grade badge and the created-group strip. Each click
 * listener or popup callback holds its row position and the detail it was built with. It then
 * either opens another activity, fills the activity's reply box, or hands a URL to
 * HttpUtil.loadRemote with a task object that calls back into this adapter. Praise and comment
 * changes edit the detail arrays locally first and then call notifyDataSetChanged, so the list
 * redraws from the edited data.
 */
package com.zennelio.miya.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mama.LinkMovementClickMethod;
import com.zennelio.miya.activity.mama.MamaClickableSpan;
import com.zennelio.miya.activity.mama.MamaQuanActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.bean.ArgueComment;
import com.zennelio.miya.bean.ArgueUser;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.myview.CollapsibleTextView;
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

/**
 * List adapter whose row data, user identity (miyaid, mynickname) and admin flag (isDeleteDiary)
 * all come from the owning activity. The adapter reads these but never replaces them.
 */
public final class MamaQuanAdapter extends SafeViewAdapter
{
	/**
	 * Used for resources, analytics events and task construction. Clipboard access and navigation
	 * go through activity instead.
	 */
	Context context;
	/**
	 * The same list object the activity passed in. Praise and comment edits write into its
	 * elements, so the activity sees them too.
	 */
	ArrayList<MamaQuanDetail> details;

	private LayoutInflater inflater;


	/* ***************复制到剪切板********************* */
    public MenuPopup2	actionPopup;

    /**
     * Backs the long-press copy popup on a row's content text. Its only menu entry, index 0,
     * copies the whole moment text.
     */
    final class ActionMenuCallback implements MenuPopup2.MenuCallback
	{

		@Override
		public void onMenuClick(int menuNum, int position)
		{
			// The position comes from the popup and indexes straight into details, so it must
			// still match the row that was pressed.
			MamaQuanDetail detail = details.get(position);
			String content = detail.content;

            switch (menuNum)
            {
            case 0:
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                actionPopup.hidden();
                if(commentPopup != null)
                    commentPopup.hidden();
                break;
            }
		}


		@Override
		public String getTitle(int postion)
		{
			return null;
		}


		/**
		 * Offers the copy entry only when ClipboardSupport.hasClipboard is set. Otherwise the
		 * popup gets an empty menu.
		 */
		@Override
		public String[] getMenus(int position)
		{
            if(ClipboardSupport.hasClipboard)
            {
                return new String[]{"复制"};
            }
            return new String[]{};
		}

	}


	/**
	 * Recreated on every comment long-press, so it always refers to the most recent comment popup.
	 * It is null until the first long-press.
	 */
	public CommentPopupMenu commentPopup;

	/**
	 * Handles the comment popup built in CommentLongClickListener. Menu indexes follow that list's
	 * order: copy, then delete and/or report.
	 */
	final class CommentMenuCallback implements CommentPopupMenu.CommentMenuListener
	{

		@Override
		public void onMenuClick(int menuNum, int position, MamaQuanComment comment, String detialMiyaid)
		{
			String content = comment.content;
            // When copy is offered, index 1 is "删除" for owners and admins but "举报" for other
            // users. Case 1 therefore checks ownership again to choose between deleting and
            // reporting.
            switch (menuNum)
            {
            case 0:
            	Log.i("复制评论", menuNum+"****"+position+ "***" + content);
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                actionPopup.hidden();
                if(commentPopup != null)
                    commentPopup.hidden();
                break;

            case 1:
            	// The comment's author or the moment's author may delete directly. deleteType 0 is
            	// passed to DeleteCommentTask for this path.
            	if(comment.miyaid.equals(activity.miyaid) || detialMiyaid.equals(activity.miyaid))
            	{
            		Log.i("删除评论", menuNum+"****"+position);
            		deleteComment(comment, position, 0);
            	}else
            	{
            		if(activity.isDeleteDiary)
            		{
            			// Admins deleting someone else's comment go through a dialog built with
            			// type 2 and no detail. This is unlike the moment path, which uses type 1
            			// with the detail.
            			DeleteTypeDialog deleteDialog = new DeleteCommentDialog(MamaQuanAdapter.this, activity, 2, null, comment, position);
            			deleteDialog.getDeleteType();
            			deleteDialog.showDialog();
            		}else
            		{
            			if(!comment.miyaid.equals(activity.miyaid))
            			{
            				//举报
            				report.reportUser(activity.miyaid, 3, comment.miyaid, null, null, comment.id, 1);
            			}
            		}
            	}
            	if(commentPopup != null)
                    commentPopup.hidden();
            	break;
            // Index 2 exists only when both delete and report were listed. The self check keeps
            // users from reporting their own comment.
            case 2:
            	if(!comment.miyaid.equals(activity.miyaid))
        		{
        			//举报
        			report.reportUser(activity.miyaid, 3, comment.miyaid, null, null, comment.id, 1);
        		}
            	if(commentPopup != null)
                    commentPopup.hidden();
            	break;
            }

		}
	}

	/* ******************End********************** */


	public DetailPopupMenu detailPopup;
	/**
	 * Menu indexes match the order MoreClickListener builds: 0 collect, 1 delete or report, 2
	 * forward, 3 report.
	 */
	final class DetailMenuCallback implements DetailPopupMenu.DetailMenuListener
	{

		@Override
		public void onMenuClick(int menuNum, int position, MamaQuanDetail detail)
		{
            switch (menuNum)
            {
            case 0:
            	StatService.onEvent(context, "MAMA_COLLECT", "妈妈圈收藏", 1);
            	// The collect request goes through CollectTask with the moment id. The popup is
            	// hidden right away, without waiting for the response.
            	String diaryFavorite = ServerConfig.BASE_URL
                          + "front/diary/favorite.htm";
            	HttpUtil.loadRemote(diaryFavorite, new CollectTask(MamaQuanAdapter.this, context, detail.id, diaryFavorite), false);
            	detailPopup.hidden();

            	break;

			case 1:
				// Owners get a confirmation dialog before DeleteMomentDialog calls back to delete
				// the moment.
				if(detail.miyaid.equals(activity.miyaid))
            	{   //删除

					BaseDialog dailog = new DeleteMomentDialog(MamaQuanAdapter.this, activity, detail);
					dailog.setTitle("消息提示");
					dailog.setContent("确定要删除这条动态吗？");
					dailog.showDialog();

            	}else
            	{
            		// For a non-owner, index 1 means delete only when isDeleteDiary is set.
            		// Otherwise it is the "举报" entry MoreClickListener placed there, so the moment
            		// is reported.
            		if(activity.isDeleteDiary)
            		{
            			DeleteTypeDialog deleteDialog = new DeleteCommentDialog(MamaQuanAdapter.this, activity, 1, detail, null,0);
            			deleteDialog.getDeleteType();
            			deleteDialog.showDialog();
            		}else
            		{
            			if(!detail.miyaid.equals(activity.miyaid))
            			{
            				//举报
            				report.reportUser(activity.miyaid, 3, detail.miyaid, null, null, detail.id, 0);
            			}
            		}
            	}
            	detailPopup.hidden();
				break;
			case 2:
				//转发
				if(activity.mynickname.indexOf("游客") >= 0)
				{
					// Nicknames containing "游客" are treated as guests. The break leaves the switch
					// before any request or analytics event.
					ToastUtil.show(activity, MamaQuanHomeActivity.class.getName(), "游客不能转发哦~");
					break;
				}
				// The event is recorded with both analytics libraries before the detail is fetched
				// for forwarding.
				StatService.onEvent(context, "MAMA_SEND_SHARE", "妈妈圈转发", 1);
				TCAgent.onEvent(context, "MAMA_SEND_SHARE", "妈妈圈转发");
				loadDetail(String.valueOf(detail.id), detail);
				break;
            // Only present when MoreClickListener appended "举报" after "转发", which is the
            // admin-viewing-another-user case.
            case 3:
            	//举报
            	StatService.onEvent(context, "MAMA_REPORT", "妈妈圈举报", 1);
            	TCAgent.onEvent(context, "MAMA_REPORT", "妈妈圈举报");
            	report.reportUser(activity.miyaid, 3, detail.miyaid, null, null, detail.id, 0);
            	detailPopup.hidden();
            	break;
            }

		}
	}

	/**
	 * Shared reporter for moments and comments, built once with the adapter's context and
	 * activity.
	 */
	private Report report;
	MamaQuanActivity activity;
	private ImageLoader imageLoader;
	private BitmapUtils bitmapUtils;

	/**
	 * Builds the copy popup against the activity's listView and pulls the image loaders from the
	 * application object. The context's application context must be an ApplicationUtil, or the
	 * cast throws.
	 */
	public MamaQuanAdapter(MamaQuanActivity activity, Context context, ArrayList<MamaQuanDetail> details)
	{
		this.context = context;
		this.activity = activity;
		this.details = details;
		this.inflater = LayoutInflater.from(context);
	    // A single MenuPopup2 is reused for every row; bindView attaches each row's content text
	    // to it.
	    actionPopup =new MenuPopup2(activity.listView,new ActionMenuCallback(), activity);
		report = new Report(this.context, this.activity);
	    imageLoader = ((ApplicationUtil)ApplicationUtil.getApplication()).getImageLoader();

		// This loader displays single photos in showImageList. imageLoader handles avatars and
		// group pictures.
		bitmapUtils = ((ApplicationUtil)context.getApplicationContext()).getFileManager().getChatBitmapUtils(activity);
	}

	/**
	 * Returns 0 instead of throwing when no list was supplied.
	 */
	@Override
	public final int getCount()
	{
		return details != null ? details.size() : 0;
	}


	@Override
	public final Object getItem(int arg0)
	{
		return details != null ? details.size() : 0;
	}


	@Override
	public final long getItemId(int position)
	{
		return position;
	}


	@Override
	protected final View createView(ViewGroup viewGroup)
	{
		// Passing false for attachToRoot keeps the parent's layout params without adding the row
		// to the parent; the list adds it itself.
		return this.inflater.inflate(R.layout.mamaquan_item, viewGroup, false);
	}


	/**
	 * Creates a holder and fills its view references from the inflated row once, so bindView can
	 * reuse them.
	 */
	@Override
	protected final Object createHolder(View convertView)
	{
		ViewHolder holder = new ViewHolder();
		bindViews(holder, convertView);
        return holder;
	}


	/**
	 * Caches the row's subviews. Every field is set by bindViews and then read by bindView and the
	 * show* helpers.
	 */
	public static final class ViewHolder
	{
		TextView usernameView;
		TextView birthView;
		TextView publishTimeView;
		ImageView userPicView;
		CollapsibleTextView commentContentView;
		TextView praiseCountView;
		TextView commentCountView;
		TextView favourUsersView;
		LinearLayout separatorView;
		ImageView reportButton;
		TextView refIdView;
		LinearLayout commentContainer;
		ImageView photoView;
		GridView photoGridView;
		RelativeLayout photoLayout;
		RelativeLayout praiseLayout;
		TextView gradeView;
		RelativeLayout groupLayout;
		TextView groupNameView;
		ImageView groupImageView;
		ImageView videoImageView;
		TextView titleView;
	}


	/**
	 * Static, so other code can fill a holder from a view inflated from the same layout. Every
	 * looked-up id must exist in that layout, or the casts get null.
	 */
	public static void bindViews(ViewHolder holder, View convertView)
    {
        holder.usernameView = (TextView) convertView.findViewById(R.id.username);
        holder.birthView = (TextView) convertView.findViewById(R.id.birth);
        holder.userPicView = (ImageView) convertView.findViewById(R.id.userpic);
        holder.commentContentView = (CollapsibleTextView) convertView.findViewById(R.id.comment_content);
        holder.praiseCountView = (TextView) convertView.findViewById(R.id.argue_favour_num);
        holder.commentCountView = (TextView) convertView.findViewById(R.id.argue_comment_num);
        holder.favourUsersView = (TextView) convertView.findViewById(R.id.favuor_users);
        holder.separatorView = (LinearLayout) convertView.findViewById(R.id.line_sep);
        holder.publishTimeView = (TextView) convertView.findViewById(R.id.time);
        holder.reportButton = (ImageView) convertView.findViewById(R.id.report);

        holder.refIdView = (TextView) convertView.findViewById(R.id.refId);
        holder.commentContainer = (LinearLayout) convertView.findViewById(R.id.comment_lin);
        holder.photoGridView = (GridView) convertView.findViewById(R.id.photo_gridview);
        holder.photoView = (ImageView) convertView.findViewById(R.id.photo_img);
        holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.photo_img_layout);
        holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.parise_layout);
        holder.gradeView = (TextView) convertView.findViewById(R.id.grade);
        holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
        holder.groupNameView = (TextView) convertView.findViewById(R.id.group_name);
        holder.groupImageView = (ImageView) convertView.findViewById(R.id.group_image);
        holder.videoImageView = (ImageView) convertView.findViewById(R.id.video_img);
        holder.titleView = (TextView)convertView.findViewById(R.id.title);
    }


	/**
	 * Replaced on every bind with either the praised or the plain icon; it holds no state between
	 * rows.
	 */
	private Drawable praiseIcon;

	/**
	 * Shows at most two praiser names, followed by the total from praiseNumber rather than the
	 * array length.
	 */
	private void showPraises(MamaQuanDetail detail, ViewHolder holder)
	{
		if (detail.praises == null || detail.praises.length <= 0)
		{
			holder.praiseLayout.setVisibility(View.GONE);
		} else
		{
			holder.praiseLayout.setVisibility(View.VISIBLE);
			StringBuilder sbf = new StringBuilder();
			StringBuilder sbfSpan = new StringBuilder();

			int len = detail.praises.length;
			// lastIndex marks the last name that gets no comma after it. With 5 praisers only
			// names 0 and 1 are shown, so lastIndex is 1; with 1 praiser it is 0.
			int lastIndex = len > 2 ? 1 : len - 1;
			for (int i = 0; i < len && i < 2; i++)
			{
				sbf.append(detail.praises[i].nickname);
				if (i != lastIndex) sbf.append(", ");
			}

			// With praisers "A","B","C" and praiseNumber 3, the text becomes "A, B 等3人觉得很赞".
			sbf.append(" 等" + detail.praiseNumber + "人觉得很赞");
			SpannableString spannableString = new SpannableString(sbf);

			//点赞人颜色
			int color = context.getResources().getColor(R.color.light_gray4);
			// The names are rebuilt into sbfSpan to find each span's end. Every span starts at
			// offset 0 and ends after the names and commas added so far.
			for (int i = 0; i < len && i < 2; i++)
			{
				sbfSpan.append(detail.praises[i].nickname);
				if (i != lastIndex) sbfSpan.append(", ");
				spannableString.setSpan(
						new MamaClickableSpan(activity, detail.praises[i].miyaid, detail.praises[i].nickname, activity.miyaid, MamaQuanHomeActivity.class.getName(), color, 0),
						0, sbfSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.favourUsersView.setMovementMethod(LinkMovementClickMethod.getInstance());
			holder.favourUsersView.setText(spannableString);
			holder.praiseCountView.setText(detail.praiseNumber+"");
		}
	}

	/**
	 * Adds one sub-row per loaded comment, plus a trailing "more" row when the server count
	 * exceeds what was loaded. It relies on bindView having already cleared commentContainer.
	 */
	private void showComments(ViewHolder holder, MamaQuanDetail detail, int position)
	{
		int color = context.getResources().getColor(R.color.light_gray4);
		if (detail.comments != null && detail.comments.length > 0)
		{
			holder.commentContainer.setVisibility(View.VISIBLE);
			int len = detail.comments.length;
			for (int i = 0; i < len ; i++)
			{
				 // Inflated without a parent, so each sub-row is added by addView below.
				 final View subview = inflater.inflate(R.layout.argue_sub_comment, null);
				 TextView nameTextView = (TextView) subview.findViewById(R.id.sub_name);
				 String nick = detail.comments[i].nickname;
				 String replyStr;
				 int relay;
				 // A reply to oneself, or a comment with no target, is shown as a plain comment,
				 // "nick: text".
				 if (detail.comments[i].toNickname == null || detail.comments[i].toNickname.equals(detail.comments[i].nickname)) {
				     replyStr = ": ";
				     relay = 0;
				 } else {
				     replyStr = " 回复 " + detail.comments[i].toNickname + ": ";
				     relay = 1;
	             }
	             // 评论内容
				 String commentStr;
				 if (detail.comments[i].content != null)
				 {
				     commentStr = detail.comments[i].content;
				     commentStr = EmojiMapper.replaceEmojis(commentStr);
                 }else
                 {
                 	commentStr = "";
                 }

                 // Offsets below assume this exact layout. For a reply, " 回复 " is four characters,
                 // so the target name starts at nickLen + 4.
                 String completeStr = nick + replyStr + commentStr;

                 MamaQuanComment comment = detail.comments[i];
                 SpannableString spanStr = DensityUtil.buildSpannable((ApplicationUtil)activity.getApplication(), activity.loader, completeStr);
                 // Example "Ann 回复 Bo: hi": nickLen 3 and relayLen 2 give the target span [7,10),
                 // covering "Bo:", and the comment span [10,13), covering " hi".
                 int nickLen = nick.length();
                 int relayLen;
                 // relayLen is only used on the reply branch, where toNickname is known to be
                 // non-null.
                 if (detail.comments[i].toNickname == null)
                	 relayLen = 0;
                 else
                	 relayLen = detail.comments[i].toNickname.length();
                // color
                 color = context.getResources().getColor(R.color.light_gray4);
                 // Tapping the author name goes to MamaClickableSpan with that author's id and
                 // nickname.
                 spanStr.setSpan(new MamaClickableSpan(activity, detail.comments[i].miyaid, detail.comments[i].nickname, activity.miyaid,
                		 MamaQuanHomeActivity.class.getName(), color, 0), 0, nickLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 if (relay != 0)
                 {
                     // The reply target span uses toId, so tapping it acts on the replied-to user
                     // rather than the author.
                     spanStr.setSpan(new MamaClickableSpan(activity, detail.comments[i].toId, detail.comments[i].toNickname, activity.miyaid,
                    		 MamaQuanHomeActivity.class.getName(), color, 0), nickLen + 4, nickLen + 5 + relayLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                     // Tapping the comment text opens a reply to this comment through
                     // CommentClickSpan.
                     spanStr.setSpan(new CommentClickSpan(position, detail.id, comment), nickLen + 5 + relayLen, completeStr.length(),
                    		 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 } else
                 {
                	 // Plain comment example "Ann: hi": nickLen + 2 = 5, so the span covers "hi".
                	 spanStr.setSpan(new CommentClickSpan(position, detail.id, comment), nickLen + 2,
                			 completeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 }

                 nameTextView.setTextColor(color);
                 nameTextView.setText(spanStr);
                 nameTextView.setMovementMethod(LinkMovementClickMethod.getInstance());
                 nameTextView.setTag(position);
                 // A long press opens the copy/delete/report popup. The moment author's id is
                 // passed along so that author may delete others' comments.
                 nameTextView.setOnLongClickListener(new CommentLongClickListener(detail.miyaid, detail.comments[i], position));

                 holder.commentContainer.addView(subview);
			}
			// The extra row only shows the total count. No click handler is set on it here.
			if(detail.comments.length<detail.commentNumber){
				final View subview = inflater.inflate(R.layout.argue_sub_comment, null);
				((TextView)subview.findViewById(R.id.sub_name)).setText("查看更多评论("+detail.commentNumber+")");
				holder.commentContainer.addView(subview);
			}

		}
	}

	long lastClickTime = 0;

	/**
	 * Fills a recycled holder from details[position]. Every view that one detail sets and another
	 * may not is reset explicitly, so no values leak between recycled rows.
	 */
	@Override
	protected final void bindView(Object bindHolder, int position)
	{
		MamaQuanDetail detail = details.get(position);
		ViewHolder holder = (ViewHolder) bindHolder;

		StringBuffer buff = new StringBuffer();
		// A non-null ref puts "nickname: " of that ref in front of the content text passed to
		// showContent.
		if (null == detail.ref)
		{
			holder.refIdView.setVisibility(View.GONE);
		} else
		{
			holder.refIdView.setVisibility(View.VISIBLE);
			buff.append(detail.ref.nickname).append(": ");
		}

		holder.usernameView.setText(detail.nickname);
        // An empty birth string clears text, icon and background, since a recycled row could still
        // show a previous one.
        if (!TextUtils.isEmpty(detail.birth)) {
            Resources res = context.getResources();
            // The exact value "宝宝今天出生", or any value not starting with "宝宝", gets the gestation
            // icon. Other "宝宝" values get the baby icon.
            if (detail.birth.equals("宝宝今天出生") || (!detail.birth.startsWith("宝宝"))) {
            	Drawable timeIcon = res.getDrawable(R.drawable.gestaion_sign);
            	timeIcon.setBounds(0, 0, timeIcon.getMinimumWidth(), timeIcon.getMinimumHeight());
                holder.birthView.setCompoundDrawables(timeIcon, null, null, null);
                holder.birthView.setBackgroundResource(R.drawable.baby_circlebg);
                // Both branches drop the first two characters. This assumes birth has at least two
                // characters, or substring throws.
                holder.birthView.setText(detail.birth.substring(2, detail.birth.length()));
            } else
            {
            	Drawable timeIcon = res.getDrawable(R.drawable.baby_sign);
            	timeIcon.setBounds(0, 0, timeIcon.getMinimumWidth(), timeIcon.getMinimumHeight());
            	holder.birthView.setCompoundDrawables(timeIcon, null, null, null);
                holder.birthView.setBackgroundResource(R.drawable.gestation_bg);
                holder.birthView.setText(detail.birth.substring(2, detail.birth.length()));
            }
        } else {
            holder.birthView.setText("");
            holder.birthView.setCompoundDrawables(null, null, null, null);
            holder.birthView.setBackgroundResource(0);
        }

		// A null content is appended as the text "null".
		buff.append(detail.content);

      //for collapse text view
        DensityUtil.showContent((ApplicationUtil)(activity.getApplication()), activity.loader, holder.commentContentView, buff.toString(), activity, detail, position, "mum");

		holder.publishTimeView.setText(detail.publishTime);
		holder.praiseCountView.setText(detail.praiseNumber+"");

		// The praised flag picks the icon. The bounds must be set because setCompoundDrawables
		// uses them as given.
		if(detail.praised){
			praiseIcon = activity.getResources().getDrawable(R.drawable.state_p);
        	praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(), praiseIcon.getMinimumHeight());
        	holder.praiseCountView.setCompoundDrawables(praiseIcon, null, null, null);
		}else{
			praiseIcon = activity.getResources().getDrawable(R.drawable.state_praise);
        	praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(), praiseIcon.getMinimumHeight());
        	holder.praiseCountView.setCompoundDrawables(praiseIcon, null, null, null);
		}
		// updatePraiseState reads this tag back, so it must be the current row position on every
		// bind.
		holder.praiseCountView.setTag(Integer.valueOf(position));
		holder.praiseCountView.setOnClickListener(new ItemClickListener(position, holder.praiseCountView));
		holder.praiseCountView.setText(detail.praiseNumber+"");

		holder.commentCountView.setTag(Integer.valueOf(position));
		holder.commentCountView.setText(detail.commentNumber+"");
		// The comment counter and the avatar both get an ItemClickListener holding
		// praiseCountView. The listener switches on the clicked view's id, so the praise view only
		// matters for the praise case.
		holder.commentCountView.setOnClickListener(new ItemClickListener(position, holder.praiseCountView));

		// showComments only adds views, so the container is emptied and hidden first. Without
		// this, recycled rows would pile up comments.
		holder.commentContainer.removeAllViews();
		holder.commentContainer.setVisibility(View.GONE);
		// The separator shows when there is at least one praise or one loaded comment.
		if((detail.praises == null || detail.praises.length <=0) && (detail.comments == null || detail.comments.length <=0))
		{
			holder.separatorView.setVisibility(View.GONE);
		}else
		{
			holder.separatorView.setVisibility(View.VISIBLE);
		}
		showPraises(detail, holder);

		showComments(holder, detail, position);

		// The avatar loads asynchronously as a rounded image with user_pic as the default.
		imageLoader.displayImage(detail.userpic, holder.userPicView, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, true));
		holder.userPicView.setOnClickListener(new ItemClickListener(position, holder.praiseCountView));

		//iamge
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
		// The single photo is made a square with side activity.width. showImageList sets the same
		// size again when it shows one image.
		lp.width = activity.width;
		lp.height = activity.width;
		holder.photoView.setLayoutParams(lp);
		holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.videoImageView.setVisibility(View.GONE);

		// The title is set when present and cleared otherwise, so a recycled row never keeps an
		// earlier title.
		if(!TextUtils.isEmpty(detail.title))
		{
			holder.titleView.setText(detail.title);
		}else
		{
			holder.titleView.setText("");
		}

		// With neither video nor photos, every media view is hidden.
		if(TextUtils.isEmpty(detail.viedos) && TextUtils.isEmpty(detail.photos))
		{
			holder.photoLayout.setVisibility(View.GONE);
			holder.photoView.setVisibility(View.GONE);
			holder.videoImageView.setVisibility(View.GONE);
			holder.photoGridView.setVisibility(View.GONE);
		}else
		{
			// A video only adds the overlay icon. The photos string still decides the single image
			// or grid underneath.
			if(!TextUtils.isEmpty(detail.viedos))
			{
				holder.videoImageView.setVisibility(View.VISIBLE);
			}
			showImageList(holder.photoGridView, holder.photoView, detail.photos, holder.photoLayout);
		}

		// The "more" button gets a new listener per bind, carrying this row's detail and position.
		holder.reportButton.setOnClickListener(new MoreClickListener(detail, position));


		//More comment,detail
		holder.commentContentView.contentText.setTag(Integer.valueOf(position));
		// Tapping the content text opens the detail through OpenDetailListener. A long press on
		// the same view feeds the shared copy popup.
		holder.commentContentView.contentText.setOnClickListener(new OpenDetailListener(this, detail, position));
		//Clipboard copy
		actionPopup.addListener(holder.commentContentView.contentText);

		// The grade badge shows titles.chat. A null titles hides it.
		if(detail.titles != null)
		{
			holder.gradeView.setVisibility(View.VISIBLE);
			holder.gradeView.setText(detail.titles.chat+"");
		}else
		{
			holder.gradeView.setVisibility(View.GONE);
		}

		// The group strip shows only when the moment carries a created group.
		if(detail.createGroup != null)
		{
			holder.groupLayout.setVisibility(View.VISIBLE);
			GroupUsers group = detail.createGroup;
			if(!TextUtils.isEmpty(group.getPic())){
			    // The group image loads asynchronously into this holder through the listener. With
			    // no picture URL, the default image is shown.
			    imageLoader.loadImage(group.getPic(), ImageLoaderUtils.buildDisplayOptions(R.drawable.user_pic), new ImageLoadListener(this, holder));
			}else{
			    holder.groupImageView.setImageResource(R.drawable.user_pic);
			}
			holder.groupNameView.setText(group.getGroupname());
			holder.groupLayout.setOnClickListener(new GroupClickListener(detail));
		}else
		{
			holder.groupLayout.setVisibility(View.GONE);
		}

	}


	/**
	 * Span over a comment's text. A click turns the activity's bottom input into a reply to that
	 * comment.
	 */
	public final class CommentClickSpan extends ClickableSpan
	{
		int position;
		int detailId;
		MamaQuanComment comment;

		/**
		 * detailId is the moment id; position is the row, kept for the span but not read in
		 * onClick.
		 */
		public CommentClickSpan(int position, int detailId, MamaQuanComment comment)
		{
			this.detailId = detailId;
			this.position = position;
			this.comment = comment;
		}


		/**
		 * Guests get a toast. Everyone else gets the bottom bar shown, the hint set to the target
		 * nickname and the reply target stored through setinfosub, before the keyboard opens.
		 */
		@Override
		public void onClick(View widget)
		{
			if(activity.mynickname.indexOf("游客") >= 0)
			{ //游客评论
				ToastUtil.show(activity, MamaQuanHomeActivity.class.getName(), "游客不能回复哦~");
			}else
			{
			    if (commentPopup != null)
			        commentPopup.hidden();
	            activity.bottomlin.setVisibility(View.VISIBLE);
	            String nickname = comment.nickname;
				 String miyaidsub = comment.miyaid;
				 activity.mamaquancomment_editText.setHint("回复给" + nickname);
				 // Arguments are the moment id, the sender, and the replied-to user's id and
				 // nickname. ItemClickListener passes nulls for the last two for a top-level
				 // comment.
				 activity.setinfosub(this.detailId, activity.miyaid, miyaidsub,nickname);
	            activity.mamaquancomment_editText.requestFocus();
	            activity.inputManager.showSoftInput(activity.mamaquancomment_editText, 0);
			}
		}


		/**
		 * Draws the comment text gray and without the default link underline.
		 */
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.light_gray4));
			ds.setUnderlineText(false);
		}
	};


	//删除动态
	void deleteMoment(MamaQuanDetail detail, int position)
	{
		// The request is sent with DeleteMomentTask, which gets the detail and position to act on
		// once the server answers.
		String deleteUrl = ServerConfig.BASE_URL
                + "front/diary/delete.htm";

		HttpUtil.loadRemote(deleteUrl, new DeleteMomentTask(this, context, detail, position, deleteUrl), false);
	}

	/**
	 * deleteType is passed through to DeleteCommentTask. The direct path from CommentMenuCallback
	 * uses 0.
	 */
	public final void deleteComment(MamaQuanComment comment, int position, int deleteType)
	{
		String deleteUrl = ServerConfig.BASE_URL
                + "front/diary/deletecomm.htm";

		HttpUtil.loadRemote(deleteUrl, new DeleteCommentTask(this, context, position, comment, deleteType, deleteUrl), false);
	}

	/**
	 * Parses the server reply as a ResponseStatus and reads its status string.
	 */
	void handleDeleteResult(String resonse, int myposition)
	{
		MamaQuanDetail detail = details.get(myposition);
		ResponseStatus status = JsonMapper.fromJsonString(resonse, ResponseStatus.class);
		String sta = status.getStatus();
		// Only status "0" satisfies all three tests, and then the server's reason is toasted.
		if(!"1".equals(sta) && !"2".equals(sta) && "0".equals(sta))
		{
			Toast.makeText(context, status.getReason(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps a row position to its praise counter view. ItemClickListener checks for an entry before
	 * sending a praise and adds one, and updatePraiseState removes the entry.
	 */
	HashMap<Integer, TextView> praisedPositions = new HashMap<Integer, TextView>();
    /**
     * Sends the praise request through LikeTask with the row position and counter view, so the
     * task can refer back to that row.
     */
    public final void praise(String detailId, int position, TextView view)
    {
    	String praiseUrl = ServerConfig.BASE_URL
                + "front/diary/praise.htm";
    	HttpUtil.loadRemote(praiseUrl, new LikeTask(this,context, position, view, detailId), false);
	}

    /**
     * Flips a row's praise locally. state is the praised flag before the tap: false appends the
     * current user and counts up, true removes the user and counts down.
     */
    void updatePraiseState(boolean state, final int position,TextView view)
    {
    	// The key comes from the view's tag, which bindView set to the row position.
    	int positiont=Integer.parseInt(view.getTag().toString());
    	if(praisedPositions.get(positiont)!=null)
    		praisedPositions.remove(positiont);
    	MamaQuanDetail detail = details.get(position);
    	ArgueUser praiseUser = new ArgueUser();
        praiseUser.miyaid = activity.miyaid;
        praiseUser.nickname = activity.mynickname;
		ArgueUser[] users = detail.praises;
		// Not yet praised: the array grows by one with the current user last, e.g. 2 praisers and
		// praiseNumber 2 become 3 and 3.
		if (!state)
		{
			ArgueUser[] newUsers = new ArgueUser[users.length +1];
			details.get(position).praiseNumber++;
			for(int i=0; i<users.length; i++)
			{
				newUsers[i] = users[i];
			}

			newUsers[users.length] = praiseUser;
			details.get(position).praises = newUsers;
			details.get(position).praised = true;
		    notifyDataSetChanged();
		}else
		{
			// The count never goes below zero, even if the server sent an inconsistent number.
			if(details.get(position).praiseNumber > 0)
				details.get(position).praiseNumber--;
			// Every entry with the current user's miyaid is dropped, so duplicates of the user are
			// removed too.
			ArrayList<ArgueUser> list = new ArrayList<ArgueUser>();
			for(int i=0; i<users.length; i++)
			{
				if(!users[i].miyaid.equals(activity.miyaid))
				{
					list.add(users[i]);
				}
			}
			ArgueUser[] newUsers = new ArgueUser[list.size()];
			for(int i=0; i<list.size(); i++)
			{
				newUsers[i] = list.get(i);
			}
			details.get(position).praises = newUsers;
			details.get(position).praised = false;
		    notifyDataSetChanged();
		}
	}


    /**
     * Adds a just-posted comment locally. It is appended only while fewer than two are shown or
     * all comments are already loaded; otherwise only the count grows.
     */
    public final void addComment(HashMap<String, Object> params, MamaQuanDetail detail, Integer commentId) {
        // Example: 2 loaded of 5 leaves the array alone and makes the count 6, so the "more" row
        // shows 6. With 1 loaded of 1, the new comment is appended.
        if (detail.comments.length < 2 ||
                detail.commentNumber <= detail.comments.length) {
            MamaQuanComment comment = new MamaQuanComment();
            comment.miyaid = activity.miyaid;
            comment.nickname = activity.mynickname;
            if (params.get("toId") != null) {
                comment.toId = (String) params.get("toId");
                comment.toNickname = (String) params.get("toNickname");
            }
            comment.content = (String) params.get("content");
            comment.id = commentId;
            Log.i("--刷新-评论---id->", "***********" + comment.id);

            MamaQuanComment[] comments = new MamaQuanComment[detail.comments.length + 1];
            for (int i = 0; i < detail.comments.length; i++) {
                comments[i] = detail.comments[i];
            }
            comments[detail.comments.length] = comment;
            detail.comments = comments;
        }
        // The total grows on both paths because the server stored the comment either way.
        detail.commentNumber++;
        notifyDataSetChanged();
    }

    /**
     * Appends the current user to an ArgueComment's praise list and bumps its praise count, then
     * redraws.
     */
    public final void udfavor(ArgueComment comment)
    {
    	ArgueUser user = new ArgueUser();
    	user.miyaid = activity.miyaid;
    	user.nickname = activity.mynickname;
    	// Copies the old array into one slot larger; the last slot gets the user.
    	ArgueUser[] temp = new ArgueUser[comment.parises.length+1];
    	for(int i =0;i<temp.length-1;i++)
    		temp[i] = comment.parises[i];
    	temp[temp.length-1] = user;
    	comment.parises = temp;
    	comment.praise++;
    	notifyDataSetChanged();
    }

    /**
     * Picks grid or single-image layout from a comma-separated URL list.
     */
    private void showImageList(GridView gridView, ImageView image, String imageUrl, RelativeLayout layout)
	{
    	try {
        	// An empty string splits into one empty element, so it takes the single-image path
        	// with an empty URL.
        	String[] imgs = imageUrl.split(",");
            // Two or more URLs show the grid and hide the single image and its layout.
            if(imgs.length > 1)
            {   //多图
        	    gridView.setVisibility(View.VISIBLE);
        	    image.setVisibility(View.GONE);
        	    layout.setVisibility(View.GONE);
        	    gridView.setAdapter(new ImageGridAdapter(activity, context, imgs, activity.utils, 3));
            }else if(imgs.length == 1)
            {   //单图
         	    // One URL shows a square image with side activity.width and hides the grid.
         	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        	    lp.width = activity.width;
        	    lp.height = activity.width;

        	    image.setLayoutParams(lp);
        	    image.setVisibility(View.VISIBLE);
        	    layout.setVisibility(View.VISIBLE);
        	    gridView.setVisibility(View.GONE);

        	     int i = imgs[0].lastIndexOf('.');
        	     // The URL is kept in the view's tag before bitmapUtils loads it.
        	     image.setTag(imgs[0]);

        	     bitmapUtils.display(image, imgs[0]);
            }
        } catch (Exception e) {
            // Any exception, such as a null list, is printed and dropped, leaving the views as set
            // before the failure.
            e.printStackTrace();
        }
	}

    /*转发时加载动态详情*/
    public final void loadDetail(String id, MamaQuanDetail detail)
    {
    	// The id is added to the URL given to ShareMomentTask; the base URL alone goes to
    	// loadRemote.
    	String detailUrl = ServerConfig.BASE_URL + "front/diary/listone.htm";
    	HttpUtil.loadRemote(detailUrl, new ShareMomentTask(this, context, detailUrl + id, detail, id), true);

    }

    /**
     * One instance per view per bind, so the 1-second guard below applies only to repeated taps on
     * that bound view.
     */
    final class ItemClickListener implements View.OnClickListener
	{
		/**
		 * Tap time used to ignore a second avatar tap within 1000 ms.
		 */
		long lastClickTime = 0;
		int position;
		TextView nameView;


		public ItemClickListener(int position, TextView textView)
		{
			this.position = position;
			this.nameView = textView;
		}


		@Override
		public void onClick(View v)
		{
			MamaQuanDetail detail = details.get(position);
			// The switch uses the clicked view's id, so this one class serves avatar, comment
			// counter and praise counter.
			switch (v.getId())
			{
			    // Opens the author's profile with name, picture, birth text, the admin flag, and
			    // self set when the author is the current user.
			    case R.id.userpic:
			    	if(System.currentTimeMillis()-lastClickTime > 1000){
			    		StatService.onEvent(context, "MAMA_OTHER", "妈妈圈点击他人头像", 1);
			    		TCAgent.onEvent(context, "MAMA_OTHER", "妈妈圈点击他人头像");
			    		lastClickTime = System.currentTimeMillis();
	                    Intent healthIntent = new Intent(activity, PersonageStateActivity.class);
	                    healthIntent.putExtra("miyaid", detail.miyaid);
	                    healthIntent.putExtra("nickname", detail.nickname);
	                    healthIntent.putExtra("pic", detail.userpic);
	                    if(detail.miyaid.equals(activity.miyaid)){
	                    	healthIntent.putExtra("self", true);
	                    } else {
	                    	healthIntent.putExtra("self", false);
	                    }
	                    healthIntent.putExtra("exceptedStr", detail.birth);
	                    healthIntent.putExtra("isDeleteDiary", activity.isDeleteDiary);
	                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
	                    activity.startActivity(healthIntent);
	                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			    	}
			    	break;
			    // Guests are blocked. Otherwise the reply box opens with no hint, and setinfosub
			    // gets null target fields, making this a top-level comment.
			    case R.id.argue_comment_num:   //评论
			    	if(activity.mynickname.indexOf("游客") >= 0)
					{ //游客评论
						ToastUtil.show(activity, MamaQuanHomeActivity.class.getName(), "游客不能评论哦~");
					}else
					{
						StatService.onEvent(context, "MAMA_REPLY", "妈妈圈回复", 1);
						TCAgent.onEvent(context, "MAMA_REPLY", "妈妈圈回复");
						activity.bottomlin.setVisibility(View.VISIBLE);
				        activity.mamaquancomment_editText.setHint("");
				        activity.mamaquancomment_editText.requestFocus();
				        activity.inputManager.showSoftInput(activity.mamaquancomment_editText, 0);
				        activity.setinfosub(detail.id, activity.miyaid, null, null);
					}
			    	break;

			    // Guests are blocked. Otherwise praisedPositions decides whether this tap sends
			    // anything.
			    case R.id.argue_favour_num:   //点赞
			    	if(activity.mynickname.indexOf("游客") >= 0)
					{ //游客点赞
						ToastUtil.show(activity, MamaQuanHomeActivity.class.getName(), "游客不能点赞哦~");
					}else
					{
						// This local, read from the view's tag, hides the position field. The map
						// uses the tag value, while the update and request use this.position.
						int position=Integer.parseInt(nameView.getTag().toString());
						if(praisedPositions.get(position)==null)
						{
							StatService.onEvent(context, "MAMA_PARISE", "妈妈圈点赞", 1);
							TCAgent.onEvent(context, "MAMA_PARISE", "妈妈圈点赞");
							praisedPositions.put(position, nameView);
							// The list updates before the request is sent, using the praised flag
							// from before the tap.
							updatePraiseState(detail.praised, this.position, nameView);
							praise(String.valueOf(detail.id), this.position,nameView);
						}
					}
			       break;
			}
		}
	}


    /**
     * Builds the row's "more" menu so that item indexes match DetailMenuCallback's cases.
     */
    final class MoreClickListener implements View.OnClickListener
    {
    	MamaQuanDetail detail;
    	int position;

		public MoreClickListener(MamaQuanDetail detail, int position)
		{
			this.detail = detail;
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Owner: 收藏, 删除, 转发. Admin viewing another user: 收藏, 删除, 转发, 举报. Other users: 收藏, 举报,
			// 转发.
			ArrayList<String> moreMenu = new ArrayList<String>();
			moreMenu.add("收藏");
			if(detailPopup == null)
				detailPopup = new DetailPopupMenu(v, activity);
			detailPopup.setMenuData(detail, new DetailMenuCallback(), position);

			// The popup is created once against the first tapped view and gets this row's detail
			// and callback on every tap.
			if(activity.isDeleteDiary || detail.miyaid.equals(activity.miyaid))
            {
				moreMenu.add("删除");
            }
            else
            {
            	if(!detail.miyaid.equals(activity.miyaid))
            	{
            		moreMenu.add("举报");
            	}
            }
			//转发
			moreMenu.add("转发");
            // Adds report last only for admins viewing another user's moment, which makes it index
            // 3.
            if(!moreMenu.contains("举报"))
            {
            	if(!detail.miyaid.equals(activity.miyaid))
            		moreMenu.add("举报");
            }
            detailPopup.showpop(moreMenu);
        }
    }


    //群 详情页面
	final class GroupClickListener implements View.OnClickListener
	{
		/**
		 * Holds the detail so the click can read the group ids of its createGroup.
		 */
		private MamaQuanDetail detail;
		long lastClickTime = 0;

		public GroupClickListener(MamaQuanDetail detail)
		{
			this.detail = detail;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.group_layout:
				// Ignores taps within 1000 ms of the last one handled by this listener, then opens
				// the group page with flag "qunzu".
				if(System.currentTimeMillis()-lastClickTime > 1000){
					lastClickTime = System.currentTimeMillis();
					Intent intent = new Intent(activity, OpenQun.class);
					intent.putExtra("flag", "qunzu");
					intent.putExtra("Groupsid", detail.createGroup.getGroupids());
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;
			}

		}
	}

	/**
	 * Builds the comment popup. Item order must line up with the cases in CommentMenuCallback.
	 */
	final class CommentLongClickListener implements View.OnLongClickListener{

		int position;
		MamaQuanComment comment;
		String detailMiyaid;

		public CommentLongClickListener(String detailMiyaid, MamaQuanComment comment, int position)
		{
			this.comment = comment;
			this.position = position;
			this.detailMiyaid = detailMiyaid;
		}

		@Override
		public boolean onLongClick(View v)
		{
			ArrayList<String> commentItem = new ArrayList<String>();
			// Without clipboard support the copy entry is left out, and the later items move up
			// one index.
			if(ClipboardSupport.hasClipboard)
			{
				commentItem.add("复制");
			}
			// Replaces commentPopup every time, so hidden() calls elsewhere act on this newest
			// popup.
			commentPopup = new CommentPopupMenu(v, position, comment, new CommentMenuCallback(), activity, detailMiyaid);
			// Comment author, moment author or admin see delete. showpop may be called a second
			// time below once report is added.
			if(comment.miyaid.equals(activity.miyaid) || detailMiyaid.equals(activity.miyaid) || activity.isDeleteDiary)
			{
				commentItem.add("删除");
				commentPopup.showpop(commentItem);
			}
			// Anyone but the comment author can report. For the moment author this gives copy,
			// delete, report.
			if(!comment.miyaid.equals(activity.miyaid))
			{
				commentItem.add("举报");
				commentPopup.showpop(commentItem);
			}
 			return true;
		}
	}

}
