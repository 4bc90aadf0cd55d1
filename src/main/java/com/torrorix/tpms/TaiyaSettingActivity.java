/*
 * Hosts the tire settings list that TaiyaSettingAdapter fills on a CustomLinearLayoutManager, and
 * sends onTiresUnitChangeNotification when the screen is destroyed.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.TaiyaSettingAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.customViews.layouts.CustomLinearLayoutManager;

public class TaiyaSettingActivity extends JABaseActivity {

    private RecyclerView recyclerView;
    private TaiyaSettingAdapter adapter;
    /**
     * Kept in a field so getLayoutManager returns the same instance the list uses.
     */
    private CustomLinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taiya_setting);
        initViews();
    }

    private void initViews(){
        CustomNavigationBar navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle(getString(R.string.tire_setting));
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                TaiyaSettingActivity.this.finish();
            }

            @Override
            public void rightButtonClick(View v) {

            }
        };


        layoutManager = new CustomLinearLayoutManager(this);

        recyclerView = findViewById(R.id.recycle_view);
        // The custom layout manager is set before the adapter, so the list lays out items through
        // it from the first pass.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaiyaSettingAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null if called before onCreate has run initViews.
     */
    public CustomLinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //做个广播
        Intent intent = new Intent("onTiresUnitChangeNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
