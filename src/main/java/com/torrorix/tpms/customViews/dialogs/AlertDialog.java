/*
 * A two-button confirmation dialog built from a layout with a title, a message, a cancel button
 * and a confirm button. The views are looked up in onCreate, which the framework runs when the
 * dialog is first created or shown, so the setters must be called after that point. Either button
 * calls the matching listener method and then closes the dialog; a touch outside does not close
 * it.
 */
package com.torrorix.tpms.customViews.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorix.tpms.R;

import org.apache.commons.lang3.StringUtils;

public class AlertDialog extends Dialog implements View.OnClickListener{
    private TextView titleTV;
    private TextView contentTV;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private View vLine;
    /**
     * Optional; when null, both buttons just dismiss.
     */
    public AlertDialogListener listener;

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleTV = findViewById(R.id.dialog_title);
        contentTV = findViewById(R.id.dialo_content);
        cancelBtn = findViewById(R.id.btn_cancel);
        confirmBtn = findViewById(R.id.btn_agreed);
        vLine = findViewById(R.id.v_line);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    public void setTitle(String title) {
        // StringUtils.isEmpty is true for null and for the empty string, and both hide the title
        // row instead of showing a blank one.
        if (!StringUtils.isEmpty(title)) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
            titleTV.setText(title);
        }
    }

    public void setMessage(String message) {
        contentTV.setText(message);
        contentTV.setVisibility(View.VISIBLE);
    }

    public void setCancelText(String text) {
        if(TextUtils.isEmpty(text)){
            cancelBtn.setText(text);
            cancelBtn.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the divider's space in the layout.
            vLine.setVisibility(View.INVISIBLE);
        }else {
            cancelBtn.setText(text);
            cancelBtn.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmText(String text) {
        confirmBtn.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelBtn.getId()) {
            if (this.listener != null) {
                // The listener runs before dismiss, while the dialog is still showing.
                this.listener.cancelBtnClicked();
            }
            dismiss();
        } else if (v.getId() == confirmBtn.getId()){
            if (this.listener != null) {
                this.listener.confirmBtnClicked();
            }
            dismiss();
        }
    }

    public interface AlertDialogListener {
        void cancelBtnClicked();
        void confirmBtnClicked();
    }
}
