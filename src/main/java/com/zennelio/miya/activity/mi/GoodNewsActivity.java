package com.zennelio.miya.activity.mi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.time.TimePickerConfig;
import com.zennelio.miya.uitls.time.WheelPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Program Name：com.zennelio.miya.activity.mi.GoodNewsActivity.java
 * </p>
 * <p>
 * Description: 快乐分享
 * </p>
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class GoodNewsActivity extends CommonActivity implements
		OnClickListener, PlatformActionListener {
	// One of six sex and multiple-birth checkboxes (baby_b, baby_g, baby_bb, baby_gg, baby_bg,
	// baby_more); each baby_*lin click handler checks its own box and unchecks the other five.
	@ViewInject(R.id.baby_more)
	private CheckBox baby_more;
	// Row with the second height and weight fields, shown only for the twin, mixed-twin and
	// multiple-birth options.
	@ViewInject(R.id.baby_w_lin2)
	private LinearLayout lin_e_h_2;
	@ViewInject(R.id.baby_w_2)
	private EditText weight_id2;
	@ViewInject(R.id.baby_h_2)
	private EditText height_id2;
	@ViewInject(R.id.baby_bb)
	private CheckBox baby_bb;
	@ViewInject(R.id.baby_gg)
	private CheckBox baby_gg;
	@ViewInject(R.id.baby_bg)
	private CheckBox baby_bg;
	// The summary TextViews baby_b_t, baby_h_t, baby_w_t and baby_s_t are filled only by ok().
	@ViewInject(R.id.baby_b_t)
	private TextView baby_b_t;
	@ViewInject(R.id.baby_h_t)
	private TextView baby_h_t;
	@ViewInject(R.id.baby_w_t)
	private TextView baby_w_t;
	@ViewInject(R.id.baby_s_t)
	private TextView baby_s_t;
	@ViewInject(R.id.baby_b)
	private CheckBox baby_b;
	@ViewInject(R.id.image_back)
	public ImageView imgback;
	@ViewInject(R.id.baby_g)
	private CheckBox baby_g;
	@ViewInject(R.id.birth_id)
	EditText birth;
	@ViewInject(R.id.baby_h)
	private EditText height_id;
	@ViewInject(R.id.baby_w)
	private EditText weight_id;
	@ViewInject(R.id.rel_2)
	private RelativeLayout rel_2;
	@ViewInject(R.id.share_ma)
	Button sharema;
	@ViewInject(R.id.share)
	Button share;
	// Hidden together with both share buttons before a capture, and shown again by message 229 or
	// by onCancel.
	@ViewInject(R.id.rel_1)
	RelativeLayout rel_1;
	// Progress dialog shared by both share paths, the upload and the diary post; each of them
	// shows or cancels it.
	public Dialog dialog;
	// ************选择时间***************
	WheelPicker wheelMain;
	// day, month and year are reset to today each time showView opens the picker.
	int day;
	int month;
	int year;
	// ***************时间控件*************
	Date date;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	// ********************分享**************
	private ShareContent oks;
	// *****参数及其他************************
	String miyaid;
	// 1 posts the uploaded image as a diary entry and 2 opens the share sheet; set by the button
	// and read when the upload finishes.
	int flag;
	/**
	 * 上传图片参数
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();
	String downLoadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodnews);
		// Injection needs the inflated layout, and initData uses the injected birth and rel_2, so
		// these three calls must keep this order.
		ViewUtils.inject(this);
		initData();
	}

	// ********************handler********************************
	public Handler handler = new Handler() {
		// Created in a field initializer, so it runs on the thread that built the activity; it
		// receives the upload result from FileTransfer as well as message 229 from the capture
		// step.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1343891319:
				// upload finished: obj[1] holds the uploaded image address
				try {
					if (dialog != null && dialog.isShowing()) {
						try {
							dialog.cancel();
						} catch (Exception e2) {
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// Any other shape of msg.obj is caught and logged, so neither branch runs and
					// the dialog stays cancelled.
					Object[] objects = (Object[]) msg.obj;
					String result = (String) objects[1];
					if (result != null) {
						// Routes on the flag set by whichever share button was pressed last.
						if (flag == 1) {
							postData(result);
						} else {
							initOnekeyShare(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Cancels the progress dialog and shows a load-error toast.
			case 2100:
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "加载数据出错啦~", Toast.LENGTH_SHORT)
						.show();
				break;
			// Sent after the upload has been started, so the controls hidden before the capture
			// come back.
			case 229:
				rel_1.setVisibility(View.VISIBLE);
				share.setVisibility(View.VISIBLE);
				sharema.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	// **********************信息初始化**************************
	public void initData() {
		// The same dialog instance is reused later by show() and cancel() calls rather than being
		// built again.
		dialog = DialogHelper.showTextDialog(getApplicationContext(), this,
				"请稍后...");
		miyaid = getIntent().getStringExtra("miyaid");
		// upParam is static, so every instance shares it, and each initData call overwrites miyaId
		// with the id from the latest intent.
		upParam.miyaId = miyaid;
		// Pre-fills the birth field with today's date in the sdf year-month-day format.
		birth.setText(sdf.format(System.currentTimeMillis()));
		rel_2.setOnClickListener(this);
	}

	// **********************选择宝宝性别********************************
	@OnClick(R.id.baby_blin)
	private void baby_blin(View v) {
		// Single-baby choice: the second measurement row is hidden.
		baby_b.setChecked(true);
		baby_g.setChecked(false);
		baby_gg.setChecked(false);
		baby_bb.setChecked(false);
		baby_bg.setChecked(false);
		baby_more.setChecked(false);
		lin_e_h_2.setVisibility(View.GONE);
	}

	@OnClick(R.id.baby_glin)
	private void baby_glin(View v) {
		baby_b.setChecked(false);
		baby_g.setChecked(true);
		baby_gg.setChecked(false);
		baby_bb.setChecked(false);
		baby_bg.setChecked(false);
		baby_more.setChecked(false);
		lin_e_h_2.setVisibility(View.GONE);
	}

	@OnClick(R.id.baby_bblin)
	private void baby_bblin(View v) {
		baby_b.setChecked(false);
		baby_g.setChecked(false);
		baby_gg.setChecked(false);
		// Multiple-baby choices such as this one show the second measurement row.
		baby_bb.setChecked(true);
		baby_bg.setChecked(false);
		baby_more.setChecked(false);
		lin_e_h_2.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.baby_gglin)
	private void baby_gglin(View v) {
		baby_b.setChecked(false);
		baby_g.setChecked(false);
		baby_gg.setChecked(true);
		baby_bb.setChecked(false);
		baby_bg.setChecked(false);
		baby_more.setChecked(false);
		lin_e_h_2.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.baby_bglin)
	private void baby_bglin(View v) {
		baby_b.setChecked(false);
		baby_g.setChecked(false);
		baby_gg.setChecked(false);
		baby_bb.setChecked(false);
		baby_bg.setChecked(true);
		baby_more.setChecked(false);
		lin_e_h_2.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.baby_morelin)
	private void baby_morelin(View v) {
		baby_b.setChecked(false);
		baby_g.setChecked(false);
		baby_gg.setChecked(false);
		baby_bb.setChecked(false);
		baby_bg.setChecked(false);
		baby_more.setChecked(true);
		lin_e_h_2.setVisibility(View.VISIBLE);
	}

	// **********************返回********************************
	@OnClick(R.id.image_back)
	private void back1(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * 获取二维码的下载地址
	 */
	private void getQrCodeUrl(final String miyaid) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/qrcode/find.htm",
				new HttpUtil.RequestCallback(this, false) {
					@Override
					protected boolean processResult(String results)
							throws Exception {
						try {
							JSONObject jobj = new JSONObject(results);
							downLoadUrl = jobj.getString("apkUrl");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}

					@Override
					protected void processFailed(boolean isCancelled) {

					}

					@Override
					protected void initParams(Map<String, Object> maps) {
						maps.put("miyaid", miyaid);
					}
				}, true);
	}

	// **********************确定********************************
	@OnClick(R.id.ok)
	private void ok(View v) {
		// Reveals the summary card and copies the form into it. If no sex box is checked, baby_s_t
		// keeps its previous text.
		rel_2.setVisibility(View.VISIBLE);
		baby_b_t.setText(birth.getText().toString());
		// With both heights present the label joins them, e.g. "50" and "48" give "50/48"; if only
		// the first is filled it is shown alone, and if both are empty a not-measured label is
		// used.
		if (height_id2.getText().toString() == null
				|| height_id2.getText().toString().length() <= 0) {
			if (height_id.getText().toString().length() > 0) {
				baby_h_t.setText(height_id.getText().toString());
			} else {
				baby_h_t.setText("未测量");
			}
		} else {
			baby_h_t.setText(height_id.getText().toString() + "/"
					+ height_id2.getText().toString());

		}
		// Same rule as height: "3.2" and "3.0" give "3.2/3.0", and a not-weighed label is used
		// when both fields are empty.
		if (weight_id2.getText().toString() == null
				|| weight_id2.getText().toString().length() <= 0) {
			if (weight_id.getText().toString().length() > 0) {
				baby_w_t.setText(weight_id.getText().toString());
			} else {
				baby_w_t.setText("未称重");
			}
		} else {
			baby_w_t.setText(weight_id.getText().toString() + "/"
					+ weight_id2.getText().toString());
		}
		// Each option sets its own label.
		if (baby_b.isChecked()) {
			baby_s_t.setText("男宝宝");
		} else if (baby_g.isChecked()) {

			baby_s_t.setText("女宝宝");
		} else if (baby_gg.isChecked()) {

			baby_s_t.setText("女双胞胎");
		} else if (baby_bb.isChecked()) {

			baby_s_t.setText("男双胞胎");
		} else if (baby_bg.isChecked()) {

			baby_s_t.setText("龙凤胎");
		} else if (baby_more.isChecked()) {

			baby_s_t.setText("多胞胎");
		}
	}

	@OnClick(R.id.birth_id)
	private void birth(View v) {
		// ************************选择时间************************************
		showView();
	}

	// **********************分享********************************
	@OnClick(R.id.share_ma)
	private void share_ma(View v) {
		// Hides the share controls before the capture is taken; message 229 shows them again
		// afterwards.
		flag = 1;
		rel_1.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		sharema.setVisibility(View.GONE);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posting the capture lets the click handler return first, so it runs as a later message
		// on the main thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				GetandSaveCurrentImage();
			}
		});
	}

	@OnClick(R.id.share)
	private void share(View v) {
		// Same steps as share_ma, except that the upload result opens the share sheet instead of
		// posting a diary entry.
		flag = 2;
		rel_1.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		sharema.setVisibility(View.GONE);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This path also takes the capture on the main thread after the click returns. Whatever
		// the upload result is, it comes back through the activity handler.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				GetandSaveCurrentImage();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	final void GetandSaveCurrentImage() {
		// 1.构建Bitmap
		Display display = getWindowManager().getDefaultDisplay();
		// This bitmap is replaced by the decor view's drawing cache in the try block below.
		Bitmap Bmp = Bitmap.createBitmap(display.getWidth(),
				display.getHeight(), Bitmap.Config.ARGB_8888);
		try {
			// 获取屏幕
			View decorview = this.getWindow().getDecorView();
			// Enables the decor view's drawing cache, which getDrawingCache then returns as the
			// screen image.
			decorview.setDrawingCacheEnabled(true);
			Bmp = decorview.getDrawingCache();
			// 图片路径
			String absolutePath = getMyApplication().getStorageFile("ScreenImages")
					.getAbsolutePath();
			File path = new File(absolutePath);
			// 图片文件
			String filepath = absolutePath + "/goodnews.png";
			// The same goodnews.png path is used each time, so every capture overwrites the
			// previous one.
			File file = new File(filepath);
			// 2.保存文件
			if (!path.exists()) {
				path.mkdirs();// 创建文件夹
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			// An empty file means nothing was written, so no upload is started.
			if (file.length() > 0) {
				// The upload is started here, and its result comes back to handler later.
				postpic(file);
				handler.sendEmptyMessage(229);
			} else {
				Toast.makeText(getApplicationContext(), "图片处理失败",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure while capturing or writing the file ends here with a toast, and no
			// upload is started.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "截取屏幕内容失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择时间控件
	 */

	public void showView() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		// 配置控件
		TimePickerConfig config = new TimePickerConfig(this);
		// Built fresh on each open, using the inflated timepicker layout.
		wheelMain = new WheelPicker(dialogView);
		wheelMain.screenHeight = config.getHeight();
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero (January is 0), and it is passed to setDate unchanged.
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		wheelMain.setDate(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// 设置一个确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button writes the chosen date; cancel leaves the birth
						// field as it was.
						birth.setText(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// 设置一个取消按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// Posts the uploaded image address as a diary entry for miyaid, showing the progress dialog
	// while the request runs.
	final void postData(final String result) {
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/diary/save.htm?",
				new HttpUtil.RequestCallback(this, false) {
					@Override
					protected boolean processResult(String results)
							throws Exception {
						tododisposed(results);
						return true;
					}

					@Override
					protected void processFailed(boolean isCancelled) {
						try {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
						} catch (Exception e) {
						}
						// The toast text depends on isCancelled: a network hint is shown only when
						// it is true.
						if (isCancelled) {
							Toast.makeText(getApplicationContext(),
									"发布失败,请检查网络", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "发布失败",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected void initParams(Map<String, Object> maps) {
						// The request sends range 0, the image address as photos, the user id and
						// a fixed birth announcement as content.
						maps.put("range", 0);
						maps.put("photos", result);
						maps.put("miyaid", miyaid);
						maps.put("content", "我的宝宝出生了！");
					}
				}, false);
	}

	// Cancels the dialog, then parses the response into a ResponseStatus.
	final void tododisposed(String results) {
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		ResponseStatus status = null;
		try {
			status = JsonMapper.fromJsonString(results, ResponseStatus.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parsing fails, status stays null and nothing further happens, so the activity remains
		// open.
		if (status != null) {
			// A status of "0" shows the server's reason; any other value counts as success.
			if (!status.getStatus().equals("0")) {
				// On success, sends the updatestateok broadcast and then closes the screen with
				// the back animation.
				sendBroadcast(new Intent("updatestateok"));
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			} else {
				Toast.makeText(getApplicationContext(), status.getReason(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void postpic(File file) {
		// **************************照片上传******************************************
		final String uploadUrl = ServerConfig.extra + "upload1";
		// FileTransfer reports back through handler, using the message cases handled above.
		FileTransfer.uploadFile(handler, uploadUrl, file, upParam);
	}

	/**
	 * 设置分享内容
	 * 
	 * @param imgurl
	 *            分享图片地址，为空时不设置图片
	 */
	final void initOnekeyShare(String imgurl) {
		// With miyaid "42" this gives BASE_URL + "front/download.html?miyaid=42", which is used as
		// the title, link and site URL.
		String showOutUrl = ServerConfig.BASE_URL + "front/download.html";
		String shareUrl = showOutUrl + "?miyaid=" + miyaid;
		oks = new ShareContent();
		oks.setTitleUrl(shareUrl);
		oks.setUrl(shareUrl);
		oks.setTitle("米呀分享");
		// A null or empty address leaves the share without an image.
		if (imgurl != null && imgurl.length() > 0) {
			oks.setImageUrl(imgurl);
		}
		String text = "快来下载米呀跟我交流孕育知识吧！米呀，专注孕育内容和孕育交流，下载地址：" + shareUrl;
		// Puts the birth announcement line in front of the download invitation text.
		text = "我的宝宝出生了\n" + text;
		oks.setText(text);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.prepare();
		// Makes this activity the receiver of the onCancel, onComplete and onError callbacks.
		oks.setCallback(this);
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Restores the controls hidden before the capture and cancels the dialog so the user can
		// try again.
		rel_1.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);
		sharema.setVisibility(View.VISIBLE);
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("-----分享取消---->", "*******");
		toast("分享取消");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// A completed share closes the activity without sending the updatestateok broadcast.
		finish();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Only shows a toast and leaves the controls and the dialog as they are.
		toast("分享出错");
	}

	private void toast(final String text) {
		// Posts through handler so the toast is shown on the handler's thread, whichever thread
		// calls this method.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GoodNewsActivity.this.getApplication(), text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
