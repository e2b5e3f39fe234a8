/*
 * Binds a list of MamaQuanDetail posts to list rows for PersonageStateActivity. Each row shows the
 * author, a birth-status badge, content, photos, a praise summary, sub-comments and an optional
 * group link. Rows reuse MamaQuanAdapter's ViewHolder and bindViews helper, and listeners built in
 * getView capture the row position or the post. Praise and comment changes edit the shared details
 * list in place and call notifyDataSetChanged; delete, favourite, repost and report go through
 * HttpUtil or Report with request objects that hold this adapter. The host activity supplies the
 * comment input bar, the user config, the self and isDeleteDiary flags, and the image helpers.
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
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.report.Report;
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
 * 妈妈圈适配器
 */
public final class MamaQuanAdapter3 extends BaseAdapter {
    Context context;
    PersonageStateActivity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    CommentPopupMenu commentMenu;

    /**
     * Maps a row position, read back from the praise view's tag, to that praise view.
     * ItemClickListener only starts a praise when the position has no entry and puts one before
     * calling updatePraise, which removes it again.
     */
    HashMap<Integer, TextView> praisingViews = new HashMap<Integer, TextView>();
    long clickTime = 0L;

    private Drawable praiseIcon;
    ArrayList<MamaQuanDetail> details;
    /**
     * Popup with the copy and favourite entries, built once in the constructor over the activity's
     * list view; getView registers each row's content text with it.
     */
    MenuPopup2 listMenu;
    /**
     * Created on the first report-button click, anchored to that view, and reused for every later
     * click.
     */
    DetailPopupMenu detailMenu;
    private Report report;
    private BitmapUtils bitmapUtils;

    /**
     * The activity's listView must already exist, because MenuPopup2 is built here. Both the
     * application object and the application context are cast to ApplicationUtil, so either cast
     * throws ClassCastException if it is another type.
     */
    public MamaQuanAdapter3(PersonageStateActivity activity,
                            Context context, ArrayList<MamaQuanDetail> details) {
        this.context = context;
        this.activity = activity;
        this.details = details;
        inflater = LayoutInflater.from(context);
        ApplicationUtil application = (ApplicationUtil) ApplicationUtil
                .getApplication();
        imageLoader = application.getImageLoader();
        listMenu = new MenuPopup2(this.activity.listView,
                new ListMenuCallback(), activity);
        report = new Report(context, this.activity);
        ApplicationUtil ApplicationUtil = (com.zennelio.miya.uitls.ApplicationUtil) context.getApplicationContext();
        // bitmapUtils is only used to show a post's single photo; multi-photo posts use
        // ImageGridAdapter with activity.utils instead.
        bitmapUtils = ApplicationUtil.getFileManager().getChatBitmapUtils(activity);// Bitmap工具类。
    }
    
    
    
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing rather than failing.
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return details != null ? details.size() : 0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    /**
     * Rows are recycled, so every field is set or hidden on every call; a branch that skipped a
     * view would leave the previous post's value showing. Comment rows and the praise summary are
     * rebuilt from scratch by showComments and showPraises.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MamaQuanDetail item = details.get(position);
        MamaQuanAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mamaquan_item, parent, false);
            holder = new MamaQuanAdapter.ViewHolder();
            MamaQuanAdapter.bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MamaQuanAdapter.ViewHolder) convertView.getTag();
        }
        // Holds the text shown as content; for a repost it starts with the referenced author's
        // nickname, so ref nickname "Lily" and content "hi" give "Lily: hi".
        StringBuffer sb = new StringBuffer();
        if (item.ref == null) {
            holder.refIdView.setVisibility(View.GONE);
        } else {
            holder.refIdView.setVisibility(View.VISIBLE);
            sb.append(item.ref.nickname);
            sb.append(": ");
        }

        holder.usernameView.setText(item.nickname);
        if (!TextUtils.isEmpty(item.birth)) {
            Drawable drawable = null;
            Resources resources = context.getResources();
            // A value equal to "宝宝今天出生", or one that does not start with "宝宝", gets the pregnancy
            // icon; any other value starting with "宝宝" gets the baby icon. Both branches drop the
            // first two characters, so "宝宝3个月" shows "3个月", and a birth string shorter than two
            // characters makes substring throw.
            if (item.birth.equals("宝宝今天出生") || !item.birth.startsWith("宝宝")) {
                //怀宝宝。
                drawable = resources.getDrawable(R.drawable.gestaion_sign);
                // setCompoundDrawables draws a drawable at its current bounds, so the bounds are
                // set to its intrinsic minimum size first, or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.birthView.setCompoundDrawables(drawable, null, null, null);
                holder.birthView.setBackgroundResource(R.drawable.baby_circlebg);
                holder.birthView.setText(item.birth.substring(2, item.birth.length()));
            } else if (item.birth.startsWith("宝宝")) {
                //有宝宝。
                drawable = resources.getDrawable(R.drawable.baby_sign);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.birthView.setCompoundDrawables(drawable, null, null, null);
                holder.birthView.setText(item.birth.substring(2, item.birth.length()));
                holder.birthView.setBackgroundResource(R.drawable.gestation_bg);
            }
        } else {
            // Clears the text, icon and background that a recycled row may still carry from a post
            // with a birth value.
            holder.birthView.setText("");
            holder.birthView.setCompoundDrawables(null, null, null, null);
            holder.birthView.setBackgroundResource(0);
        }
        sb.append(item.content);
        // The reference prefix and the content go through DensityUtil.showContent as one string,
        // together with the item and its position.
        DensityUtil.showContent(
                (ApplicationUtil) activity.getApplication(), activity.loader, holder.commentContentView,
                sb.toString(), activity, item, position, "person");
        holder.publishTimeView.setText(item.publishTime);

        // The icon follows the post's praised flag. updatePraise flips that flag and calls
        // notifyDataSetChanged, so this branch redraws the new state.
        if (item.praised) {
            // 这里进行已点赞图标设置：
            praiseIcon = activity.getResources().getDrawable(R.drawable.state_p);
            praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(), praiseIcon.getMinimumHeight());
            holder.praiseCountView.setCompoundDrawables(praiseIcon, null, null, null);
        } else {
            praiseIcon = activity.getResources().getDrawable(R.drawable.state_praise);
            praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(), praiseIcon.getMinimumHeight());
            holder.praiseCountView.setCompoundDrawables(praiseIcon, null, null, null);
        }
        // The position stored as this tag is the key that ItemClickListener and updatePraise use
        // in praisingViews.
        holder.praiseCountView.setTag(position);
        // ItemClickListener switches on the clicked view's id, so the same class serves the praise
        // count, the comment count and the avatar.
        holder.praiseCountView.setOnClickListener(new ItemClickListener(position, holder.praiseCountView));
        holder.praiseCountView.setText("" + item.praiseNumber);
        holder.commentCountView.setText("" + item.commentNumber);
        holder.commentCountView.setOnClickListener(new ItemClickListener(position, holder.praiseCountView));

        boolean replied = activity.self;

        // A recycled row may still hold the previous post's comment views. They are removed here
        // and showComments adds views for this post only.
        holder.commentContainer.removeAllViews();
        holder.commentContainer.setVisibility(View.GONE);

        // The separator shows when the post has at least one praise or at least one loaded
        // comment.
        if ((item.praises != null && item.praises.length > 0)
                || (item.comments != null && item.comments.length > 0)) {
            holder.separatorView.setVisibility(View.VISIBLE);
        } else {
            holder.separatorView.setVisibility(View.GONE);
        }

        // Favour comments
        showPraises(item, holder);
        // Sub-comments.
        showComments(holder, item, position);
        imageLoader.displayImage(item.userpic, holder.userPicView,
                ImageLoaderUtils
                        .buildRoundedOptions(R.drawable.user_pic, false,
                                false));
        holder.userPicView.setOnClickListener(new ItemClickListener(position, holder.praiseCountView));
        holder.videoImageView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText("");
        }
        // With no video and no photos, every media view is hidden. With a video, the play marker
        // shows and the photos string is still split below.
        if (TextUtils.isEmpty(item.viedos) && TextUtils.isEmpty(item.photos)) {
            holder.videoImageView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.GONE);
            holder.photoLayout.setVisibility(View.GONE);
            holder.photoGridView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.viedos)) {
                holder.videoImageView.setVisibility(View.VISIBLE);
            }
            GridView photoGridView = holder.photoGridView;
            ImageView photoImage = holder.photoView;
            String photos = item.photos;
            RelativeLayout photoLayout = holder.photoLayout;
            // Any exception in the photo block, such as a null photos string on a video-only post,
            // is printed and the row is still returned.
            try {
                // The photos string is comma-separated. "a.jpg,b.jpg" gives two entries and the
                // grid; "a.jpg" gives one entry and the large single image.
                String s[] = photos.split(",");
                if (s.length > 1) { // 多张图
                    photoGridView.setVisibility(View.VISIBLE);
                    photoImage.setVisibility(View.GONE);
                    photoLayout.setVisibility(View.GONE);
                    ImageGridAdapter gridAdapter = new ImageGridAdapter(
                            activity, context, s, activity.utils, 3);
                    photoGridView.setAdapter(gridAdapter);
                } else if (s.length == 1) { // 一张图
                    // The cast requires photoView's parent to be a RelativeLayout. The single
                    // image is sized as a square whose side is activity.width.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoImage.getLayoutParams();
                    layoutParams.width = activity.width;
                    layoutParams.height = activity.width;
                    photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoImage.setLayoutParams(layoutParams);
                    photoImage.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.VISIBLE);
                    photoGridView.setVisibility(View.GONE);
                    // 这里显示图片:
                    photoImage.setTag(s[0]);
                    bitmapUtils.display(photoImage, s[0]);//显示
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tapping the content opens the post through MamaDetailClickListener. The same text view
        // is registered with listMenu for the copy and favourite popup.
        holder.commentContentView.contentText.setTag(position);
        holder.commentContentView.contentText
                .setOnClickListener(new MamaDetailClickListener(this,
                        item, position));
        listMenu.addListener(holder.commentContentView.contentText);

        // The report button opens the post menu built by DetailClickListener.
        holder.reportButton.setOnClickListener(new DetailClickListener(
                item, position));
        // The grade badge shows titles.chat; posts without titles hide it.
        if (item.titles != null) {
            holder.gradeView.setVisibility(View.VISIBLE);
            holder.gradeView.setText(item.titles.chat + "");
        } else {
            holder.gradeView.setVisibility(View.GONE);
        }

        // A post that created a group shows the group's picture and name, and tapping the block
        // opens that group.
        if (item.createGroup != null) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            GroupUsers group = item.createGroup;
            imageLoader.displayImage(group.getPic(),
                    holder.groupImageView, ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
            holder.groupNameView.setText(group.getGroupname());
            holder.groupLayout.setOnClickListener(new GroupClickListener(item));
        } else {
            holder.groupLayout.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Builds a summary such as "A, B 等3人觉得很赞" from at most the first two praisers. The total comes
     * from praiseNumber, not from the array length.
     */
    private void showPraises(MamaQuanDetail item,
                             MamaQuanAdapter.ViewHolder holder) {
        if (item.praises != null && item.praises.length > 0) {
            holder.praiseLayout.setVisibility(View.VISIBLE);
            StringBuilder nicknames = new StringBuilder();
            StringBuilder sb = new StringBuilder();
            int length = item.praises.length;

            // Index of the last name shown, so no comma follows it. One praiser gives 0, and two
            // or more give 1.
            int last = length > 2 ? 1 : length - 1;
            // 这里添加每个缺的用户监听。
            for (int i = 0; i < length && i < 2; i++) {
                sb.append(item.praises[i].nickname);
                if (i != last) {
                    sb.append(", ");
                }
            }
            sb = sb.append(" 等" + item.praiseNumber + "人觉得很赞");
            SpannableString ss = new SpannableString(sb);
            int textColor = context.getResources().getColor(R.color.light_gray4);
            // nicknames grows the same way as the visible text, and each clickable span runs from
            // 0 to its current length. With praisers A and B, the first span covers "A, " and the
            // second covers "A, B", each opening its own user.
            for (int i = 0; i < length && i < 2; i++) {
                nicknames.append(item.praises[i].nickname);
                if (i != last) {
                    nicknames.append(", ");
                }
                ss.setSpan(new MamaClickableSpan(activity, item.praises[i].miyaid,
                        item.praises[i].nickname, activity.miyaid, PersonageStateActivity.class.getName(), textColor, 0), 0,
                        nicknames.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementClickMethod is required for the ClickableSpans to receive taps.
            holder.favourUsersView.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.favourUsersView.setText(ss);
            holder.praiseCountView.setText("" + item.praiseNumber);
        } else {
            holder.praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one inflated row per loaded comment. A comment with a toNickname different from its
     * author reads "nick 回复 to: content"; otherwise it reads "nick: content".
     */
    private void showComments(MamaQuanAdapter.ViewHolder holder, MamaQuanDetail item,
                              int position) {
        int textColor = context.getResources().getColor(R.color.light_gray4);
        if (item.comments != null && item.comments.length > 0) {
            holder.commentContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.comments.length; i++) {
                View v = inflater.inflate(R.layout.argue_sub_comment, null);
                TextView subContentView = (TextView) v.findViewById(R.id.sub_name);

                String nickname = item.comments[i].nickname;
                String nickname1;
                boolean replied = false; // 是否是回复的
                String content = null;
                // A reply to one's own comment, where toNickname equals nickname, is shown in the
                // plain "nick: content" form.
                if (item.comments[i].toNickname != null && !item.comments[i].toNickname.equals(item.comments[i].nickname)) {
                    nickname1 = " 回复 " + item.comments[i].toNickname + ": ";
                    replied = true;
                } else {
                    nickname1 = ": ";
                }

                // Emoji replacement happens before the full string is built, so the span offsets
                // below are measured on the replaced text; a null content becomes an empty string.
                if (item.comments[i].content != null) {
                    content = EmojiMapper.replaceEmojis(item.comments[i].content);
                } else {
                    content = "";
                }

                String subcomment = nickname + nickname1 + content;
                MamaQuanComment subcomments = item.comments[i];

                // Every offset below is computed on subcomment, so the spannable must keep the
                // same character positions as that string.
                SpannableString spannable = DensityUtil.buildSpannable(
                        (ApplicationUtil) activity.getApplication(), activity.loader, subcomment);
                int nicknameLen = nickname.length();
                int nicknameLen2;
                if (item.comments[i].toNickname == null) {
                    nicknameLen2 = 0;
                } else {
                    nicknameLen2 = item.comments[i].toNickname.length();
                }
                int light_gray4 = context.getResources().getColor(R.color.light_gray4);
                spannable.setSpan(new ForegroundColorSpan(textColor),
                        0, nicknameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new MamaClickableSpan(activity, item.comments[i].miyaid,
                        item.comments[i].nickname, activity.miyaid, PersonageStateActivity.class.getName(), light_gray4, 0), 0, nicknameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (replied) {
                    // " 回复 " is four characters, so the target name starts at nicknameLen + 4, and
                    // the range ends one character after it to include the colon. For "Ann 回复 Bo:
                    // hi", the target span covers "Bo:" (7 to 10) and the reply span covers " hi"
                    // (10 to 13).
                    spannable.setSpan(new ForegroundColorSpan(textColor), nicknameLen + 4, nicknameLen + nicknameLen2 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The target's name span passes MamaQuanHomeActivity's class name, while the
                    // author's span above passes PersonageStateActivity's.
                    spannable.setSpan(new MamaClickableSpan(activity, item.comments[i].toId, item.comments[i].toNickname, activity.miyaid, MamaQuanHomeActivity.class.getName(), light_gray4, 0), nicknameLen + 4, nicknameLen + nicknameLen2 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ReplySpan(position, item.id, subcomments), nicknameLen + nicknameLen2 + 5, subcomment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Without a reply, ": " is two characters, so in "Ann: hi" the reply span
                    // starts at 5 and covers "hi".
                    spannable.setSpan(new ReplySpan(position, item.id, subcomments), nicknameLen + 2, subcomment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                subContentView.setText(spannable);

                subContentView.setMovementMethod(LinkMovementClickMethod.getInstance()); //评论里的点击事件。
                subContentView.setTag(position);
                // The long-press menu is attached to both the text and its row so either one
                // raises it; it receives the post owner's id so the menu can offer deletion.
                subContentView.setOnLongClickListener(new CommentLongClickListener(item.comments[i], position, item.miyaid));

                // 添加到评论列表。
                holder.commentContainer.addView(v);
                v.setOnLongClickListener(new CommentLongClickListener(item.comments[i], position, item.miyaid));
            }
            // When fewer comments are loaded than commentNumber, a footer row shows "查看更多评论(N)"
            // with the server total; no listener is set on it here.
            if (item.comments.length < item.commentNumber) {
                View v = inflater.inflate(R.layout.argue_sub_comment, null);
                TextView subContentView = (TextView) v.findViewById(R.id.sub_name);
                subContentView.setText("查看更多评论" + "(" + item.commentNumber + ")");
                holder.commentContainer.addView(v);
            }
        }
    }

    /**
     * 点赞
     */
    public void praise(String dynamic, int position,
                       TextView praiseView) {
        //点赞路径：	
        String url = ServerConfig.BASE_URL + "front/diary/praise.htm";
        // The request object is given this adapter, the row position and the praise view along
        // with the post id.
        PraiseRequest2 praiseRequest = new PraiseRequest2(
                this, context, position, praiseView, dynamic);
        HttpUtil.load(url, praiseRequest, false);
    }

    /**
     * The toast with the server's reason shows only when the status is exactly "0"; the three
     * conditions reduce to that single check. The local praise change made before the request is
     * kept either way.
     */
    final void onPraiseResponse(String response, int position) {
        details.get(position);
        ResponseStatus status = JsonMapper.fromJsonString(response, ResponseStatus.class);
        if (!"1".equals(status.getStatus()) && !"2".equals(status.getStatus()) && "0".equals(status.getStatus())) {
            Toast.makeText(context, status.getReason(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Span over the text after a comment's names. Tapping it opens the activity's input bar set up
     * as a reply to that comment's author.
     */
    public final class ReplySpan extends ClickableSpan {
        int detailId;
        int position;
        MamaQuanComment comment;

        public ReplySpan(int position, int detailId, MamaQuanComment mamaQuanComment) {
            this.detailId = detailId;
            this.position = position;
            this.comment = mamaQuanComment;
        }

        public void onClick(View widget) {

            // A viewer whose configured name contains "游客" is treated as a guest and cannot reply;
            // the same check guards praise, comment and repost.
            if (activity.getMyApplication().getConfig().getName().indexOf("游客") >= 0) {
                ToastUtil.show(activity,
                        PersonageStateActivity.class.getName(), "游客不能回复哦~");
            } else {
                activity.bottomlin.setVisibility(View.VISIBLE);
                String toNickname = comment.nickname;
                String toId = comment.miyaid;
                activity.mamaquancomment_editText.setHint("回复给" + toNickname);
                // Passes the post id, the activity's miyaid and the reply target to the activity
                // before focusing the input and forcing the soft keyboard open.
                activity.setinfosub(detailId, activity.miyaid, toId, toNickname);
                activity.mamaquancomment_editText.requestFocus();
                activity.inputManager.showSoftInput(activity.mamaquancomment_editText, 0);
            }
        }

        /**
         * Colours the reply text gray without an underline, overriding ClickableSpan's default
         * link look.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.light_gray4));
            ds.setUnderlineText(false);
        }

    }

    final class ItemClickListener implements View.OnClickListener {
        int position;
        TextView praiseView;

        public ItemClickListener(int position, TextView praiseView) {
            this.position = position;
            this.praiseView = praiseView;
        }

        @Override
        public void onClick(View v) {
            MamaQuanDetail detail = details.get(position);
            switch (v.getId()) {
                case R.id.delete:
                    BaseDialog dialog = new DeleteDynamicDialog(MamaQuanAdapter3.this,
                            activity, detail);
                    dialog.setTitle("消息提示");
                    dialog.setContent("确定要删除这条动态吗？");
                    dialog.showDialog();
                    break;
                case R.id.argue_favour_num:
                    // 游客不能点赞:
                    if (activity.getMyApplication().getConfig().getName().indexOf("游客") >= 0) {
                        ToastUtil.show(activity,
                                PersonageStateActivity.class.getName(), "游客不能点赞哦~");
                    } else {
                        // The key is the position that getView stored in the praise view's tag.
                        int key = Integer.parseInt(praiseView.getTag().toString());
                        //妈妈圈点赞次数：
                        if (praisingViews.get(key) == null) {
                            StatService.onEvent(context, "MAMA_PARISE", "妈妈圈点赞", 1);
                            TCAgent.onEvent(context, "MAMA_PARISE", "妈妈圈点赞");
                            praisingViews.put(key, praiseView);
                            // The row is updated from the current praised flag before the request
                            // is sent, so the icon and count change without waiting for the
                            // server.
                            updatePraise(detail.praised, position, praiseView);
                            praise(String.valueOf(detail.id), position,
                                    praiseView);
                        }
                    }
                    break;
                case R.id.argue_comment_num:
                    // 游客不能评论:
                    if (activity.getMyApplication().getConfig().getName().indexOf("游客") >= 0) {
                        ToastUtil.show(activity,
                                PersonageStateActivity.class.getName(), "游客不能评论哦~");
                    } else {
                        StatService.onEvent(context, "MAMA_REPLY", "妈妈圈回复", 1);
                        TCAgent.onEvent(context, "MAMA_REPLY", "妈妈圈回复");
                        activity.bottomlin.setVisibility(View.VISIBLE);
                        activity.mamaquancomment_editText.setHint("");
                        activity.mamaquancomment_editText.requestFocus();
                        activity.inputManager.showSoftInput(activity.mamaquancomment_editText, 0);  //- 强制显示。
                        // A null target id and nickname make the input a comment on the post
                        // itself, unlike ReplySpan, which fills in a target.
                        activity.setinfosub(detail.id, activity.config.getUsername(), null, null);
                    }
                    break;
                case R.id.userpic:
                    //头像点击事件：
                    //此时跳转到对应的主页即可：
                    Intent intent = new Intent(context,
                            Discover_MyHome.class);
                    // The "my" flag is sent when the post's author is the logged-in user, and
                    // "other" otherwise; either way the author's id goes as "miyaId".
                    if (activity.getMyApplication().getConfig().getUsername().equals(detail.miyaid)) {
                        intent.putExtra("flag", "my");
                    } else {
                        intent.putExtra("flag", "other");
                    }
                    intent.putExtra("miyaId", detail.miyaid);  //--表示传过去的key。
                    intent.putExtra("targetClassName", MumDetailsActivity.class.getName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles the viewer's praise locally. Not praised adds the viewer at the end of praises and
     * increments praiseNumber; praised removes every entry with the viewer's id and decrements,
     * never below zero. For example, [A, B] with count 2 becomes [A, B, me] with count 3.
     */
    void updatePraise(boolean isPraised, int position,
                      TextView praiseView) {

        int key = Integer.parseInt(praiseView.getTag().toString());
        if (praisingViews.get(key) != null) {
            // Clears the entry ItemClickListener put in, so the next tap on this row can praise
            // again.
            praisingViews.remove(key);
        }
        MamaQuanDetail detail = details.get(position);
        ArgueUser user = new ArgueUser();
        user.miyaid = activity.config.getUsername();
        user.nickname = activity.config.getName();
        // detail.praises must not be null here, since both branches read its length.
        ArgueUser[] oldUsers = detail.praises;
        if (!isPraised) {
            ArgueUser[] newUsers = new ArgueUser[oldUsers.length + 1];

            details.get(position).praiseNumber++;
            for (int i = 0; i < oldUsers.length; i++) {
                newUsers[i] = oldUsers[i];
            }
            newUsers[oldUsers.length] = user;
            details.get(position).praises = newUsers;
            details.get(position).praised = true;
            notifyDataSetChanged();

        } else {

            if (details.get(position).praiseNumber > 0) {
                details.get(position).praiseNumber--;
            }
            ArrayList<ArgueUser> userslist = new ArrayList<ArgueUser>();

            for (int i = 0; i < oldUsers.length; i++) {
                if (!oldUsers[i].miyaid.equals(activity.config.getUsername())) {
                    userslist.add(oldUsers[i]);
                }
            }
            ArgueUser[] newUsers = new ArgueUser[userslist.size()];

            for (int i = 0; i < userslist.size(); i++) {
                newUsers[i] = userslist.get(i);
            }
            details.get(position).praises = newUsers;
            details.get(position).praised = false;
            notifyDataSetChanged();
        }
    }

    /**	   
     * 添加评论。
     */
    public void addComment(HashMap<String, Object> updatedMap, MamaQuanDetail detail, Integer id) {
        MamaQuanComment newComment = null;
        if (detail.comments.length < 2 || detail.commentNumber <= detail.comments.length) {

            // 评论不足两条或已全部加载时，直接添加。
            newComment = new MamaQuanComment();
            newComment.miyaid = activity.config.getUsername();
            newComment.nickname = activity.config.getName();
            // Reply fields are copied only when the map carries a toId, so a plain comment keeps a
            // null toNickname and showComments renders it without "回复".
            if (updatedMap.get("toId") != null) {
                newComment.toId = (String) updatedMap.get("toId");
                newComment.toNickname = (String) updatedMap.get("toNickname");
            }
            newComment.content = (String) updatedMap.get("content");
            // The id passed in becomes the new comment's id, which deleteComment and reporting
            // later send for it.
            newComment.id = id;
            Log.i("--刷新-评论---id->", "***********" + newComment.id);

            MamaQuanComment[] oldComments = detail.comments;

            MamaQuanComment[] newComments = new MamaQuanComment[oldComments.length + 1];
            for (int i = 0; i < oldComments.length; i++) {
                newComments[i] = oldComments[i];
            }
            newComments[oldComments.length] = newComment;
            detail.comments = newComments;

        }

        detail.commentNumber++;
        notifyDataSetChanged();

    }

    /**
     * Adds the viewer to an ArgueComment's praisers and increments its count. The comment is not
     * part of details; notifyDataSetChanged only redraws the list.
     */
    public void udfavor(ArgueComment comment) {
        ArgueUser user = new ArgueUser();
        user.miyaid = activity.config.getUsername();
        user.nickname = activity.config.getName();
        ArgueUser[] newPraises;
        newPraises = new ArgueUser[comment.parises.length + 1];
        for (int i = 0; i < newPraises.length - 1; i++) {
            newPraises[i] = comment.parises[i];
        }
        newPraises[newPraises.length - 1] = user;
        comment.parises = newPraises;
        comment.praise++;
        this.notifyDataSetChanged();
    }

    /**
     * 删除动态
     */
    void deleteDynamic(MamaQuanDetail detail, int position) {
        String url = ServerConfig.BASE_URL + "front/diary/delete.htm";
        HttpUtil.load(url, new DeleteDynamicRequest(this, context, detail, position, url), false);
    }

    /**
     * 删除评论
     */
    public void deleteComment(MamaQuanComment comment, int position, int type) {
        String url = ServerConfig.BASE_URL + "front/diary/deletecomm.htm";
        HttpUtil.load(url, new DeleteCommentRequest(this, context, position, comment, type, url), false);
    }

    /**
     * Builds the post menu labels each time the report button is tapped and hands the post and its
     * position to the shared DetailPopupMenu.
     */
    final class DetailClickListener implements View.OnClickListener {
        MamaQuanDetail detail;
        int position;

        public DetailClickListener(MamaQuanDetail argue, int position) {
            this.detail = argue;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            List<String> menuTexts = new ArrayList<String>();
            menuTexts.add("收藏");
            if (detailMenu == null) {
                detailMenu = new DetailPopupMenu(v, activity);
            }
            detailMenu.setMenuData(detail, new DetailMenuCallback(), position);

            // The second label is "删除" when the viewer owns the page or has isDeleteDiary, and
            // "举报" otherwise. DetailMenuCallback's case 1 branches on the same flags.
            if (activity.isDeleteDiary || activity.self) {
                menuTexts.add("删除");
            } else if (!activity.self) {
                menuTexts.add("举报");
            }
            menuTexts.add("转发");
            //举报按钮：
            if (!menuTexts.contains("举报")) {
                if (!activity.self) {
                    menuTexts.add("举报");

                }
            }
            detailMenu.showpop(menuTexts);
        }
    }

    final class CommentLongClickListener implements View.OnLongClickListener {
        MamaQuanComment comment;
        int position;
        String ownerId; // 动态的拥有者ID

        public CommentLongClickListener(MamaQuanComment comment, int position, String ownerId) {
            this.comment = comment;
            this.position = position;
            this.ownerId = ownerId;
        }

        @Override
        public boolean onLongClick(View v) {
            List<String> menuTexts = new ArrayList<String>();
            menuTexts.add("复制");
            // A new menu is built for every long press and kept in commentMenu, so the copy
            // handlers in both callbacks can hide it.
            commentMenu = new CommentPopupMenu(v, position, comment,
                    new CommentMenuCallback(), activity, ownerId);
            // "删除" is offered to the comment's author, the post's owner and viewers with
            // isDeleteDiary; "举报" is offered to anyone who did not write the comment. A plain
            // viewer on another user's comment sees 复制 and 举报.
            if (comment.miyaid.equals(activity.config.getUsername()) || ownerId.equals(activity.config.getUsername()) || activity.isDeleteDiary) {
                menuTexts.add("删除");
            }

            if (!comment.miyaid.equals(activity.config.getUsername())) {
                menuTexts.add("举报");

            }

            commentMenu.showpop(menuTexts);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Fixed two-entry menu for a post's content; the list index selects the post in details.
     */
    final class ListMenuCallback implements MenuPopup2.MenuCallback {

        @Override
        public String[] getMenus(int position) {
            return new String[]{"复制", "收藏"};
        }

        @Override
        public void onMenuClick(int menuIndex, int listIndex) {
            String copy = details.get(listIndex).content;
            switch (menuIndex) {
                case 0:
                    // The content goes through the framework ClipboardManager as plain text, and
                    // any comment menu still open is hidden as well.
                    ClipboardManager systemService = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    systemService.setText(copy);
                    listMenu.hidden();
                    if (commentMenu != null) {
                        commentMenu.hidden();
                    }
                    break;
                case 1:
                    String url2 = ServerConfig.BASE_URL
                            + "front/diary/favorite.htm";
                    // Favourites the post by id; CollectRequest is given this adapter and the URL.
                    HttpUtil.load(url2, new CollectRequest(
                            MamaQuanAdapter3.this, context, details.get(listIndex).id, url2), false);
                default: break;
            }
        }

        @Override
        public String getTitle(int position) {
            return null;
        }
    }

    final class CommentMenuCallback implements CommentPopupMenu.CommentMenuListener {

        @Override
        public void onMenuClick(int menuIndex, int listIndex,
                                MamaQuanComment comment, String ownerId) {
            String copy = comment.content;

            switch (menuIndex) {
                case 0://复制评论
                    Log.i("复制评论", menuIndex + "****" + listIndex + "***" + copy);
                    ClipboardManager systemService = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    systemService.setText(copy);
                    listMenu.hidden();
                    if (commentMenu != null) {
                        commentMenu.hidden();
                    }
                    break;
                case 1:
                    // Index 1 is "删除" for the comment's author or the post's owner and is handled
                    // as a deletion. Otherwise it is either a moderator's "删除" or a plain "举报",
                    // which the inner branch tells apart.
                    if (comment.miyaid.equals(activity.config.getUsername()) || ownerId.equals(activity.config.getUsername())) {
                        Log.i("删除评论", menuIndex + "****" + listIndex);//删除评论
                        deleteComment(comment, listIndex, 0);
                    } else { //举报评论

                        if (activity.isDeleteDiary) {
                            // Viewers with isDeleteDiary pick a deletion reason in a dialog; type
                            // 2 with the comment and no post marks a comment deletion.
                            DeleteTypeDialog typeDialog = new DeleteReasonDialog(MamaQuanAdapter3.this,
                                    activity, 2, null, comment, listIndex);
                            typeDialog.getDeleteType();
                            typeDialog.showDialog();
                        } else if (!comment.miyaid.equals(activity.config.getUsername())) {
                            // The report sends the comment's id and its author's id, with 1 as the
                            // last argument, where post reports pass 0.
                            report.reportUser(activity.miyaid, 3, comment.miyaid, null, null, comment.id, 1);
                        }
                    }
                    if (commentMenu != null) {
                        commentMenu.hidden();
                    }

                    break;
                case 2: // 举报（针对评论）
                    // Reached when "举报" is the third label, which happens when a viewer allowed to
                    // delete looks at someone else's comment.
                    report.reportUser(activity.miyaid, 3, comment.miyaid, null, null, comment.id, 1);
                    if (commentMenu != null) {
                        commentMenu.hidden();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final class DetailMenuCallback implements DetailPopupMenu.DetailMenuListener {

        @Override
        public void onMenuClick(int menuIndex, int listIndex,
                                MamaQuanDetail detail) {
            switch (menuIndex) {
                case 0: // 收藏
                    StatService.onEvent(context, "MAMA_COLLECT", "妈妈圈收藏", 1);

                    String url = ServerConfig.BASE_URL
                            + "front/diary/favorite.htm";
                    HttpUtil.load(url, new CollectRequest(
                            MamaQuanAdapter3.this, context, detail.id, url), false);
                    break;
                case 1: //delete:
                    // The page owner confirms deletion in a dialog; a moderator picks a reason in
                    // a dialog of type 1 with the post; any other viewer's second label is "举报",
                    // so it sends a report.
                    if (activity.self) {
                        BaseDialog dialog = new DeleteDynamicDialog(MamaQuanAdapter3.this,
                                activity, detail);
                        dialog.setTitle("消息提示");
                        dialog.setContent("确定要删除这条动态吗？");
                        dialog.showDialog();
                    } else if (activity.isDeleteDiary) {
                        DeleteTypeDialog typeDialog = new DeleteReasonDialog(MamaQuanAdapter3.this,
                                activity, 1, detail, null, 0);
                        typeDialog.getDeleteType();
                        typeDialog.showDialog();
                    } else if (!activity.self) {
                        report.reportUser(activity.miyaid, 3, detail.miyaid, null, null, detail.id, 0);
                    }
                    if (detailMenu != null) {
                        detailMenu.hidden();
                    }
                    break;
                case 2: // 转发
                    //游客判断转发：
                    if (activity.getMyApplication().getConfig().getName().indexOf("游客") >= 0) {
                        ToastUtil.show(activity,
                                PersonageStateActivity.class.getName(), "游客不能转发哦~");
                    } else {
                        StatService.onEvent(context, "MAMA_SEND_SHARE", "妈妈圈转发", 1);
                        TCAgent.onEvent(context, "MAMA_SEND_SHARE", "妈妈圈转发");

                        repost(String.valueOf(detail.id), detail);

                    }
                    break;

                case 3: // 举报
                    // Index 3 exists only in the moderator's list, and the report is still skipped
                    // on one's own page.
                    if (!activity.self) {
                        StatService.onEvent(context, "MAMA_REPORT", "妈妈圈举报", 1);
                        TCAgent.onEvent(context, "MAMA_REPORT", "妈妈圈举报");
                        report.reportUser(activity.miyaid, 3, detail.miyaid, null, null, detail.id, 0);
                    }
                    if (detailMenu != null) {
                        detailMenu.hidden();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 转发
     */
    public void repost(String id, MamaQuanDetail mamaQuanDetail) {
        String url = ServerConfig.BASE_URL + "front/diary/listone.htm";
        ShareDynamicRequest request = new ShareDynamicRequest(
                MamaQuanAdapter3.this, context, url + id, mamaQuanDetail, id);
        HttpUtil.load(url, request, true);
    }

    /**
     * Opens the group a post created. A fresh listener is made each time a row is bound, so the
     * one-second guard applies per binding.
     */
    final class GroupClickListener implements View.OnClickListener {
        long lastClickTime = 0;

        private MamaQuanDetail detail;

        public GroupClickListener(MamaQuanDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_layout:
                    // Taps less than 1000 ms after the last accepted one are ignored. A tap at t
                    // is accepted, one at t+800 is dropped, and one at t+1200 is accepted.
                    long timeDiffer = System.currentTimeMillis() - lastClickTime;
                    if (timeDiffer > 1000) {
                        // 点击群组：
                        lastClickTime = System.currentTimeMillis();
                        Intent intent = new Intent(activity,  //跳转到群组详情页面
                                OpenQun.class);
                        intent.putExtra("flag", "qunzu");
                        // The group's ids go as "Groupsid", and this activity's class name goes as
                        // "targetClassName".
                        intent.putExtra("Groupsid", detail.createGroup.getGroupids());
                        intent.putExtra("targetClassName", PersonageStateActivity.class.getName());

                        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                default:
                    break;
            }
        }

    }
}
