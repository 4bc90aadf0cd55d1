/*
 * A dialog that shows one message from its own layout and closes when the user touches outside it.
 */
package com.torrorix.tpms.customViews.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorix.tpms.R;

public class GuideDialog extends Dialog {

    private TextView contentTV;

    public GuideDialog(Context context) {
        super(context);
    }

    public GuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_alert);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        contentTV = findViewById(R.id.dialog_content);
    }

    /**
     * Must run after onCreate, which looks up contentTV when the dialog is first created or shown;
     * before that the field is null.
     */
    public void setContent(String content) {
        contentTV.setText(content);
        contentTV.setVisibility(View.VISIBLE);
    }
}
