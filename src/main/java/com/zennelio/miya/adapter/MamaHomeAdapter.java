/*
 * Binds a list of posts to rows showing a cover image, author avatar and details, a praise
 * summary, and comment, read and purchase counts. getView recycles rows through MamaViewHolder and
 * attaches a fresh AvatarClickListener and PraiseClickListener on each bind. A praise tap calls
 * updatePraise to change the local item at once, then requestPraise. requestPraise's
 * PraiseCallback hands the server reply to handleStatus.
 */
package com.zennelio.miya.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mama.MamaHomeActivty2;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ArgueUser;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表
 */
public final class MamaHomeAdapter extends BaseAdapter {

	/**
	 * Time in milliseconds of the last accepted avatar tap. Starting at zero lets the first tap
	 * through.
	 */
	long lastClickTime = 0;
	/**
	 * The pattern keeps exactly two decimals, e.g. 12345 praises gives 1.2345, formatted as "1.23"
	 * before 万 is appended.
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat(".00");
	MamaHomeActivty2 activity;
	/**
	 * The caller's list is kept by reference, so addData grows that same list in place.
	 */
	ArrayList<MamaQuanDetail> items;
	private ImageLoader imageLoader;

	public MamaHomeAdapter(MamaHomeActivty2 activity,
			ArrayList<MamaQuanDetail> items) {
		super();
		this.activity = activity;
		this.items = items;
		imageLoader = ((ApplicationUtil) ApplicationUtil.getAppContext()).getImageLoader();
	}

	/**
	 * Appends a page at the end and redraws. Positions of rows already shown stay unchanged.
	 */
	public void addData(ArrayList<MamaQuanDetail> flows) {
		items.addAll(flows);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		MamaViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated. Recycled rows get their
		// holder back from the view tag.
		if (arg1 == null) {
			viewHolder = new MamaViewHolder();

			arg1 = View.inflate(activity, R.layout.mama_home_item2, null);
			viewHolder.photoImg = (ImageView) arg1.findViewById(R.id.photo_img);
			viewHolder.videoImg = (ImageView) arg1.findViewById(R.id.video_img);
			viewHolder.titleText = (TextView) arg1.findViewById(R.id.title);
			viewHolder.commentNumText = (TextView) arg1
					.findViewById(R.id.argue_comment_num);
			viewHolder.userPicImg = (ImageView) arg1.findViewById(R.id.userpic);
			viewHolder.usernameText = (TextView) arg1
					.findViewById(R.id.username);
			viewHolder.birthText = (TextView) arg1.findViewById(R.id.birth);
			viewHolder.gradeText = (TextView) arg1.findViewById(R.id.grade);

			viewHolder.readNumText = (TextView) arg1
					.findViewById(R.id.see_total);
			viewHolder.commentText = (TextView) arg1
					.findViewById(R.id.comment);

			viewHolder.hotImg = (ImageView) arg1.findViewById(R.id.hot_img);
			viewHolder.shopCountText = (TextView) arg1
					.findViewById(R.id.shop_cout);
			
			viewHolder.praiseButton = (TextView) arg1.findViewById(R.id.favuor_users);
			
			viewHolder.praiseUsersText = (TextView) arg1.findViewById(R.id.favuor_users_text);

			arg1.setTag(viewHolder);
		} else {
			viewHolder = (MamaViewHolder) arg1.getTag();
		}
		// A null item leaves the row showing whatever it was last bound to.
		MamaQuanDetail detail = items.get(arg0);
		if (detail != null) {
			
			// Only flag 2 shows the hot badge. Every other value hides it, which also clears a
			// badge left on a recycled row.
			if (detail.flag==2) {
				viewHolder.hotImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.hotImg.setVisibility(View.GONE);
			}
			
			imageLoader.displayImage(detail.userpic,
					viewHolder.userPicImg, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false,
							true));
			
			// setCompoundDrawables draws nothing without bounds, so each icon is sized to its
			// minimum width and height before being placed left of the text.
			if(detail.praised){
				Drawable drawable = activity.getResources().getDrawable(R.drawable.state_p);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.praiseButton.setCompoundDrawables(drawable, null, null, null);
			} else {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.state_praise);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.praiseButton.setCompoundDrawables(drawable, null, null, null);
			}

			// The position is stored on the button and also captured by the listener. A new
			// listener per bind keeps a recycled row from acting on its previous item.
			viewHolder.praiseButton.setTag(arg0);
			viewHolder.praiseButton.setOnClickListener(new PraiseClickListener(this, detail, arg0, viewHolder));

			TextView praiseUsers = viewHolder.praiseUsersText;
			// Shows the first praiser's name and the total: 8 gives "等8人觉得很赞", 25000 gives
			// "2.50万". With no praisers the text is just "0".
			if (detail.praises != null && detail.praises.length > 0) {
				praiseUsers.setText(detail.praises[0].nickname
						+ " 等"
						+ (detail.praiseNumber >= 10000 ? priceFormat
								.format((float) detail.praiseNumber / 10000)
								+ "万" : String.valueOf(detail.praiseNumber))
						+ "人觉得很赞");
			} else {
				praiseUsers.setText("0");
			}
			
			viewHolder.commentNumText.setText(String
					.valueOf(detail.commentNumberUnit));

			viewHolder.shopCountText.setText(detail.buynum + "");
			viewHolder.usernameText.setText(detail.nickname);

			viewHolder.readNumText.setText(detail.readNumberUnit);

			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("查看全部评论(").append(detail.commentNumberUnit)
					.append(")");
			viewHolder.commentText.setText(strBuffer);

			// Both branches drop the first two characters of birth, so birth is expected to have
			// at least two. Text starting with 宝宝, other than the exact 宝宝今天出生, gets baby_sign on
			// gestation_bg. All other text gets gestaion_sign on baby_circlebg.
			if (!TextUtils.isEmpty(detail.birth)) {

				Resources res = activity.getResources();
				if (!detail.birth.equals("宝宝今天出生")
						&& detail.birth.startsWith("宝宝")) {
					Drawable drawable = res.getDrawable(R.drawable.baby_sign);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					viewHolder.birthText.setCompoundDrawables(drawable, null,
							null, null);
					viewHolder.birthText
							.setBackgroundResource(R.drawable.gestation_bg);
					viewHolder.birthText
							.setText(detail.birth.substring(2,detail.birth.length()));
				} else {
					Drawable drawable = res.getDrawable(R.drawable.gestaion_sign);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					viewHolder.birthText.setCompoundDrawables(drawable, null,
							null, null);
					viewHolder.birthText
							.setBackgroundResource(R.drawable.baby_circlebg);
					viewHolder.birthText
							.setText(detail.birth.substring(2,detail.birth.length()));
				}
			} else {
				// Clears the icon, background and text so nothing from a recycled row's previous
				// item remains.
				viewHolder.birthText.setCompoundDrawables(null, null, null, null);
				viewHolder.birthText.setBackgroundResource(0);
				viewHolder.birthText.setText("");
			}

			// titles.chat is shown as text. A null titles hides the grade view entirely.
			if (detail.titles != null) {
				viewHolder.gradeText.setVisibility(View.VISIBLE);
				viewHolder.gradeText.setText("" + detail.titles.chat);
			} else {
				viewHolder.gradeText.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(detail.title)) {
				viewHolder.titleText.setVisibility(View.VISIBLE);
				// Alpha 100 of 255 leaves the title background about 39% opaque.
				viewHolder.titleText.getBackground().setAlpha(100);
				viewHolder.titleText.setText(detail.title);
			} else {
				viewHolder.titleText.setVisibility(View.GONE);
			}

			// Any media makes the first photo the cover. With only a video, photos is empty, so
			// loadImage gets no URL and shows its default image.
			if (!TextUtils.isEmpty(detail.viedos)
					|| (!TextUtils.isEmpty(detail.photos))) {

				if (!TextUtils.isEmpty(detail.viedos)) {
					viewHolder.videoImg.setVisibility(View.VISIBLE);
				}
				loadImage(viewHolder.photoImg, detail.photos, null);

			} else {

				// With no media, the creator group's picture is used, or failing that the author's
				// avatar. If the group has no picture, the default image is shown.
				if (detail.createGroup != null) {
					GroupUsers groupUser = detail.createGroup;
					if (!TextUtils.isEmpty(groupUser.getPic())) {
						loadImage(viewHolder.photoImg, null,
								  groupUser.getPic());
					} else {
						loadImage(viewHolder.photoImg, null, null);
					}
				} else {
					loadImage(viewHolder.photoImg, null,
							  detail.userpic);
				}

			}

			// The video badge is decided again on every bind, so a recycled row never keeps a
			// stale badge.
			if (TextUtils.isEmpty(detail.viedos)) {
				viewHolder.videoImg.setVisibility(View.GONE);
			} else {
				viewHolder.videoImg.setVisibility(View.VISIBLE);
			}
			
			viewHolder.userPicImg.setOnClickListener(new AvatarClickListener(this, detail));
		}
		return arg1;
	}

	final class MamaViewHolder {
		ImageView photoImg;
		ImageView videoImg;
		TextView titleText;
		TextView commentNumText;
		TextView readNumText;
		TextView commentText;
		ImageView userPicImg;
		TextView usernameText;
		TextView gradeText;
		TextView birthText;
		ImageView hotImg;
		TextView shopCountText;
		TextView praiseButton;
		TextView praiseUsersText;
	}
	
	/**
	 * Parses the praise reply. Only status "0" shows its reason as a toast. "1", "2" and any other
	 * value change nothing, and the local praise state set earlier is left as it is.
	 */
	final void handleStatus(String result) {
		ResponseStatus status = JsonMapper.fromJsonString(result,
				ResponseStatus.class);

		if ("1".equals(status.getStatus())) {
		} else if ("2".equals(status.getStatus())) {
		} else if ("0".equals(status.getStatus())) {
			Toast.makeText(activity, status.getReason(), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Applies a praise toggle to the item at position before the request is sent. praised is the
	 * state before the tap: false adds the user, true removes them.
	 */
	final void updatePraise(boolean praised, int position, TextView btn_praise) {
		Integer.parseInt(btn_praise.getTag().toString());
		MamaQuanDetail currentDetail = items.get(position);
		
		ArgueUser praiseUser = new ArgueUser();
		praiseUser.miyaid = activity.miyaid;
		praiseUser.nickname = activity.mynickname;

		ArgueUser[] praises = currentDetail.praises;
		// A null praise array is treated as empty so both branches can copy from it.
		if (praises == null) {
			praises = new ArgueUser[0];
		}

		if (!praised) {// 点赞

			// Grows the array by one with the current user last, e.g. 2 praisers become 3, and
			// raises the count by one.
			ArgueUser[] newPraises = new ArgueUser[praises.length + 1];
			items.get(position).praiseNumber++;
			for (int i = 0; i < praises.length; i++) {
				newPraises[i] = praises[i];
			}
			newPraises[praises.length] = praiseUser;
			items.get(position).praises = newPraises;
			items.get(position).praised = true;
			notifyDataSetChanged();

		} else {// 取消点赞

			// The count is decremented only while positive, so it never goes below zero.
			if (items.get(position).praiseNumber > 0) {
				items.get(position).praiseNumber--;
			}

			// Keeps every entry whose miyaid differs from the current user. Any duplicate entries
			// for the user are all removed.
			List<ArgueUser> tempList = new ArrayList<ArgueUser>();
			for (int i = 0; i < praises.length; i++) {
				ArgueUser user = praises[i];
				if (!user.miyaid.equals(activity.miyaid)) {
					tempList.add(user);
				}
			}

			ArgueUser[] newPraises = new ArgueUser[tempList.size()];

			for (int i = 0; i < tempList.size(); i++) {
				newPraises[i] = tempList.get(i);
			}

			items.get(position).praises = newPraises;
			items.get(position).praised = false;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 点赞请求
	 * 
	 * @param diaryId
	 * @param index
	 * @param btn_praise
	 */
	public final void requestPraise(String diaryId, int index,
			TextView btn_praise) {

		// Each PraiseCallback carries the post id and position, and reports the reply back to
		// handleStatus.
		String url = ServerConfig.BASE_URL + "front/diary/praise.htm";
		HttpUtil.loadRemote(url, new PraiseCallback(this, activity, index,
				btn_praise, diaryId), false);
	}

	/**
	 * Picks the first comma-separated entry of photos ("a.jpg,b.jpg" gives "a.jpg"), otherwise
	 * userpic. The chosen URL is also stored as the view tag. With neither, url stays null and the
	 * tag is left unchanged.
	 */
	private void loadImage(ImageView imageView, String photos,
                           String userpic) {
		String url = null;
		if (!TextUtils.isEmpty(photos)) {
			String[] pics = photos.split(",");
			imageView.setTag(pics[0]);
			url = pics[0];
		} else {
			if (!TextUtils.isEmpty(userpic)) {
				url = userpic;
				imageView.setTag(url);
			}
		}

		imageLoader.displayImage(url, imageView,
				ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
	}

}
