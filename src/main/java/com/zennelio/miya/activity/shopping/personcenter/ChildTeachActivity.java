/*
 * Shows a parenting-center screen with three tappable rows and a back icon. Each row logs a named
 * event to Baidu StatService and TalkingData TCAgent, then opens another screen. onCreate inflates
 * the layout, looks up the views and then registers this activity as the one click handler for all
 * four views. Every screen it opens gets this class name as an extra, and gets the same slide-in
 * animation through both TransitionAnim and this activity.
 */
package com.zennelio.miya.activity.shopping.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MiyaEventActivity;
import com.zennelio.miya.activity.todayview.JinJieView;
import com.zennelio.miya.activity.todayview.KnowledgeView;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 *  育儿中心
 */ 
public class ChildTeachActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Each row is looked up in initView and matched by its view id in onClick, which routes it to
	 * the knowledge, advanced or daily screen.
	 */
	private RelativeLayout remind_layout = null;
	private RelativeLayout diary_layout = null;
	private RelativeLayout jinjie_layout = null;

	// back
	private TextView back_textview_id = null;
	private ImageView image_back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_center_layout);
		// initView must run after setContentView, because findViewById only searches the inflated
		// layout. initListener must run after initView, or it would set listeners on null views.
		initView();
		initListener();
	}

	private void initView() {

		remind_layout = (RelativeLayout) findViewById(R.id.remind_layout);
		diary_layout = (RelativeLayout) findViewById(R.id.diary_layout);
		jinjie_layout = (RelativeLayout) findViewById(R.id.jinjie_layout);

		// back
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		image_back = (ImageView) findViewById(R.id.image_back);

		back_textview_id.setText("我的育儿中心");

	}

	private void initListener() {
		remind_layout.setOnClickListener(this);
		diary_layout.setOnClickListener(this);
		jinjie_layout.setOnClickListener(this);
		image_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The intent stays null for the back icon and for any other id, so the shared launch block
		// below runs only for the three rows.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			// Exits with the reverse slide: the new screen pushes in from the left and this one
			// leaves to the right.
			ChildTeachActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out );
			break;
		case R.id.remind_layout:
			intent = new Intent(getApplicationContext(), KnowledgeView.class);
			StatService.onEvent(getApplicationContext(), "TODAY_NOTIFY", "today_notify", 1);
			TCAgent.onEvent(this, "TODAY_NOTIFY","提醒");
			break;
		case R.id.jinjie_layout:
			intent = new Intent(getApplicationContext(), JinJieView.class);
			StatService.onEvent(getApplicationContext(), "TODAY_ANSWER", "today_answer", 1);
			TCAgent.onEvent(this, "TODAY_ANSWER","进阶");
			break;
		case R.id.diary_layout:
			intent = new Intent(getApplicationContext(), MiyaEventActivity.class);
			// The daily row reuses the generic event screen. It passes a MiyaEvent with title "日刊"
			// and type "daily" under the extra "miyaEvent", which tells that screen what to show.
			MiyaEvent miyaEvent = new MiyaEvent();
			miyaEvent.title = "日刊";
			miyaEvent.type = "daily";
			intent.putExtra("miyaEvent", miyaEvent);
			StatService.onEvent(getApplicationContext(), "DAILY", "daily", 1);
			TCAgent.onEvent(this, "DAILY","日刊");
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.putExtra("targetClassName", ChildTeachActivity.class
					.getName());
			// The animation pair is stored in TransitionAnim before launch. It is then applied
			// again with overridePendingTransition right after startActivity, which is when
			// Android reads it.
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			ChildTeachActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out );
		}
	}

}
