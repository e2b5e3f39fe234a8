/*
 * Shows list rows for entries in which the user was mentioned. Each row holds the entry's nickname
 * and avatar, a praise marker, the comment text with emoji, a formatted creation time, and either
 * the diary's photo or its text. Avatars and photos load through the image loader held by the
 * application object, using two option sets built once in the constructor. Emoji text goes through
 * DensityUtil with the hosting activity's application and loader, which is why the adapter needs
 * that activity as well as a context. addComment appends a comment built from a parameter map to
 * an entry's comments array and redraws the list.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennelio.miya.activity.mama.AtMineStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.AtMyState;
import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.emoji.EmojiMapper;

import java.util.ArrayList;
import java.util.HashMap;

public final class AtMineStateAdapter extends BaseAdapter {

	private Context context;
	private AtMineStateActivity activity;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports zero. getView is only called for positions below
	 * getCount.
	 */
	private ArrayList<AtMyState> states;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions photoOptions;
	private DisplayImageOptions avatarOptions;

	public AtMineStateAdapter(Context context, AtMineStateActivity activity,
			ArrayList<AtMyState> states) {

		this.context = context;
		this.activity = activity;
		this.states = states;
		inflater = LayoutInflater.from(context);
		// Taken from the application object rather than created here.
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();

		// Options for diary photos: a default image while loading or for an empty URI, and a
		// separate error image on failure. They cache in memory and on disk, scale EXACTLY, and
		// decode as RGB_565, which takes two bytes per pixel instead of ARGB_8888's four.
		photoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default)
				.showImageForEmptyUri(R.drawable.img_default)
				.showImageOnFail(R.drawable.download_error).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Same caching and decoding as the photos, but the user placeholder appears for loading,
		// empty and failed avatars.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_pic)
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public final int getCount() {
		return states != null ? states.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return states != null ? states.size() : 0;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AtMyState state = states.get(position);

		AtMineStateViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.atminestate_item, parent,
					false);

			holder = new AtMineStateViewHolder();
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.userPic = (ImageView) convertView.findViewById(R.id.userpic);
			holder.statePic = (ImageView) convertView
					.findViewById(R.id.statepic);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.statetext);
			holder.praiseIcon = (ImageView) convertView
					.findViewById(R.id.refid);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (AtMineStateViewHolder) convertView.getTag();
		}

		holder.username.setText(state.nickname);
		if (state.praise) {
			holder.praiseIcon.setVisibility(View.VISIBLE);
		} else {
			holder.praiseIcon.setVisibility(View.GONE);
		}

		String comment = "";
		if (state.content != null) {
			// Content may hold a literal backslash-n pair, which becomes a real newline. Any run
			// of two or more newlines then collapses to one, and only after that are emoji codes
			// mapped. For example, the characters a\n\nb with literal backslashes end up as a and
			// b on two lines.
			comment = state.content.replace("\\n", "\n");
			comment = comment.replaceAll("[\n]{2,}", "\n");
			comment = EmojiMapper.replaceEmojis(comment);
		}

		// Null content passes an empty string, which clears any text a recycled row was showing.
		DensityUtil.setEmojiText(
				(ApplicationUtil) activity.getApplication(), activity.loader,
				holder.commentText, comment);

		// createTime is turned into a long timestamp before DateUtil formats it.
		String time = DateUtil.formatMessageTime(Long
				.valueOf(state.createTime).longValue());
		holder.timeText.setText(time);
		imageLoader.displayImage(state.userpic1, holder.userPic, avatarOptions);

		// Any non-empty photos value is passed as a single image URI, and the photo replaces the
		// diary text. Otherwise the text is shown and the image hidden. Both branches set both
		// visibilities because rows are recycled. state.diary must be non-null.
		if (state.diary.photos != null && state.diary.photos.length() > 0) {
			holder.stateText.setVisibility(View.GONE);
			holder.statePic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(state.diary.photos, holder.statePic,
					photoOptions);
		} else {

			DensityUtil.setEmojiText(
					(ApplicationUtil) activity.getApplication(),
					activity.loader, holder.stateText, state.diary.content);

			holder.statePic.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * The author comes from the activity's user fields. toId and toNickname are copied only when a
	 * toUser key is present, and id must be an Integer or the cast throws. The comments array is
	 * replaced by a copy one longer with the new comment last; for example, 3 comments become 4,
	 * with the new one at index 3. myState.comments must be non-null.
	 */
	public final void addComment(HashMap<String, Object> params,
			AtMyState myState) {
		MamaQuanComment comment = new MamaQuanComment();
		comment.miyaid = activity.miyaid;
		comment.nickname = activity.mynickname;
		if (params.get("toUser") != null) {
			comment.toId = (String) params.get("toId");
			comment.toNickname = (String) params.get("toNickname");
		}
		comment.content = (String) params.get("content");
		comment.id = (Integer) params.get("id");
		MamaQuanComment[] c = new MamaQuanComment[myState.comments.length + 1];
		for (int i = 0; i < myState.comments.length; i++) {
			c[i] = myState.comments[i];
		}
		c[myState.comments.length] = comment;
		myState.comments = c;
		notifyDataSetChanged();
	}

	/**
	 * Caches each row's child views so recycled rows skip findViewById.
	 */
	public static final class AtMineStateViewHolder {

		TextView username;
		ImageView userPic;
		ImageView statePic;
		TextView stateText;
		TextView commentText;
		ImageView praiseIcon;
		TextView timeText;

	}

}
