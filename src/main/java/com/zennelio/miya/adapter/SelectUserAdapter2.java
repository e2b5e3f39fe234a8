/*
 * Lists users the current user can follow. Each row shows an avatar, nickname, signature,
 * pregnancy week, badge title and follow button. The constructor loads the signed-in user from the
 * user database once. getView builds per-row params that pair that user's miyaid with the row
 * user's, then attaches a FollowClickListener2. The listener reads users and focusHelper from this
 * adapter and writes selectedIndex.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.bean.SelectUsers;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.util.BadgeHelper;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class SelectUserAdapter2 extends BaseAdapter {

    /**
     * -1 until a follow button is clicked; after that it holds the clicked row.
     */
    public int selectedIndex = -1;
    public Context context;
    ArrayList<SelectUsers> users;
    UserApi focusHelper;
    ListView listView;
    Users currentUser;
    private ImageLoader imageLoader;


    public SelectUserAdapter2(Activity activity, ArrayList<SelectUsers> users, ListView listview,
            UserApi userapi) {
        context = activity;
        ApplicationUtil application = (ApplicationUtil)activity.getApplication();
        this.users = users;
        listView = listview;
        focusHelper = userapi;
        // Read once here; getView calls getMiyaid on it without a null check, so a stored user
        // must exist.
        currentUser = application.getDbManager(UserDBManager.class,application.getUserDbName()).getUser();
        imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
    }

    public final int getCount() {
        return users.size();
    }

    public final Object getItem(int i) {
        return users.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        SelectUserViewHolder holder;
        // A recycled view that is not a LinearLayout is not reused, and a fresh row is inflated
        // instead.
        if ( view == null || (view != null && !(view instanceof LinearLayout))) {
            holder = new SelectUserViewHolder();
            view = View.inflate(context, R.layout.select_item, null);
            holder.nickname = (TextView) view.findViewById(R.id.tv_lama_id);
            holder.headImage = (ImageView) view.findViewById(R.id.image_head_id);
            holder.signature = (TextView) view.findViewById(R.id.ex_rensu_id);
            holder.pregnancyWeek = (TextView) view.findViewById(R.id.ex_yunzhou_id);
            holder.followButton = (TextView) view.findViewById(R.id.tv_guanzhu);
            holder.titleView = (TextView) view.findViewById(R.id.touxian);
            view.setTag(holder);
        } else {
            holder = (SelectUserViewHolder) view.getTag();
        }
        holder.nickname.setText(users.get(i).getNickname());
        // Only the literal text "null" hides the signature; a real null passes this check and sets
        // empty text.
        if (!"null".equals(users.get(i).getSignature())) {
            holder.signature.setVisibility(View.VISIBLE);
            holder.signature.setText(users.get(i).getSignature());
        } else {
            holder.signature.setVisibility(View.GONE);
        }
        // negative week: no pregnancy info; beyond 40 weeks the baby is born
        int j = users.get(i).getWeek();
        if (j < 0) {
            holder.pregnancyWeek.setVisibility(View.GONE);
        } else if (j < 41) {
            holder.pregnancyWeek.setVisibility(View.VISIBLE);
            holder.pregnancyWeek.setText((new StringBuilder("\u5DF2\u6000\u5B55"))
                    .append(String.valueOf(j)).append("\u5468").toString());
        } else {
            holder.pregnancyWeek.setVisibility(View.VISIBLE);
            holder.pregnancyWeek.setText("\u5B9D\u5B9D\u5DF2\u51FA\u751F");
        }
        // The placeholder is set before loading, so a recycled row does not show the previous
        // user's avatar while the new one loads.
        holder.headImage.setImageResource(R.drawable.user_pic);
        String s = ((SelectUsers) users.get(i)).getPic();
        imageLoader.displayImage(s, holder.headImage,ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,false, false));
        // Followed users get a red label (-65536 is 0xFFFF0000). Others get the green rgb(130,
        // 206, 22).
        if (users.get(i).isFriend()) {
            holder.followButton.setText("\u5DF2\u5173\u6CE8");
            holder.followButton.setTextColor(-65536);
        } else {
            holder.followButton.setText("+\u5173\u6CE8");
            holder.followButton.setTextColor( Color.rgb(130, 206, 22));
        }
        // Without titles the badge view is hidden; otherwise BadgeHelper fills it from the chat
        // title.
        if (users.get(i).titles != null) {
            holder.titleView.setVisibility(View.VISIBLE);
            BadgeHelper.showBadge(holder.titleView, users.get(i).titles.chat);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        TextView followButton = holder.followButton;
        // A new map is built on every bind, so the listener always sends the ids of the row's
        // current user.
        HashMap params = new HashMap();
        params.put("miyaid",currentUser.getMiyaid());
        params.put("miyaidr",users.get(i).getMiyaid());
        FollowClickListener2 listener =new FollowClickListener2(this,i,params);
        followButton.setOnClickListener(listener);
        return view;
    }

    /**
     * Static holder that caches each row's child views; it is looked up again through the view
     * tag.
     */
    static final class SelectUserViewHolder {
        TextView followButton;
        TextView signature;
        TextView nickname;
        TextView   titleView;
        TextView pregnancyWeek;
        ImageView headImage;
    }
}
