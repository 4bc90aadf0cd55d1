/*
 * Lists two guide entries and opens the chosen guide in WebViewActivity: index 0 uses the install
 * URL and index 1 the help URL from UrlsManager.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.CommonListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.UrlsManager;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends JABaseActivity implements CellSelectedListener {

    private RecyclerView recyclerView;
    private CommonListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        initViews();
        initData();
    }

    private void initViews(){
        CustomNavigationBar navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle(getString(R.string.guide));
        final UserGuideActivity weakSelf = this;
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View v) {

            }
        };

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new CommonListAdapter(this);
        adapter.cellSelectedListener = this;
        recyclerView.setAdapter(adapter);
    }

    private void initData(){
        // The order added here must match the indices handled in didSelectedAtIndex.
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.installation_guide));
        data.add(getString(R.string.app_guide));
        adapter.updateItems(data);
    }

    @Override
    public void didSelectedAtIndex(int index) {
        // Starts empty, so any index other than 0 or 1 still opens WebViewActivity, but with an
        // empty address.
        String url = "";
        if (index == 0){
            url = UrlsManager.getInstance().getInstallUrl();
        }else if (index == 1){
            url = UrlsManager.getInstance().getHelpUrl();
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        // The webUrl key must match the extra that WebViewActivity reads.
        intent.putExtra("webUrl", url);
        startActivity(intent);
    }
}
