/*
 * Binds a list of MamaQuanDetail posts to recycled row views, filling each row with nickname,
 * birth label, content, time, praise and comment counts, avatar and a cover image. Rows react to
 * three kinds of tap: the content opens the detail screen through DetailClickListener, the avatar
 * opens the poster's profile, and the praise count toggles a like. A like is applied to the local
 * list at once by updatePraiseState and then sent by sendPraise through PraiseRequest, whose reply
 * comes back to onPraiseResponse. The fields praiseViews, lastClickTime and activity are
 * package-visible so those helper classes can share them.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ArgueComment;
import com.zennelio.miya.bean.ArgueUser;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.myview.CollapsibleTextView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MamaQuanAdapter2 extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MamaQuanDetail> details;
    /**
     * Keyed by row position and holding the praise view of a like being handled; an entry is put
     * when a like is clicked, and removed in updatePraiseState or when PraiseRequest fails.
     */
    HashMap<Integer, TextView> praiseViews = new HashMap<Integer, TextView>();
    private BitmapUtils bitmapUtils;
    MamaQuanHomeActivity activity;
    /**
     * Time in milliseconds of the last accepted content tap, read and written by
     * DetailClickListener so that taps within one second of each other are ignored.
     */
    long lastClickTime = 0;
    private ImageLoader imageLoader;
    /**
     * Reassigned on every bind, so it only holds the icon of the row bound last.
     */
    private Drawable praiseIcon;

    public MamaQuanAdapter2(
            MamaQuanHomeActivity activity, Context context,
            ArrayList<MamaQuanDetail> datas)
    {
        this.context = context;
        this.activity = activity;
        this.details = datas;
        this.inflater = LayoutInflater.from(context);
        // Both lookups cast the application object to ApplicationUtil, so the app must run with
        // that application class or construction throws ClassCastException.
        bitmapUtils = ((ApplicationUtil) context.getApplicationContext())
                .getFileManager().getChatBitmapUtils(activity);
        imageLoader = ((ApplicationUtil) ApplicationUtil.getAppContext()).getImageLoader();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return details != null ? details.size() : 0;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Rows are inflated and their child views looked up only once; recycled rows reuse the
        // ViewHolder stored as the tag, so every view must be set on each bind to clear the
        // previous row's values.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mamaquan_home_item, parent,
                    false);
            holder = new ViewHolder();
            holder.nicknameText = (TextView) convertView
                    .findViewById(R.id.username);
            holder.birthText = (TextView) convertView.findViewById(R.id.birth);
            holder.userPic = (ImageView) convertView.findViewById(R.id.userpic);
            holder.contentText = (CollapsibleTextView) convertView
                    .findViewById(R.id.comment_content);
            holder.praiseText = (TextView) convertView
                    .findViewById(R.id.argue_favour_num);
            holder.commentText = (TextView) convertView
                    .findViewById(R.id.argue_comment_num);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.photoImage = (ImageView) convertView
                    .findViewById(R.id.photo_img);
            holder.videoImage = (ImageView) convertView
                    .findViewById(R.id.video_img);
            holder.gradeText = (TextView) convertView.findViewById(R.id.grade);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The details list must still hold this index; positions come from getCount, which is
        // bounded by its size.
        final MamaQuanDetail detail = details.get(position);
        StringBuffer sb = new StringBuffer();
        holder.nicknameText.setText(detail.nickname);
        // The buffer holds only the post content and is passed as text to DensityUtil.showContent.
        sb.append(detail.content);

        // 添加孕期信息
        if (!TextUtils.isEmpty(detail.birth))
        {
            Resources res = context.getResources();
            Drawable drawable1 = res.getDrawable(R.drawable.state_comment);
            // Bounds are the drawable's minimum size minus 4 pixels in each direction;
            // setCompoundDrawables draws with the bounds already set.
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth() - 4,
                    drawable1.getMinimumHeight() - 4);
            holder.commentText.setCompoundDrawables(drawable1, null, null, null);
            // The exact label 宝宝今天出生 and any label not starting with 宝宝 get the gestation sign on
            // the circle background; other labels starting with 宝宝 get the baby sign on the
            // gestation background. Both branches drop the first two characters, so 宝宝今天出生 shows
            // as 今天出生, and birth must be at least two characters long.
            if (detail.birth.equals("宝宝今天出生")
                    || !detail.birth.startsWith("宝宝"))
            {
                Drawable drawable = res.getDrawable(R.drawable.gestaion_sign);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.birthText.setCompoundDrawables(drawable, null, null,
                        null);
                holder.birthText
                        .setBackgroundResource(R.drawable.baby_circlebg);
                holder.birthText.setText(detail.birth.substring(2,
                        detail.birth.length()));
            } else
            {
                Drawable drawable = res.getDrawable(R.drawable.baby_sign);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.birthText.setCompoundDrawables(drawable, null, null,
                        null);
                holder.birthText.setBackgroundResource(R.drawable.gestation_bg);
                holder.birthText.setText(detail.birth.substring(2,
                        detail.birth.length()));
            }
        } else
        {
            // An empty birth clears the icon, background and text, so a recycled row keeps none of
            // them.
            holder.birthText.setCompoundDrawables(null, null, null, null);
            holder.birthText.setBackgroundResource(0);
            holder.birthText.setText("");
        }

        DensityUtil.showContent((ApplicationUtil)activity.getApplication(), activity.loader, holder.contentText, sb.toString(), activity, detail, position, "mum");
        holder.timeText.setText(detail.publishTime);
        holder.praiseText.setText(detail.praiseNumber + "");

        // 根据是否赞过设置点赞图标
        if (detail.praised)
        {
            Resources res = activity.getResources();
            praiseIcon = res.getDrawable(R.drawable.state_p);
            praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth() - 4,
                    praiseIcon.getMinimumHeight() - 4);
            holder.praiseText.setCompoundDrawables(praiseIcon, null, null, null);
        } else
        {
            Resources res = activity.getResources();
            praiseIcon = res.getDrawable(R.drawable.state_praise);
            praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth() - 4,
                    praiseIcon.getMinimumHeight() - 4);
            holder.praiseText.setCompoundDrawables(praiseIcon, null, null, null);
        }

        // The position tag is read back with parseInt by ItemClickListener, updatePraiseState and
        // PraiseRequest to key praiseViews.
        holder.praiseText.setTag(position);
        // A new listener is built on each bind, so its own one-second lastClick starts from zero
        // every time the row is rebound.
        holder.praiseText.setOnClickListener(new ItemClickListener(position,
                holder.praiseText));
        // Counts over 99 show as 99+: a praiseNumber of 120 gives 99+, and 99 gives 99. This
        // replaces the plain count set above.
        if (detail.praiseNumber > 99)
        {
            holder.praiseText.setText("99+");
        } else
        {
            holder.praiseText.setText(detail.praiseNumber + "");
        }

        holder.commentText.setTag(position);
        if (detail.commentNumber > 99)
        {
            holder.commentText.setText("99+");
        } else
        {
            holder.commentText.setText(detail.commentNumber + "");
        }
        imageLoader.displayImage(detail.userpic, holder.userPic,
                ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false,
                        true));
        // The avatar listener is handed the praise view too; its avatar branch uses only the
        // position.
        holder.userPic.setOnClickListener(new ItemClickListener(position,
                holder.praiseText));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.photoImage
                .getLayoutParams();
        // The cover image fills the row's width, takes the activity's width value as its height,
        // and is cropped to fit.
        lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
        lp.height = activity.width;
        holder.photoImage.setLayoutParams(lp);
        holder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The play marker is hidden first and shown again only for posts with a video, so recycled
        // rows do not keep it.
        holder.videoImage.setVisibility(View.GONE);
        // With no photo or video, the group creator's picture is shown if present, otherwise the
        // poster's avatar; a group with an empty pic shows the default image.
        if (TextUtils.isEmpty(detail.viedos) && TextUtils.isEmpty(detail.photos))
        {

            if (detail.createGroup != null)
            {
                GroupUsers user = detail.createGroup;
                if (!TextUtils.isEmpty(user.getPic()))
                {
                    loadImage(holder.photoImage, null, user.getPic());
                } else
                {
                    loadImage(holder.photoImage, null, null);
                }
            } else
            {
                loadImage(holder.photoImage, null, detail.userpic);
            }
        } else
        {
            if (!TextUtils.isEmpty(detail.viedos))
            {
                holder.videoImage.setVisibility(View.VISIBLE);
            }
            // A post with photos shows its first photo; a video-only post has empty photos and
            // passes two empty sources to loadImage.
            loadImage(holder.photoImage, detail.photos, null);
        }

        // A row without a title clears the title text so a recycled row shows no earlier title.
        if (!TextUtils.isEmpty(detail.title))
        {
            holder.titleText.setText(detail.title);
        } else
        {
            holder.titleText.setText("");
        }

        // Tapping the expandable text's inner view opens the post detail.
        holder.contentText.contentText.setTag(position);
        holder.contentText.contentText
                .setOnClickListener(new DetailClickListener(this, detail,
                        position));
        // The grade view is hidden in both cases; the title's chat value is still written to it
        // when titles is present.
        if (detail.titles != null)
        {
            holder.gradeText.setVisibility(View.GONE);
            holder.gradeText.setText(detail.titles.chat + "");
        } else
        {
        	 holder.gradeText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes the first URL of a comma-separated photos string, otherwise userpic, stores it as the
     * view's tag and hands it to BitmapUtils. Example: photos "a.jpg,b.jpg" shows a.jpg. With both
     * sources empty, the URL passed is null and the tag is left unchanged.
     */
    private void loadImage(ImageView imageView, String photos, String userpic)
    {
        String url = null;
        if (!TextUtils.isEmpty(photos))
        {
            String[] urls = photos.split(",");
            imageView.setTag(urls[0]);
            url = urls[0];
        } else if (!TextUtils.isEmpty(userpic))
        {
            url = userpic;
            imageView.setTag(url);
        }

        bitmapUtils.display(imageView, url);
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    public static final class ViewHolder
    {
        TextView nicknameText;
        TextView birthText;
        CollapsibleTextView contentText;
        TextView praiseText;
        TextView timeText;
        /**
         * 评论数
         */
        TextView commentText;

        /**
         * 称号
         */
        TextView gradeText;
        /**
         * 标题
         */
        TextView titleText;

        ImageView userPic;
        ImageView photoImage;
        ImageView videoImage;
    }

    // 头像和点赞的点击监听Listener
    class ItemClickListener implements View.OnClickListener
    {
        /**
         * The row position this listener was built for; the post is looked up in details by this
         * index when the click arrives.
         */
        int position;
        TextView praiseView;
        long lastClick = 0;

        public ItemClickListener(int position, TextView praiseView)
        {
            this.position = position;
            this.praiseView = praiseView;
        }

        @Override
        public void onClick(View v)
        {
            MamaQuanDetail detail;
            detail = details.get(position);
            // Only the avatar and the praise count are handled; taps on any other view do nothing.
            switch (v.getId())
            {

            case R.id.userpic:
                // A 1000 ms debounce per listener instance; both analytics services record the
                // avatar tap before the profile screen opens.
                if (System.currentTimeMillis() - lastClick > 1000)
                {
                    StatService.onEvent(context, "MAMA_OTHER",
                            "妈妈圈点击他人头像", 1);
                    TCAgent.onEvent(context, "MAMA_OTHER", "妈妈圈点击他人头像");
                    lastClick = System.currentTimeMillis();
                    Intent intent = new Intent(activity,
                            PersonageStateActivity.class);
                    intent.putExtra("miyaid", detail.miyaid);
                    intent.putExtra("nickname", detail.nickname);
                    intent.putExtra("pic", detail.userpic);
                    // The self extra is true when the post's miyaid equals the signed-in user's
                    // miyaid held by the activity.
                    if (detail.miyaid.equals(activity.miyaid))
                    {
                        intent.putExtra("self", true);
                    } else
                    {
                        intent.putExtra("self", false);
                    }
                    intent.putExtra("exceptedStr", detail.birth);
                    intent.putExtra("isDeleteDiary", activity.isDeleteDiary);
                    
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                }

                break;

            case R.id.argue_favour_num:
                // A nickname containing 游客 only shows a toast and sends nothing.
                if(activity.mynickname.indexOf("游客")>=0){
                    ToastUtil.show(activity,MamaQuanHomeActivity.class.getName(), "游客不能点赞哦~");
                }else{
                    // The key comes from the view's tag rather than the captured position, and a
                    // like is handled only when praiseViews has no entry for that key.
                    int pos = Integer.parseInt(praiseView.getTag().toString());
                    if (praiseViews.get(pos) == null)
                    {
                        StatService.onEvent(context, "MAMA_PARISE", "妈妈圈点赞", 1);
                        TCAgent.onEvent(context, "MAMA_PARISE", "妈妈圈点赞");
                        praiseViews.put(pos, praiseView);
                        // The local state is toggled before the request is sent, and
                        // updatePraiseState removes the entry just put, so the list shows the new
                        // state without waiting for the server.
                        updatePraiseState(detail.praised, position, praiseView);
                        sendPraise(String.valueOf(detail.id), position, praiseView);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 给服务器发送点赞信息
     * @param detailId
     * @param position
     * @param praiseView
     */
    public void sendPraise(final String detailId, final int position, final TextView praiseView)
    {
        // The request goes to the praise path under ServerConfig.BASE_URL; its parameters are
        // added by PraiseRequest.initParams.
        String url = ServerConfig.BASE_URL + "front/diary/praise.htm";

        HttpUtil.loadRemote(url, new PraiseRequest(this, context, position, praiseView, detailId), false);
    }

    /**
     * Parses the reply into ResponseStatus. Status 1 and 2 return silently, and status 0 shows the
     * server's reason as a short toast. No branch changes the list, so the like already applied by
     * updatePraiseState stays as shown.
     */
    void onPraiseResponse(String result, int position)
    {
        details.get(position);
        ResponseStatus responseStatus = JsonMapper.fromJsonString(result, ResponseStatus.class);
        if ("1".equals(responseStatus.getStatus()))
        {
            return;
        }
        if ("2".equals(responseStatus.getStatus()))
        {
            return;
        }
        if ("0".equals(responseStatus.getStatus()))
        {
            Toast.makeText(context, responseStatus.getReason(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Toggles the current user's like on one post in the local list; praised is the state before
     * the click. If not praised, the praise array is copied one slot larger with the user
     * appended, praiseNumber goes up by one and praised becomes true. If praised, praiseNumber
     * drops by one but not below zero, each entry with the user's miyaid is removed, and praised
     * becomes false. Example: three praisers including the user leave two, with a count of 2.
     * notifyDataSetChanged then rebinds rows so the icon and count follow.
     */
    void updatePraiseState(boolean praised, int position,
            TextView praiseTextView)
    {
        int pos = Integer.parseInt(praiseTextView.getTag().toString());
        // Clears this row's praiseViews entry, keyed by the view's tag.
        if (praiseViews.get(pos) != null)
        {
            praiseViews.remove(pos);
        }
        MamaQuanDetail detail = details.get(position);
        ArgueUser parise = new ArgueUser();
        parise.miyaid = activity.miyaid;
        parise.nickname = activity.mynickname;
        ArgueUser[] praiseUsers = detail.praises;
        if (!praised)
        { // 没点赞的话，就增加我自己了
            // The new last slot gets the user built above from the activity's miyaid and nickname.
            ArgueUser[] praiseUsers_new = new ArgueUser[praiseUsers.length + 1];
            details.get(position).praiseNumber++;
            for (int i = 0; i < praiseUsers.length; i++)
            {
                praiseUsers_new[i] = praiseUsers[i];
            }
            praiseUsers_new[praiseUsers.length] = parise;
            details.get(position).praises = praiseUsers_new;
            details.get(position).praised = true;
            notifyDataSetChanged();
        } else
        { // 取消赞
            if (details.get(position).praiseNumber > 0)
            {
                details.get(position).praiseNumber--;
            }
            List<ArgueUser> users = new ArrayList<ArgueUser>();
            for (int i = 0; i < praiseUsers.length; i++)
            {
                if (!praiseUsers[i].miyaid.equals(activity.miyaid))
                {
                    users.add(praiseUsers[i]);
                }
            }
            ArgueUser[] praiseUsers_new = new ArgueUser[users.size()];
            for (int i = 0; i < users.size(); i++)
            {
                praiseUsers_new[i] = users.get(i);
            }
            details.get(position).praises = praiseUsers_new;
            details.get(position).praised = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the current user to a comment's praiser array, raises its praise count by one and
     * rebinds the rows. Example: a comment with 2 praisers ends with 3, the user last.
     */
    public void udfavor(ArgueComment comment)
    {
        ArgueUser parise = new ArgueUser();
        parise.miyaid = activity.miyaid;
        parise.nickname = activity.mynickname;
        ArgueUser[] praiseUsers_new = new ArgueUser[comment.parises.length + 1];
        for (int i = 0; i < praiseUsers_new.length - 1; i++)
        {
            praiseUsers_new[i] = comment.parises[i];
        }
        praiseUsers_new[praiseUsers_new.length - 1] = parise;
        comment.parises = praiseUsers_new;
        comment.praise++;
        notifyDataSetChanged();
    }

}
