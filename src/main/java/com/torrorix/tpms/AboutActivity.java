/*
 * Shows a list of three rows and turns a row tap into an action. initData fills AboutAdapter with
 * the row titles, and the adapter reports taps back through didSelectedAtIndex. That method maps
 * the tapped position either to the app update check or to a WebViewActivity loaded with the terms
 * or privacy address from UrlsManager. onResume reapplies the stored language setting each time
 * the screen returns to the front.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.AboutAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.UrlsManager;
import com.torrorix.tpms.tools.AppUpdateUtil;
import com.torrorix.tpms.tools.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends JABaseActivity implements CellSelectedListener {
    private RecyclerView recyclerView;
    private AboutAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so a language chosen on another screen is
        // reapplied when the user comes back here.
        LanguageHelper.changeAppLanguage(this, LanguageHelper.getLanguageLocal(this));
    }

    private void initViews() {
        CustomNavigationBar naviBar = findViewById(R.id.navi_bar);
        naviBar.setTitle(getString(R.string.about));
        AboutActivity weakSelf = this;
        naviBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View v) {

            }
        };

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new AboutAdapter(this);
        adapter.cellSelectedListener = this;
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // The order of these titles fixes the indexes used in didSelectedAtIndex: 0 is the update
        // check, 1 the terms and 2 the privacy page, so reordering rows means changing both
        // places.
        List<String> modelList = new ArrayList<>();
        modelList.add(getString(R.string.check_update));
        modelList.add(getString(R.string.user_agreement));
        modelList.add(getString(R.string.user_privacy));
        adapter.updateItems(modelList);

    }

    @Override
    public void didSelectedAtIndex(int index) {
        // Any index outside 0 to 2 falls through every branch and does nothing.
        if (index == 0) {
           AppUpdateUtil.gotoGoolePlayUpdateCheck();
        }else if (index == 1) {
              String termsUrl = UrlsManager.getInstance().getTermsUrl();
            Intent intent = new Intent(this, WebViewActivity.class);
            // WebViewActivity receives the address under the "webUrl" key, and both page branches
            // must use the same key.
            intent.putExtra("webUrl", termsUrl);
            startActivity(intent);
        }else if (index == 2) {
            String privacyUrl = UrlsManager.getInstance().getPrivacyUrl();

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webUrl", privacyUrl);
            startActivity(intent);
        }
    }
}
