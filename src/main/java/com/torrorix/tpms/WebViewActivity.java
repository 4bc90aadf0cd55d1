/*
 * Shows a web page whose address comes from the launching intent's webUrl extra, with a progress
 * bar and the page's own title in the navigation bar. The left button steps back through the page
 * history before closing, and the right button reloads. JavaScript is enabled and caching is off.
 * A height listener runs a page script whenever the reported height is 100 or less.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.tools.Dimen;
import com.torrorix.tpms.tools.HeightProvider;

public class WebViewActivity extends JABaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    private CustomNavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
    }

    private void initViews(){
        // Both sides of the refresh icon are 24dp converted to pixels.
        int width = Dimen.dpToPixel(24);
        int height = Dimen.dpToPixel(24);

        navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle("");
        navigationBar.setRightImageResId(R.mipmap.toolbar_icon_refresh_btn, width, height, -1);
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                backButtonClick();
            }

            @Override
            public void rightButtonClick(View v) {
                WebViewActivity.this.rightButtonClick();
            }
        };

        progressBar = findViewById(R.id.progressbar);

        Intent intent = getIntent();
        // Null if the launcher gave no webUrl extra.
        String url = intent.getStringExtra("webUrl");

        webView = findViewById(R.id.webview);
        webView.loadUrl(url);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load and reload ignore cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pinch zoom is on while the on-screen zoom buttons stay hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        HeightProvider heightProvider = new HeightProvider(this).init();
        heightProvider.setHeightListener(new HeightProvider.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                Log.d("onHeightChanged", "" + height);
                // Heights above 100 count as the keyboard being shown: 300 calls keyboardShow,
                // which does nothing, and 0 calls keyboardHide.
                if (height > 100) {
                    keyboardShow();
                } else {
                    keyboardHide();
                }
            }
        });
    }

    private void keyboardShow() {
    }

    private void keyboardHide() {
        // Calls the page's keyboardHide function with an empty string argument; the returned value
        // is ignored.
        String script = String.format("keyboardHide('')");
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }


    private void backButtonClick(){
        // Page history is used up first, and the activity closes only when there is nothing to go
        // back to.
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }
    private void rightButtonClick(){
        webView.reload();
    }

    /**
     * Field initializers run before onCreate, so this client and the chrome client below exist
     * when initViews attaches them.
     */
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown on each page start and hidden on finish, with onProgressChanged
            // filling it in between.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient(){

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Replaces the empty title set during setup with the page's title.
            navigationBar.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed, then the field is cleared so the activity no longer holds it.
        webView.destroy();
        webView = null;
    }
}
