/*
 * Asks the server whether the user given by miyaid may create a group and, when allowed, opens
 * CreatThemeGroupActivity with the creation details passed to validate. The caller supplies the
 * activity used both for the toasts and for starting and animating the next screen.
 */
package com.zennelio.miya.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.NamedBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

/**
 * 创造群验证
 * 
 */
public class CreateGroupValidate {
	Activity mActivity = null;
	String miyaid;

	/**
	 * 创造群验证
	 * 
	 */
	public CreateGroupValidate(Activity mActivity, String miyaid) {
		this.mActivity = mActivity;
		this.miyaid = miyaid;
	}

	public void validate(final boolean ignore, final String groupName , final NamedBean gtype, final String groupType,
			final String targetClassName) {
		// Only miyaid goes to the server; the other validate arguments are used only to build the
		// next intent.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/createvalidate.htm", new HttpUtil.RequestCallback(
				mActivity.getApplicationContext(), false) {
			@Override
			protected void processFailed(boolean noNet) {
				// Without a network a toast is shown; other failures show nothing.
				if (noNet) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}

			@Override
			protected boolean processResult(String json) throws Exception {
				StatusBean sb = JsonMapper.fromJsonString(json, StatusBean.class);// 获取群验证的json数据
				// Status "1" allows creation, "2" shows the server's reason through ToastUtil,
				// and "0" shows the reason as a toast. Anything else, or an unparsed body, does
				// nothing.
				if (sb != null && "1".equals(sb.getStatus())) {
					Intent intent = new Intent(mActivity, CreatThemeGroupActivity.class);
					// Optional values are put only when non-empty or non-null, and
					// CreatThemeGroupActivity forwards only the extras it finds.
					intent.putExtra("targetClassName", targetClassName);
					if (!TextUtils.isEmpty(groupType)) {
						intent.putExtra("groupType", groupType);// 群分类
					}
					if (ignore) {
						intent.putExtra("ignore", true);
					}
					if (!TextUtils.isEmpty(groupName)) {
						intent.putExtra("name", groupName);// 群名称
					}
					if (gtype != null) {
						intent.putExtra("gtype", gtype);// 群分类
					}
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if (sb != null && "2".equals(sb.getStatus())) {
					ToastUtil.show(mActivity, OpenQun.class.getName(), sb.getReason());
				} else if (sb != null && "0".equals(sb.getStatus())) {
					Toast.makeText(mActivity.getApplicationContext(), sb.getReason(), Toast.LENGTH_LONG).show();
				}
				// True is returned for every parsed status, including those that show nothing.
				return true;
			}
		}, false);
	}
}
