/*
 * Lets the user pick manual or automatic ID input, then opens BindDeviceActivity. The choice is
 * not passed in the intent. It is written to the shared SettingManager.bleInputType field, which
 * BindDeviceActivity reads when it builds its screen and again when it shows its guide.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.CommonListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.enums.BleInputType;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class BindTypeChooseActivity extends JABaseActivity implements CellSelectedListener {
    private RecyclerView recyclerView;
    private CommonListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_type_choose);

        initViews();
        initData();
    }

    private void initViews() {
        CustomNavigationBar naviBar = findViewById(R.id.navi_bar);
        naviBar.setTitle(getString(R.string.bind_device));
        BindTypeChooseActivity weakSelf = this;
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
        adapter = new CommonListAdapter(this);
        adapter.cellSelectedListener = this;
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // Row order sets the mapping used in didSelectedAtIndex: row 0 is hand input and row 1 is
        // auto input.
        List<String> modelList = new ArrayList<>();
        modelList.add(getString(R.string.hand_input_id));
        modelList.add(getString(R.string.auto_input_id));
        adapter.updateItems(modelList);
    }

    @Override
    public void didSelectedAtIndex(int index) {

        // Starts as hand, so any index other than 1 also selects hand input.
        BleInputType inputType = BleInputType.BleInputTypeHand;
        if (index == 1) {
            inputType = BleInputType.BleInputTypeAuto;
        }
        // Stored before startActivity, since the next screen reads it while setting up in
        // onCreate.
        SettingManager.getInstance().bleInputType = inputType;
        // 跳转
        Intent intent = new Intent(this, BindDeviceActivity.class);
        startActivity(intent);
    }
}
