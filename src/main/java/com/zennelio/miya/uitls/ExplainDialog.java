/*
 * One-button notice that shows itself from the constructor; both callbacks are empty, so the
 * button only dismisses it.
 */
package com.zennelio.miya.uitls;

import android.content.Context;

/**
 * 添加银行卡的说明，创建即显示，只有一个"知道了"按钮
 */
public class ExplainDialog extends BaseDialog2 {

    public ExplainDialog(Context context) {
        super(context);
        tv_confirm.setText("知道了");
        setContent("为保障资金安全，只能添加持卡人本人的银行卡");
        showDialog(true);
    }

    @Override
    public void setconfirm() {
    }

    @Override
    public void setcancle() {
    }
}
