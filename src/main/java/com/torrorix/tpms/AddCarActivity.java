/*
 * Adds a new car or edits an existing one, depending on whether the launching intent carries a
 * "car_info" extra. AddCarListAdapter holds a working copy of the car and reports row taps and
 * button presses. Row 0 opens CarPickerActivity for the car type, and rows 1 and 2 open a
 * NameInputDialog whose text comes back through didOutputText. Saving writes the car through
 * MyCarsDBHelper and deleting removes it. Both return RESULT_OK to the caller with the car and an
 * "is_add" flag, then finish.
 */
package com.torrorix.tpms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.AddCarListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.customViews.dialogs.NameInputDialog;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.interfaces.TextOutputListener;
import com.torrorix.tpms.managers.CarsManager;

import java.util.UUID;

public class AddCarActivity extends JABaseActivity implements AddCarListAdapter.AddCarListener, TextOutputListener {
    private RecyclerView recyclerView;
    private AddCarListAdapter adapter;
    /**
     * Request code that pairs the CarPickerActivity launch with its result in onActivityResult.
     */
    public static final int kCAR_REQUEST_CODE = 100;
    /**
     * Records which field the open text dialog edits, because didOutputText receives only the
     * text: 0 is the name, 1 the plate number.
     */
    private int inputType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);

        initViews();
    }

    private void initViews() {
        CustomNavigationBar naviBar = findViewById(R.id.navi_bar);
        naviBar.setTitle(getString(R.string.add_car));
        naviBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                AddCarActivity.this.finish();
            }

            @Override
            public void rightButtonClick(View v) {

            }
        };

        recyclerView = findViewById(R.id.recycle_view);
     adapter = new AddCarListAdapter(this);
     adapter.listener = this;
     recyclerView.setAdapter(adapter);

     Intent intent = getIntent();
     // A null extra means there is no car to edit, and only a non-null one switches the title to
     // the edit wording.
     CarInfo editCarInfo = (CarInfo) intent.getSerializableExtra("car_info");
     adapter.setEditCarInfo(editCarInfo);
     if (editCarInfo != null) {
         naviBar.setTitle(getString(R.string.edit_car));
     }
    }

    @Override
    public void onSelectedCellAtIndex(int index) {
        if (index == 0) {
            if (adapter.isEditCar()) {
                // 编辑不能换车
                showAlert(getString(R.string.can_not_change_car_type));
                return;
            }

            PickerCarInfo carInfo = adapter.getPickerCarInfo();
            // With no type picked yet, index 0 is passed, so the picker pre-checks its first
            // entry; otherwise CarsManager turns the chosen type back into its position in the
            // list.
            int selectedIndex = 0;
            if (carInfo != null) {
                selectedIndex = CarsManager.getInstance().getIndexByCarInfo(carInfo);
            }
            Intent intent = new Intent(this, CarPickerActivity.class);
            intent.putExtra("selected_index", selectedIndex);
            startActivityForResult(intent, kCAR_REQUEST_CODE);
        }else if (index == 1) {
            // Set before the dialog opens so the later didOutputText call writes the text into
            // carNo rather than name.
            inputType = 1;
            CarInfo carInfo = adapter.getTempCarInfo();
            NameInputDialog dialog = new NameInputDialog();
            dialog.showDialog(this, getString(R.string.set_car_no), carInfo.carNo);
            dialog.textOutputListener = this;
        }else if (index == 2) {
            inputType = 0;
            CarInfo carInfo = adapter.getTempCarInfo();
            NameInputDialog dialog = new NameInputDialog();
            dialog.showDialog(this, getString(R.string.set_car_name), carInfo.name);
            dialog.textOutputListener = this;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == kCAR_REQUEST_CODE) {
            // CarPickerActivity returns its selection under "picker_car_info"; a null value leaves
            // any earlier choice in the adapter unchanged.
            PickerCarInfo carInfo = (PickerCarInfo) data.getSerializableExtra("picker_car_info");
            if (carInfo != null) {
                adapter.setPickerCarInfo(carInfo);
            }
        }
    }

    @Override
    public void onDeleteButtonClick() {
        showDelAlert();
    }

    @Override
    public void onSaveButtonClick() {
        confirmButtonClick();
    }

    @Override
    public void onOkButtonClick() {
       confirmButtonClick();
    }

    @Override
    public void didOutputText(String text) {
        if (inputType == 0) {
            adapter.getTempCarInfo().name = text;
        }else if (inputType == 1) {
            adapter.getTempCarInfo().carNo = text;
        }
        // Refreshes every row so the new name or number appears at once.
        adapter.notifyDataSetChanged();
    }

    private void confirmButtonClick() {
        CarInfo tempCarInfo = adapter.getTempCarInfo();
        // The checks run in order, name first and then car type, and the first failure shows a
        // toast and stops without saving anything.
        if (TextUtils.isEmpty(tempCarInfo.name)) {
            showToast(getString(R.string.input_car_name));
            return;
        }

        PickerCarInfo pickerCarInfo = adapter.getPickerCarInfo();
        if (pickerCarInfo == null) {
            showToast(getString(R.string.input_car_type));
            return;
        }

        String carId = tempCarInfo.carId;
        // A new car has no id yet and gets a random UUID; an edited car keeps its id, so
        // updateModel and updateCarName address the same records.
        if (TextUtils.isEmpty(carId)) {
            carId = UUID.randomUUID().toString();
        }
        tempCarInfo.carId = carId;
        tempCarInfo.carType = pickerCarInfo.carType;
        MyCarsDBHelper helper = MyCarsDBHelper.defaultDBHelper();
        // Edit mode updates the stored row in place and also renames the car in the error records
        // under the same carId; add mode inserts a new row.
        if (adapter.isEditCar()) {
            helper.updateModel(tempCarInfo);
            //替换名字
            ErrRecordDBHelper.getDBHelper().updateCarName(carId, tempCarInfo.name, tempCarInfo.carNo);
        }else {
            helper.insert(tempCarInfo);
        }
        // The result reuses the launching intent, so in edit mode the old "car_info" extra is
        // overwritten by the saved copy; "is_add" is true after both an insert and an update.
        Intent intent = getIntent();
        intent.putExtra("car_info", tempCarInfo);
        intent.putExtra("is_add", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showDelAlert() {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.show();
        alertDialog.setTitle(getString(R.string.manager_cars));
        alertDialog.setCancelText(getString(R.string.cancel));
        alertDialog.setConfirmText(getString(R.string.ok));
        alertDialog.setMessage(getString(R.string.are_you_sure_delete_car));
        alertDialog.listener = new AlertDialog.AlertDialogListener() {
            @Override
            public void confirmBtnClicked() {
              confirmDelete();
            }

            @Override
            public void cancelBtnClicked() {

            }
        };
    }

    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.show();
        alertDialog.setTitle(getString(R.string.manager_cars));
        alertDialog.setConfirmText(getString(R.string.ok));
        alertDialog.setMessage(message);
    }

    private void confirmDelete() {
        MyCarsDBHelper helper = MyCarsDBHelper.defaultDBHelper();
        // A count of exactly 1 blocks the delete, so at least one car always remains;
        // BindDeviceActivity reads the first car when no stored id matches.
        if (helper.getCount() == 1) {
            // 一辆不能删除
            showAlert(getString(R.string.can_not_delete_only_one_car));
            return;
        }
        Intent intent = getIntent();
        // The car removed is the one passed in by the launching intent, not the adapter's edited
        // copy, so unsaved edits play no part here.
        CarInfo carInfo = (CarInfo) intent.getSerializableExtra("car_info");
        helper.deleteModel(carInfo);

        intent.putExtra("car_info", carInfo);
        // An "is_add" of false tells the caller that this result is a removal rather than a save.
        intent.putExtra("is_add", false);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
