/*
 * Shows a dialog where the user picks from existing tags and may type one more. Each tag becomes a
 * clickable chip whose id is stored as its view tag. TagClickListener toggles entries in tagMap,
 * and TagLengthWatcher warns about long input. getSelectedTags adds the typed text before it
 * returns the map. The caller wires the commit button through setLisener.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Tags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 标签对话框
 * 
 * 
 */
public final class TagDialog {

	ArrayList<Tags> tags;
	TextViewContent input;
	TextView commitButton;
	Dialog dialog;
	FlowRadioGroup radioGroup;
	Activity activity;
	int width = 0;
	Toast toast;
	/**
	 * Holds the chosen tags keyed by id, with key -1 holding the typed text. TagClickListener
	 * edits this map directly.
	 */
	Map<Integer, Tags> tagMap = new HashMap<Integer, Tags>();

	/**
	 * 构造
	 * 
	 * @param act
	 *            宿主Activity
	 * @param tag
	 *            现有的标签列表
	 */
	public TagDialog(Activity act, ArrayList<Tags> tag) {
		this.activity = act;
		this.tags = tag;
		View tagDialog = LinearLayout.inflate(activity,
				R.layout.lable_diolog_layout, null);
		input = (TextViewContent) tagDialog
				.findViewById(R.id.et_my_lable);
		commitButton = (TextView) tagDialog
				.findViewById(R.id.tv_comit);
		radioGroup = (FlowRadioGroup) tagDialog
				.findViewById(R.id.mFlowRadioGroup);

		input.addTextChangedListener(new TagLengthWatcher(this));
		// The screen width in pixels, used to size the dialog.
		width = act.getWindowManager().getDefaultDisplay().getWidth();

		dialog = new Dialog(activity, R.style.mydialog);
		dialog.getWindow().setContentView(tagDialog);
		// Five sixths of the width, so 720 gives 600; the height wraps the content.
		dialog.getWindow().setLayout(width * 5 / 6, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Chips are added only here, so later changes to the tags list are not shown.
		fillTags();
	}

	/**
	 * 设置对话框关闭监听
	 * 
	 * @param listener
	 */
	public final void onDismiss(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * 获取当前选择的标签
	 * 
	 * @return 标签及其id列表
	 */
	public final Map<Integer, Tags> getSelectedTags() {
		// Text made only of whitespace counts as empty, but the stored name is the text as typed,
		// spaces included.
		String explainText = input.getText().toString().trim();
		if (!TextUtils.isEmpty(explainText)) {
			Tags tag = new Tags();
			tag.id = -1;
			tag.tagName = input.getText().toString();
			tagMap.put(-1, tag);
		}
		// Returns the live map, not a copy, so the caller sees the dialog's state and can change
		// it.
		return tagMap;
	}

	/**
	 * 填充标签
	 */
	private void fillTags() {
		// A null or empty list adds no chips.
		if ((tags != null) && (tags.size() != 0)) {
			for (int i = 0; i < tags.size(); i++) {
				Tags tag = tags.get(i);
				String tagName = tag.tagName;
				int id = tag.id;
				// The same padding is applied to all four sides of each chip.
				int padding = com.mob.tools.b.h.a(activity, 8);
				View item = View.inflate(activity, R.layout.item_lable_textview, null);
				TextView label = (TextView) item.findViewById(R.id.tv_item_lable);
				label.setText(tagName);
				label.setPadding(padding, padding, padding, padding);
				// The id also serves as the tagMap key when the chip is tapped.
				label.setTag(Integer.valueOf(id));
				label.setOnClickListener(new TagClickListener(this));
				radioGroup.addView(item);
			}
		}
	}

	/**
	 * 设置提交按钮监听
	 * 
	 * @param listener
	 */
	public final void setLisener(android.view.View.OnClickListener listener) {
		// Only sets the listener; the dialog is not closed on commit unless the listener closes
		// it.
		commitButton.setOnClickListener(listener);
	}

	/**
	 * 显示对话框
	 */
	public final void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * 销毁对话框
	 */
	public final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
