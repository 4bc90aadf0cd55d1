/*
 * Stand-in for the LoadingDialog of the com.xiasuhuei321.loadingdialog library, written for this
 * app from its callers (JABaseActivity). Only the members the app calls are here.
 */
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a text. loadSuccess and loadFailed replace the spinner state
 * with the success or failure text and close the dialog after the show time.
 */
public class LoadingDialog {

    /** Spinner speed. The stand-in draws no animation of its own, so the value has no effect. */
    public enum Speed {
        SPEED_TWO
    }

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * These texts start empty here, so loadSuccess or loadFailed without a set text shows none;
     * the library has its own default messages.
     */
    private String successText = "";
    private String failedText = "";
    /** How long the success or failure text stays before the dialog closes, in milliseconds. */
    private long showTime = 1000;

    public LoadingDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, padding / 2, 0, 0);
        content.addView(textView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    public void setSuccessText(String text) {
        successText = text;
    }

    public void setFailedText(String text) {
        failedText = text;
    }

    public void setShowTime(long time) {
        showTime = time;
    }

    public void setLoadSpeed(Speed speed) {
    }

    /** The stand-in has no success animation; the text alone is shown. */
    public void closeSuccessAnim() {
    }

    /** The stand-in has no failure animation; the text alone is shown. */
    public void closeFailedAnim() {
    }

    /** True keeps the back key from closing the dialog. */
    public void setInterceptBack(boolean intercept) {
        dialog.setCancelable(!intercept);
    }

    public void show() {
        dialog.show();
    }

    public void loadSuccess() {
        showResult(successText);
    }

    public void loadFailed() {
        showResult(failedText);
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showResult(String text) {
        progressBar.setVisibility(View.GONE);
        textView.setText(text);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, showTime);
    }
}
