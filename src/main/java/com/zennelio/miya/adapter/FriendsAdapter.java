/*
 * Backs a contact list that mixes section headers with friend rows. A header is any entry whose
 * nickname is one character long and whose miyaid is null; isEnabled makes these rows unclickable
 * and getView draws them from the index layout. Every other entry gets a recycled connect_item row
 * with a name, a rounded avatar and a title badge, and its views are held in a FriendViewHolder
 * stored as the view's tag. The constructor clears checkflag on every friend, so the caller's list
 * is changed in place.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.util.BadgeHelper;

import java.util.ArrayList;

/**
 * 通讯录好友的适配器
 *
 */
public final class FriendsAdapter extends BaseAdapter
{
    /**
     * Set by the constructor; no method here reads it.
     */
    ListView listView;

    /*
     * 含有索引数字的布局
     */
    View indexItem;

    /**
     * indexItem and indexText hold only the last header view that getView built, and each new
     * header row overwrites them.
     */
    TextView indexText;

    @Override
    public final boolean isEnabled(int position)
    {
        // This is the same header test as in getView. For example, nickname "A" with a null miyaid
        // is a header and cannot be clicked, while "A" with a miyaid is a normal friend.
        if (friends.get(position).nickname.length() == 1
                && friends.get(position).miyaid == null)
        {
            return false;
        }
        return super.isEnabled(position);
    }

    /*
     * 通讯录列表的数据
     */
    private ArrayList<Friends> friends;

    /* 上下文 */
    private Context context;

    /* 图片缓存类 */
    private BitmapLoader userCache;
    private ImageLoader imageLoader ;

    /**
     * 构造方法，对成员初始化
     * 
     * @param activity 上下文
     * @param friends 列表数据
     * @param listView 列表
     */
    public FriendsAdapter(Activity activity,
            ArrayList<Friends> friends, ListView listView)
    {
        context = activity;
        this.friends = friends;
        // The activity's Application must be an ApplicationUtil, or this cast throws.
        userCache = ((ApplicationUtil) activity
                .getApplication()).getFileManager();
        this.listView = listView;
        // Every friend's check mark is reset before the list is first shown.
        for (int i = 0; i < this.friends.size(); i++)
        {
            this.friends.get(i).checkflag = false;
        }
        imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount()
    {
        return friends.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position)
    {
        return friends.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position)
    {
        // The position itself serves as the id, so ids shift whenever entries are added or
        // removed.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(final int position, View convertView,
            ViewGroup parent)
    {
        String firstPy = friends.get(position).nickname;
        String miyaid = friends.get(position).miyaid;

        if (firstPy.length() == 1 && miyaid == null)
        {
            // Header views are inflated fresh on every call and are never recycled.
            indexItem = LayoutInflater.from(context).inflate(R.layout.index,
                    null);
            indexText = (TextView) indexItem.findViewById(R.id.indexTv);
            indexText.setText(friends.get(position).nickname);
            convertView = indexItem;
        }
        else
        {

            FriendViewHolder holder = null;
            // A recycled view is reused only if it is a LinearLayout. Anything else, including a
            // null convertView, gets a new connect_item row and holder.
            if (convertView == null
                    || !(convertView instanceof LinearLayout))
            {
                holder = new FriendViewHolder();
                convertView = View.inflate(context, R.layout.connect_item,
                        null);

                holder.nameText = (TextView) convertView
                        .findViewById(R.id.itemTv);
                holder.titleBadge = (TextView) convertView
                        .findViewById(R.id.xunzhang);
                holder.followText = (TextView) convertView
                        .findViewById(R.id.tv_guanzhu);

                holder.headImage = (ImageView) convertView
                        .findViewById(R.id.userpic);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.item_checkox);
                convertView.setTag(holder);
            }
            else
            {
                holder = (FriendViewHolder) convertView.getTag();
            }
            // 设置好友数据
            final Friends friend = friends.get(position);
            // An entry whose miyaid is "my" shows only its name: the avatar is hidden, and no
            // image load or badge update happens.
            if (!TextUtils.isEmpty(friend.miyaid) && friend.miyaid.equals("my"))
            {
                holder.nameText.setText(friend.nickname);
                holder.headImage.setVisibility(View.GONE);
            }
            else
            {
                holder.headImage.setVisibility(View.VISIBLE);
                holder.nameText.setText(friend.nickname);
                // Loads the avatar asynchronously with rounded options, using user_pic as the
                // placeholder.
                imageLoader.displayImage(friend.pic,
						holder.headImage,
                        ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, true));
                // When titles is null the badge is hidden, so a reused row does not show the badge
                // of the friend it last displayed.
                if (friend.titles != null)
                {
                    holder.titleBadge.setVisibility(View.VISIBLE);
                    // Throws if titles.chat is not numeric.
                    BadgeHelper.showBadge(holder.titleBadge, friend.titles.chat);
                }
                else
                {
                    holder.titleBadge.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one friend row so that findViewById runs only once per inflated
     * row.
     */
    static final class FriendViewHolder
    {
        /* 头像 */
        ImageView headImage;

        /* 昵称 */
        TextView nameText;

        /* 称号 */
        TextView titleBadge;

        /* 关注邀请 */
        TextView followText;

        /* 复选框 */
        CheckBox checkBox;
    }
}
