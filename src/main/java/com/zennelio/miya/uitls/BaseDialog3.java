/*
 * Wraps an Android Dialog built from the mydialog layout, with a title, a message and two action
 * texts. A subclass supplies setconfirm and setcancle. showDialog sizes the window, wires both
 * action texts to listeners that call those hooks and then cancel the dialog, and shows it. The
 * text setters work before or after showDialog, because the views are looked up in the
 * constructor.
 */
package com.zennelio.miya.uitls;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

public abstract class BaseDialog3 {
    Context context;
    public Dialog dialog;
    public TextView tv_remind_user;
    public TextView tv_cancle;
    public TextView tv_confirm;
    public TextView tv_title;

    public BaseDialog3(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.myDialog);
        // A back press still cancels the dialog, and that path calls neither hook.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mydialog);
        tv_remind_user = (TextView) dialog.findViewById(R.id.tv_remind_user);
        tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
    }

    public void showDialog() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        WindowManager wm =(WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        // The window width is five sixths of the default display width; for example, 1080 px gives
        // 900 px.
        int sw=wm.getDefaultDisplay().getWidth()*5/6;
        localLayoutParams.width = sw ;
        window.setAttributes(localLayoutParams);
        tv_confirm.setOnClickListener(new ConfirmListener(this));
        tv_cancle.setOnClickListener(new CancelListener(this));
        dialog.show();
        // This is set after show and blocks only outside touches; the back key still cancels.
        dialog.setCanceledOnTouchOutside(false);
    }

    public Dialog settv_cancle(String str) {
        tv_cancle.setText(str);
        return dialog;
    }

    public Dialog settv_confirm(String str) {
        tv_confirm.setText(str);
        return dialog;
    }

    public Dialog setContent(String str) {
        tv_remind_user.setText(str);
        return dialog;
    }

    public Dialog setTitle(String str) {
        if (str == null || "".equals(str)) {
            tv_title.setText("消息提示");
        } else
            tv_title.setText(str);
        return dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public abstract void setconfirm();

    public abstract void setcancle();
}
