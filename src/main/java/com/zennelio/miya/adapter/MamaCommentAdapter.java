/*
 * Binds comments to mum_comment_item rows through a holder: an unread marker, a nickname coloured
 * by whether the author is miyaId, the publish time, emoji-rendered content with an optional reply
 * prefix, and a round avatar. Each bind attaches a MamaCommentClickListener to the avatar. That
 * listener reads this adapter's activity, clickAction, miyaId and exceptedStr to decide where a
 * tap goes.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.emoji.EmojiMapper;

import java.util.List;

/**
 * 妈妈圈评论列表adapter
 */
public final class MamaCommentAdapter extends BaseAdapter {
	// 声明Context对象
	private Context context = null;
	// 评论数据列表
	private List<MamaQuanComment> comments = null;
	private LayoutInflater inflater;
	/**
	 * Passed to DensityUtil.buildSpannable to render the emoji text.
	 */
	public EmojiLoader spanHelper;//渲染工具类
	
	
	private final class MamaCommentViewHolder{
		TextView nickname;
		 TextView content;
		 TextView time;
		 ImageView avatar;
		 ImageView unreadMark;
	}
	
	Activity activity=null;
	/**
	 * Chooses the avatar tap target in MamaCommentClickListener: 0 and 1 open different screens,
	 * and other values do nothing.
	 */
	int clickAction=0;
	/**
	 * Compared with each comment's author to colour the user's own comments and to choose the tap
	 * extras.
	 */
	String miyaId;
	String exceptedStr;
	private ImageLoader imageLoader;


	public MamaCommentAdapter(Activity activity, Context context, List<MamaQuanComment> comments,String miyaId,String exceptedStr,int clickAction) {
		super();
		this.context = context;
		this.comments = comments;
		inflater =  LayoutInflater.from(context);
		this.activity=activity;
		this.miyaId=miyaId;
		this.exceptedStr=exceptedStr;
		this.clickAction=clickAction;
		spanHelper = new EmojiLoader(activity);
		this.imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
	}


	/**
	 * 获得content集合总大小
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	/**
	 * 获得content集合<index>位置的信息
	 * 
	 * @param index
	 *            第<index>位置的content
	 * @return
	 */
	@Override
	public Object getItem(int index) {
		// With a null list this returns the boxed integer 0 rather than a comment.
		return comments != null ? (MamaQuanComment) comments.get(index) : 0;
	}

	/**
	 * 获得ListView未来调用的views的id，即此例中，该id为<index>
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * 重写获取view方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MamaCommentViewHolder holder=null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.mum_comment_item, parent, false);
			holder = new MamaCommentViewHolder();
			holder.nickname = (TextView) convertView.findViewById(R.id.username);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.userpic);
			holder.unreadMark = (ImageView) convertView.findViewById(R.id.isread);
			convertView.setTag(holder);
		}else{
			holder=(MamaCommentViewHolder) convertView.getTag();
		}
		MamaQuanComment comment = comments.get(position);
		
		if(!comment.isread){
			holder.unreadMark.setVisibility(View.VISIBLE);
		}else{
			holder.unreadMark.setVisibility(View.GONE);
		}
		int my=context.getResources().getColor(R.color.light_red);
		int colored=context.getResources().getColor(R.color.black2);
		// comment.miyaid must be non-null here, since equals is called on it.
		if(comment.miyaid.equals(miyaId)){
			holder.nickname.setTextColor(my);
		}else{
			holder.nickname.setTextColor(colored);
		}
		holder.nickname.setText(comment.nickname);
		holder.time.setText(comment.publishTime);
		
		
		//处理回复内容
		String temp = "";
		// The prefix is added only when the reply target differs from the author: A replying to B
		// with content "hi" gives " 回复 B: hi", while A replying to A gives just "hi".
		if(comment.toNickname != null && !comment.toNickname.equals(comment.nickname)){
			temp = " 回复 "+comment.toNickname+": ";
		}
		// Empty content skips setText entirely, prefix included, so the view keeps its previous
		// text.
		if (!TextUtils.isEmpty(comment.content)) {
			// Emoji are replaced before the spannable is built from the combined prefix and
			// content.
			temp = temp + EmojiMapper.replaceEmojis(comment.content);
			SpannableString spannable=DensityUtil.buildSpannable((ApplicationUtil) activity.getApplication(), spanHelper, temp);
			holder.content.setText(spannable);

		}
		imageLoader.displayImage(comment.pic, holder.avatar,ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,false,false));
		
		holder.avatar.setOnClickListener(new MamaCommentClickListener(this,comment));
		return convertView;
	}
	

	
}
