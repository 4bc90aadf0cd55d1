/*
 * Lists the saved cars by name and opens AddCarActivity, with no extra to add a car or with the
 * tapped car under "car_info" to edit it. After an OK result it reloads the list and broadcasts
 * "kEditCarNotification" or "kDeleteCarNotification" locally, with the returned car attached when
 * there is one.
 */
package com.torrorix.tpms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.CommonListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.interfaces.CellSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class MyCarsActivity extends JABaseActivity implements CellSelectedListener {

    private RecyclerView recyclerView;
    private CommonListAdapter adapter;
    /**
     * Kept parallel to the name list given to the adapter, so the index from didSelectedAtIndex
     * points into it. Both lists are replaced together in initData.
     */
    private List<CarInfo> carInfos;

    /**
     * Request code used for both the add and the edit launch, and checked in onActivityResult.
     */
    public static final int kEDIT_CAR_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cars);

        initViews();

        initData();
    }

    private void initViews() {
        CustomNavigationBar topBar = findViewById(R.id.navi_bar);
        topBar.setTitle(getString(R.string.manager_cars));
        topBar.setRightImageResId(R.mipmap.btn_top_add);
        MyCarsActivity weakSelf = this;
        topBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {

            @Override
            public void leftButtonClick(View v) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View v) {
                weakSelf.showAddCarActivity(null);
            }
        };

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new CommonListAdapter(this);
        adapter.cellSelectedListener = this;
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // If getAllItems returns null, the adapter keeps its previous names and carInfos becomes
        // null.
        carInfos = MyCarsDBHelper.defaultDBHelper().getAllItems();
        if (carInfos!= null) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < carInfos.size(); i++) {
                CarInfo info = carInfos.get(i);
                items.add(info.name);
            }

            adapter.updateItems(items);
        }
    }

    @Override
    public void didSelectedAtIndex(int index) {
        // 设置编辑车辆信息
        CarInfo info = carInfos.get(index);
        showAddCarActivity(info);
    }

    /**
     * A null car opens AddCarActivity in add mode. Otherwise the CarInfo is passed as an extra,
     * and it is read back as Serializable in onActivityResult.
     */
    private void showAddCarActivity(CarInfo carInfo) {
        if (carInfo == null) {
            Intent intent = new Intent(this, AddCarActivity.class);
            startActivityForResult(intent, kEDIT_CAR_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, AddCarActivity.class);
            intent.putExtra("car_info", carInfo);
            startActivityForResult(intent, kEDIT_CAR_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requires both the OK result and this request code. The list is reloaded first so it
        // shows the change before the broadcast goes out.
        if (resultCode == Activity.RESULT_OK && requestCode == kEDIT_CAR_REQUEST_CODE) {
            initData();
            // "is_add" true sends kEditCarNotification; false or missing sends
            // kDeleteCarNotification.
            boolean isAdd = data.getBooleanExtra("is_add", false);
            CarInfo info = (CarInfo) data.getSerializableExtra("car_info");
            if (isAdd) {
                LocalBroadcastManager lbm  = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent("kEditCarNotification");
                // The car extra is optional; listeners may receive the broadcast without
                // "car_info".
                if (info != null) {
                    intent.putExtra("car_info", info);
                }
                lbm.sendBroadcast(intent);
            } else {
                LocalBroadcastManager lbm  = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent("kDeleteCarNotification");
                if (info != null) {
                    intent.putExtra("car_info", info);
                }
                lbm.sendBroadcast(intent);
            }
        }
    }
}
