/*
 * Lets a group's creator edit the group's name, introduction and up to four photos, then submits
 * the changes and leaves the screen. onCreate reads the group from the "groupUsers" intent extra,
 * builds the photo list from its comma-separated photos string, binds the fields and creates the
 * photo picker popup. Tapping an add slot opens the popup, and album or camera results go through
 * cropping (request codes 201, 202, 203). The cropped bitmap is then uploaded, and the returned
 * URL arrives as message 5001 and is appended to photos. The confirm button sends the form through
 * GroupUpdateApi, whose reply arrives as message 2025 and always ends in gotoPrevious.
 */
package com.zennelio.miya.activity.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.GroupUpdateApi;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PerfectZiliao extends CommonActivity implements View.OnClickListener{
	Dialog dialog;
	GroupUpdateApi mPerfectZilaioService;
	TextView leixing;
	EditText nickname, jieshao;
	private Button ok;
	ImageView back;//左上角返回
	public GroupUsers groupUsers;
	HashMap<String, Object> map = null;
	/**
	 * When true (intent extra "frist", default false), leaving the screen also opens CreateSuccess
	 * with a copy of the edited group.
	 */
	boolean frist;
	private GroupUsers myGroupUser;
	/**
	 * Comma-terminated photo URLs appended by upDate and read again by gotoPrevious; it is not
	 * reset between upDate calls.
	 */
	public StringBuffer buffer;
	/**
	 * Current photo URLs in slot order, so slot i of imgs shows photos.get(i).
	 */
	public ArrayList<String> photos;
	//popupwindow
	public PopupWindow popupWindow;
	public RelativeLayout poprel;
	public Button popupWindow_PicButton;
	public Button popupWindow_CameraButton;
	public Button popupWindow_CancleButton;
    
	private PhotoPickerPopup photoUtil;
	PictureUploadApi userPicfileService;
    private BitmapLoader imageUtils;
    private LinearLayout imgparent;
    /**
     * Four fixed slots; while fewer than four photos exist, the slot just past the last photo
     * shows the add image.
     */
    private ImageView[] imgs = new ImageView[4];
    private int width = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUtils = ((ApplicationUtil) this.getApplication()).getFileManager();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
		// The group must be present, since initData and findView read from it directly.
		groupUsers = (GroupUsers) getIntent().getSerializableExtra(
				"groupUsers");
		frist = getIntent().getBooleanExtra("frist", false);
		myGroupUser = new GroupUsers();
		setContentView(R.layout.wanshanziliao);
		// initData must run before findView because setimage, called from findView, reads photos.
		initData();
		findView();
		initPopupWindow();
	}

	void findView() {
		ok = (Button) findViewById(R.id.group_ziliao_id);
		leixing = (TextView) findViewById(R.id.group_xg1_id);
		nickname = (EditText) findViewById(R.id.group_xg2_id);
		jieshao = (EditText) findViewById(R.id.group_xg3_id);
		nickname.setText(groupUsers.getGroupname());
		jieshao.setText(groupUsers.getSignature());
		leixing.setText(groupUsers.getGtypename());
		back = (ImageView) findViewById(R.id.image_id);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		// One dialog serves as the busy indicator; it is shown before updates and uploads and
		// cancelled in the handler.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		imgparent = (LinearLayout) findViewById(R.id.img_parent);
		imgs[0] = (ImageView) findViewById(R.id.btn_picture1);
		imgs[1] = (ImageView) findViewById(R.id.btn_picture2);
		imgs[2] = (ImageView) findViewById(R.id.btn_picture3);
		imgs[3] = (ImageView) findViewById(R.id.btn_picture4);
		setimage();
	}
	/**
	 * Hides every slot and clears its long-click, then rebuilds the slots from photos. With two
	 * photos, slots 0 and 1 show photos with long-press delete, slot 2 shows the add image and
	 * opens the picker, and slot 3 stays hidden. With none, only slot 0 shows the add image. With
	 * four, all slots show photos.
	 */
	public void setimage(){
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setVisibility(View.GONE);
			imgs[i].setOnLongClickListener(null);
		}
		if (photos.size()==0) {
			imgs[0].setImageResource(R.drawable.add_img);
			imgs[0].setVisibility(View.VISIBLE);
			imgs[0].clearFocus();
			imgs[0].setOnClickListener(new ImagsOnClickListener());
		}
	    for (int i = 0; i < 4 && i < photos.size(); i++) {
	        imgs[i].setVisibility(View.VISIBLE);
	        imgs[i].setImageResource(R.drawable.user_pic);
	        // With exactly one photo, slot 1 becomes the add slot and slot 0 gets long-press
	        // delete.
	        if(photos.size()==1){
	        	imgs[1].setOnClickListener(new ImagsOnClickListener()); 
	        	imgs[1].setImageResource(R.drawable.add_img);
	        	imgs[1].setVisibility(View.VISIBLE); 
	        	imgs[0].clearFocus();  
	        	imgs[0].setOnLongClickListener(new ImageOnLongClickListener()); 
	        }
	        if(!(photos.size()==1)){
	        	 if(photos.size()<4){   
		        	imgs[photos.size()].setImageResource(R.drawable.add_img);
		        	imgs[photos.size()].setVisibility(View.VISIBLE);		        	
		        	imgs[photos.size()].setOnClickListener(new ImagsOnClickListener()); 
		        	imgs[i].setOnLongClickListener(new ImageOnLongClickListener());  
	        	 } 
	        	
	        }
	        if(photos.size()==4){
	        		imgs[i].setOnLongClickListener(new ImageOnLongClickListener());  
	        }
	        // The placeholder set above stays until the bitmap loader fills the slot from the URL.
	        imageUtils.getUserBitmapUtils().display(imgs[i], photos.get(i), imageUtils.getChatCallback());
	    }
		
	}
	/**
	 * A long press records the slot index in j and asks to confirm deletion; returning false
	 * leaves the event unconsumed.
	 */
	class ImageOnLongClickListener implements android.view.View.OnLongClickListener{

		public boolean onLongClick(View v) {  
	        for (int i = 0; i <imgs.length; i++) {
	        	if(imgs[i]==v){
	        		j = i;  		    		        
	        		showAlertDialog(i);		      		
	        	}
	        }
			return false;
		}
		
	}
	public void initData() {
		mPerfectZilaioService = new GroupUpdateApi(handler, this);
		userPicfileService = new PictureUploadApi(handler,getApplicationContext());
		buffer = new StringBuffer();
		photos = new ArrayList<String>();
		// Keeps at most the first four entries and skips literal "null" ones, which upDate itself
		// writes when the list is empty. Example: "a,null,b," splits to a, null, b (String.split
		// drops the trailing empty string), giving [a, b].
		String[] photoArray = groupUsers.getPhotos().split(",");
		for(int i=0;i<4&&i<photoArray.length;i++){
			if(!"null".equals(photoArray[i])){
				photos.add(photoArray[i]);
			}
		}
	}

	void upDate() {
		map = new HashMap<String, Object>();
		map.put("gtype", groupUsers.getGtype());
		map.put("groupname", nickname.getText().toString());
		map.put("signature", jieshao.getText().toString());
		map.put("groupids", groupUsers.getGroupids());
		map.put("miyaid", groupUsers.getCreater());
		// An introduction over 100 characters is rejected first. The name must then be 2 to 10
		// characters and must not contain the blocked word checked below.
		if(jieshao.getText().toString().length()>100){
			Toast.makeText(this, "输入的群介绍过长~", 1).show();
		}else if(nickname.getText().length()>=2&&nickname.getText().length()<=10){
		if (nickname.getText().toString().indexOf("米呀")!=-1) {
			Toast.makeText(getApplicationContext(), "对不起，输入文字不能包含“米呀”", 1).show();
			return;
		}
		if(photos!=null){
			for(int i=0;i<photos.size();i++){
				buffer.append((photos.get(i)+","));
			}
			
		}	
		// pic is the first photo and photos the whole list; for [a, b] that gives pic "a" and
		// photos "a,b,".
		if(photos.size()>0){
			map.put("pic", photos.get(0));
			map.put("photos", buffer.toString());
		}
		else {
			map.put("pic", "null");
			map.put("photos", "null");
		}
		mPerfectZilaioService.getData(map);	
		}else{
			Toast.makeText(this, "请输入2-10个字符",0).show();
			return;
		}
	}

	/**
	 * Receives replies from both APIs on the main thread: 5001 after a picture upload, 2025 after
	 * the group update.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 5001:
				try {
					if(dialog.isShowing()){
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The uploaded URL is read from the upload API's result field, not from msg.obj.
				String url = userPicfileService.result;
				photos.add(url);
				// At up to four photos the slots are redrawn; beyond that, entries from index 4 on
				// are removed.
				if(photos.size()<5){
					setimage();
				}else{
					int size = photos.size();
					for(int i=4;i<size;i++){
						photos.remove(i);
					}
			
				}
				break;
			case 2025:
				try {
					if(dialog.isShowing()){
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				StatusBean bean2 = (StatusBean) msg.obj;
				String status = bean2.getStatus();
				// Status "1" means success, an empty status is reported as unchanged, and anything
				// else as failure; every branch leaves through gotoPrevious.
				if ("1".equals(status)) {
					gotoPrevious();
				} else if("".equals(status)){
					Toast.makeText(getApplicationContext(), "未修改", 1).show();
					gotoPrevious();
				}
				else {
					Toast.makeText(getApplicationContext(), "修改失败", 1).show();
					gotoPrevious();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only when frist is set, builds a new GroupUsers from the form and opens CreateSuccess; in
	 * every case it finishes with the slide animation.
	 */
	final void gotoPrevious() { 
		Log.i("------photos.size()----->",photos.size()+"****");
		if(this.frist){
			myGroupUser.setGtype(groupUsers.getGtype());
			myGroupUser.setGtypename(groupUsers.getGtypename());
			myGroupUser.setNickname(nickname.getText().toString());
			myGroupUser.setSignature(jieshao.getText().toString());
			// buffer is empty if upDate never reached its photo step, for example on back before
			// confirming, so photos becomes "null".
			if(buffer.toString().length()>0){
				myGroupUser.setPhotos(buffer.toString()); 
		}else{
			myGroupUser.setPhotos("null");
		}
			myGroupUser.setCreater(groupUsers.getCreattime());
			myGroupUser.setGroupids(groupUsers.getGroupids());
			myGroupUser.setCreater(groupUsers.getCreater());
			myGroupUser.setGroupname(nickname.getText().toString());
			Intent intent = new Intent(getApplicationContext(),CreateSuccess.class);
			intent.putExtra("groupUsers", myGroupUser);
			startActivity(intent);	
		}
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

	}

	/**
	 * Handles the back icon, the three popup buttons (wired to this listener through
	 * PhotoPickerPopup) and the confirm button, which shows the busy dialog before upDate.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_id:
			gotoPrevious();
			break;
		case R.id.hostpersonpopupwindow_picce:// 系统相册
			popupWindow.dismiss();
			photoUtil.openAlbum();
			break;
		case R.id.hostpersonpopupwindow_piccamera:// 相机拍照
			popupWindow.dismiss();
			photoUtil.openCamera();
			break;
		case R.id.hostpersonpopupwindow_cancle:// 取消
			popupWindow.dismiss();
			break;
		case R.id.group_ziliao_id:
			try {
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			upDate();
			break;
		
		default:
			break;
		}

	}

	/**
	 * Confirming removes photo i and redraws the slots; cancelling only closes the dialog.
	 */
	private void showAlertDialog(final int i) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口里的布局
		window.setContentView(R.layout.mydialog);
		TextView tv_confirm_btn = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancle_btn = (TextView) window.findViewById(R.id.tv_cancle);
		tv_confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photos.remove(i);
				setimage();
				dialog.cancel();
			}
		});
		tv_cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}
	/**
	 * A tap on the add slot shows the picker popup and stores the slot index in j for
	 * setPicToView.
	 */
	class ImagsOnClickListener implements android.view.View.OnClickListener{
		
		public void onClick(View v) {
			for (int i = 0; i < imgs.length; i++) {
				if (imgs[i] == v) {					
					photoUtil.popupWindowShow(popupWindow);			
					j = i;
				}
			}
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201:// 相册
			if (data != null) {
				photoUtil.startPhotoZoom(data.getData());
			}
			break;
		case 202:// 拍照
			ApplicationUtil myApplication = getMyApplication();
			File infile = new File(
					myApplication.getFileManager().getImageDir(),
					"temp.jpeg");
			Uri fileUri = Uri.fromFile(infile);
			photoUtil.startPhotoZoom(fileUri);
			break;
		case 203:// 剪切
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}
	/**
	 * Index of the slot last tapped or long-pressed, shared by both listeners and setPicToView.
	 */
	private int j;
	// 将进行剪裁后的图片显示到UI界面并上传
	public void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The cropped bitmap shows in slot j at once, but its URL joins photos only when
			// message 5001 arrives.
			Bitmap photo = (Bitmap) bundle.getParcelable("data"); 
			imgs[j].setImageBitmap(photo);
			try {
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("groupid", groupUsers.getGroupids());				
			// The upload is keyed by the group id; its result comes back through handler as
			// message 5001.
			userPicfileService.uploadBitmap(params, photo, "pic.jpg");					
		}
	}
	

	
	/**
	 * The popup itself comes from createHostPersonPopup and is stored in popupWindow for onClick
	 * to dismiss.
	 */
	private void initPopupWindow() {
		photoUtil = new PhotoPickerPopup(getApplicationContext(), this, popupWindow,
				popupWindow_PicButton, popupWindow_CameraButton, 
				popupWindow_CancleButton, poprel,
				this);
		popupWindow =photoUtil.createHostPersonPopup();
	}
	 /**
	  * The back key is consumed here and leaves through gotoPrevious; other keys get the default handling.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	gotoPrevious();
	            finish();
	            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
    
	

}
