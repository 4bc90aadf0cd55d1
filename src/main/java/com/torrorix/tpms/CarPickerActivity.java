/*
 * Shows the car types from CarsManager in a three-column grid and returns the one the user taps.
 * The caller passes the position to pre-check in "selected_index", and initData marks the items.
 * didSelectedAtIndex then sends the adapter's selected PickerCarInfo back under "picker_car_info"
 * with RESULT_OK, which AddCarActivity reads in onActivityResult.
 */
package com.torrorix.tpms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.CarPickerAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.CarsManager;

import java.util.List;

public class CarPickerActivity extends JABaseActivity implements CellSelectedListener {
    private RecyclerView recyclerView;
    private CarPickerAdapter adapter;
    private List<CarInfo> carInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_picker);

        initViews();
        initData();
    }

    private void initViews() {
         CustomNavigationBar naviBar = findViewById(R.id.navi_bar);
         naviBar.setTitle(getString(R.string.choose_car_type));
         CarPickerActivity weakSelf = this;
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
       // Number of grid columns.
       int count = 3;
       GridLayoutManager layoutManager = new GridLayoutManager(this, count);
       layoutManager.setOrientation(RecyclerView.VERTICAL);
       recyclerView.setLayoutManager(layoutManager);
       adapter = new CarPickerAdapter(this);
       adapter.selectedListener = this;
       recyclerView.setAdapter(adapter);
    }

    private void initData() {
         List<PickerCarInfo> list = CarsManager.getInstance().getAllItems();
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, so the first type is pre-checked.
        int selectedIndex = intent.getIntExtra("selected_index", 0);
        // Every item's flag is set, not only the selected one, so flags left from an earlier pick
        // are cleared. For example, selected_index 2 with five items leaves only item 2 checked,
        // and an index past the end checks none.
        for (int i = 0; i < list.size(); i++) {
           PickerCarInfo info = list.get(i);
           if (selectedIndex == i) {
               info.checked = true;
           }else{
               info.checked = false;
           }
        }
        adapter.updateItems(list);
    }

    @Override
    public void didSelectedAtIndex(int index) {
        // The tapped index is not used; the result depends on the adapter's own record of which
        // item is selected.
        PickerCarInfo pickerCarInfo = adapter.getSelectedPickerCarInfo();
        Intent intent = getIntent();
        // The launching intent is reused for the result, so its "selected_index" extra goes back
        // along with the chosen type.
        intent.putExtra("picker_car_info", pickerCarInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
