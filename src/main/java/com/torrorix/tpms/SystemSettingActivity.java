/*
 * Lists two system setting entries and opens the matching target on tap: index 0 goes to the
 * auto-start settings through MobileSettingUtil, and index 1 opens LanguageChangeActivity.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.CommonListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.tools.MobileSettingUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemSettingActivity extends JABaseActivity implements CellSelectedListener {

    private RecyclerView recyclerView;
    private CommonListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        initViews();
        initData();
    }

    private void initViews(){
        CustomNavigationBar navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle(getString(R.string.system_setting));
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                SystemSettingActivity.this.finish();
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
        // The order added here defines the indices handled in didSelectedAtIndex, so the two must
        // change together.
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.auto_start_setting));
        data.add(getString(R.string.language_setting));
        adapter.updateItems(data);
    }

    @Override
    public void didSelectedAtIndex(int index) {
        // Indices other than 0 and 1 are ignored.
        if (index == 0){
            MobileSettingUtil.startToAutoStartSetting(this);
        }else if (index == 1){
            Intent intent = new Intent(this, LanguageChangeActivity.class);
            startActivity(intent);
        }
    }
}
