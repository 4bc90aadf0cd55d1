/*
 * Base activity for the screens here, applying the saved language and a transparent, full-layout
 * status bar before a subclass sets its content. The bottom window inset decides whether the
 * navigation bar is made translucent. mLoadingDialog backs a reusable loading indicator that
 * onDestroy closes if it is still open. Separate short-lived dialogs, toasts and keyboard helpers
 * round out what subclasses call.
 */
package com.torrorix.tpms;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.BarUtils;
import com.torrorix.tpms.tools.LanguageHelper;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

public class JABaseActivity extends AppCompatActivity {
    private LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate before setContentView, so their layouts inflate with the
        // chosen language already applied.
        LanguageHelper.changeAppLanguage(this, LanguageHelper.getLanguageLocal(this));
        setAndroidNativeLightStatusBar(false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setAndroidNativeLightStatusBar(boolean dark) {
        View decor = getWindow().getDecorView();
        // true adds the light-status-bar flag, which draws dark status icons, and uses a white
        // navigation bar. false omits it and uses the navigation_bar_color resource. Both lay
        // content out fullscreen beneath the status bar.
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setNavbarColor(Color.WHITE);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            setNavbarColor(getColor(R.color.navigation_bar_color));
        }
    }

    public void setNavbarColor(int color) {
        Window window = getWindow();
        BarUtils.setNavBarColor(window, color);
        // Each call replaces the decor view's insets listener, so the latest call decides how
        // insets are handled.
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                  WindowInsetsCompat insets) {
                        Log.d("compat", "onApplyWindowInsets");
                        int height = insets.getSystemWindowInsetBottom();
                        JABaseActivity.this.navigationBarStatusChange(height);
                        return ViewCompat.onApplyWindowInsets(v, insets);
                    }
                });
    }

    private void navigationBarStatusChange(int height) {
        // An inset of 0 becomes 1 and stays below 100, so the navigation bar turns translucent. An
        // inset of 150 clears the flag and makes the bar opaque again.
        int barHeight = Math.max(1, height);
        Log.d("compat", "bar height:" + height);
        Window window = getWindow();
        if (barHeight < 100) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 显示等待框
     */
    public void showLoading(String loadText) {
        // The dialog is built lazily and reused while held. hideLoading drops it, so the next
        // showLoading builds a fresh one.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setLoadingText(loadText);
        mLoadingDialog.show();
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.close();
            mLoadingDialog = null;
        }
    }

    /**
     * 是否拦截返回键
     *
     * @param intercept true为拦截返回键
     */
    public void setInterceptBack(boolean intercept) {
        // Acts only on a dialog that is currently held; before showLoading or after hideLoading it
        // does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.setInterceptBack(intercept);
        }
    }

    /**
     * 获取dialog 对象,可用于设置监听
     */
    public LoadingDialog getLoadDialog() {
        // Returns null when no loading dialog is held.
        return mLoadingDialog;
    }

    public void showSuccessWithText(String loadSuccess) {
        // A new dialog on each call, separate from mLoadingDialog, so showing a result does not
        // disturb the loading state.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.closeSuccessAnim();
        dialog.setShowTime(2000);
        dialog.show();
        dialog.setSuccessText(loadSuccess);//显示加载成功
        dialog.setLoadSpeed(LoadingDialog.Speed.SPEED_TWO);
        dialog.loadSuccess();
    }

    public void showFailedWithText(String loadFailed) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.closeFailedAnim();
        dialog.setShowTime(2000);
        dialog.show();
        dialog.setFailedText(loadFailed);//显示加载失败
        dialog.setLoadSpeed(LoadingDialog.Speed.SPEED_TWO);
        dialog.loadFailed();
    }

    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable and focused first, because the input method is asked to show
        // for that specific view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public void hideSoftInput() {
        View view = getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view in the window has focus.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that was still showing when the activity is destroyed.
        if (mLoadingDialog != null) {
            mLoadingDialog.close();
        }

    }
}
