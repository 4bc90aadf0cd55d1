/*
 * Shows the stored tire error records in a list and lets the user narrow them by car, time range
 * and error type through a three-segment bar. On creation it updates the error-record database
 * helper with the current car id, fills the adapter with every record and broadcasts a
 * count-change message. Each filter choice changes one field and relabels its segment, then reruns
 * one database query with all four filter fields. A car or type choice comes from a popup, and a
 * time range comes from the date picker result. The navigation bar's right button toggles an edit
 * mode that shows the bottom menu view and tells the adapter.
 */
package com.torrorix.tpms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.ErrPopupMenuAdapter;
import com.torrorix.tpms.adapters.ErrReportAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.customViews.customViews.ReportMenuView;
import com.torrorix.tpms.customViews.customViews.ReportSegemntView;
import com.torrorix.tpms.customViews.popupmenus.ErrPopupMenuView;
import com.torrorix.tpms.customViews.popupmenus.PopupMenuView2;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.interfaces.SegmentBarListener;
import com.torrorix.tpms.managers.SettingManager;

import java.util.Date;
import java.util.List;

public class ReportActivity extends JABaseActivity implements SegmentBarListener, PopupMenuView2.PopupMenu2Listener, ErrPopupMenuView.ErrPopupMenuViewListener {

    /**
     * Ties the date picker result back in onActivityResult; results with any other request code
     * are ignored there.
     */
    private final int kTime_Request_Code = 1011;

    private CustomNavigationBar navigationBar;
    private ReportSegemntView segemntView;
    private RecyclerView recyclerView;

    private ErrReportAdapter adapter;
    private ReportMenuView menuView;

    /**
     * Null means no car filter; only the car popup sets it, because loadData reads the current car
     * into a local variable instead.
     */
    private String currentCarId = null;
    private int currentErrType = TireErrType.ErrTypeNone.getCode();
    /**
     * The default window runs from the app start time kept by SettingManager to the moment this
     * activity object was built; the date picker can replace both ends.
     */
    private long beginTime = SettingManager.getInstance().getAppStartTime();
    private long endTime = new Date().getTime();

    /**
     * Flipped only by rightBarButtonClicked and copied to the adapter each time.
     */
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initViews();
        loadData();
    }

    private void initViews(){
        navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle(getString(R.string.report_log));
        navigationBar.setRightItemText(getString(R.string.edit));
        navigationBar.setHiddenBarLine(true);

        final ReportActivity weakSelf = this;
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View v) {
                weakSelf.rightBarButtonClicked();
            }
        };

        menuView = findViewById(R.id.report_menu_view);
        recyclerView = findViewById(R.id.recycle_view);
        adapter = new ErrReportAdapter(this);
        // The adapter is given the same menu view that edit mode shows and hides.
        adapter.setMenuView(menuView);
        recyclerView.setAdapter(adapter);

        segemntView = findViewById(R.id.segment_view);
        segemntView.segmentBarListener = this;
    }

    private void loadData(){
        // A local variable shadows the field here, so currentCarId stays null and the first
        // filtered query still covers all cars.
        String currentCarId = SettingManager.getInstance().getCurrentCarId();
        // Runs before the read below, so the list is loaded after the helper has been updated for
        // this car id.
        ErrRecordDBHelper.getDBHelper().updateCarId(currentCarId, 1);

        // The first fill is unfiltered; filters apply only once updateData runs.
        List<TireExceptionInfo> infos = ErrRecordDBHelper.getDBHelper().getAllItems();
        adapter.updateItems(infos);

        // Receivers registered for kMsgCountChangeNotification are told after every load of this
        // screen.
        Intent intent = new Intent("kMsgCountChangeNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void updateData(){
        // One query combines the car, time window and error type, so changing any single filter
        // keeps the other three in force.
        List<TireExceptionInfo> infos
                = ErrRecordDBHelper.getDBHelper().getItemsByCarId(currentCarId, beginTime, endTime, currentErrType);
        adapter.updateItems(infos);
    }

    //SegmentBarListener
    @Override
    public void didSelectedAtIndex(View view, int index) {
        // Segment 0 picks a car, 1 picks a time range, 2 picks an error type; other indices do
        // nothing.
        if (index == 0){
            List<CarInfo> arr = MyCarsDBHelper.defaultDBHelper().getAllItems();
            PopupMenuView2 popupMenuView = new PopupMenuView2(this);
            popupMenuView.popupMenuListener = this;
            popupMenuView.showAtView(segemntView, arr, currentCarId);
        }else if (index == 1){//时间选择
            // The picker starts from the current window, and its answer arrives in
            // onActivityResult under kTime_Request_Code.
            Intent intent = new Intent(this, DatePickerActivity.class);
            intent.putExtra("beginTime", beginTime);
            intent.putExtra("endTime", endTime);
            startActivityForResult(intent, kTime_Request_Code);

        }else if (index == 2){
            ErrPopupMenuView popupMenuView = new ErrPopupMenuView(this);
            popupMenuView.errPopupMenuViewListener = this;
            popupMenuView.showAtView(segemntView, currentErrType);
        }
    }

    //PopupMenuView2.PopupMenu2Listener
    @Override
    public void didSelectedWithCarInfo(CarInfo info) {
        String title = null;
        // A null selection stands for all cars and clears the car filter.
        if (info == null){
            currentCarId = null;
            title = getString(R.string.all_car);
        }else {
            currentCarId = info.carId;
            title = info.name;
        }
        // The segment index here must match the car branch in didSelectedAtIndex.
        segemntView.updateTitleAtIndex(0, title);
        updateData();
    }

    //ErrPopupMenuView.ErrPopupMenuViewListener
    @Override
    public void didSelectedErrType(int type) {
        currentErrType = type;
        // The segment 2 label is the text that ErrPopupMenuAdapter returns for the chosen type
        // code.
        String title = ErrPopupMenuAdapter.getErrContent(this, currentErrType);
        segemntView.updateTitleAtIndex(2, title);
        updateData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the window unchanged; a missing extra turns that end of the
        // window into 0.
        if (resultCode == Activity.RESULT_OK && requestCode == kTime_Request_Code){
            beginTime = data.getLongExtra("beginTime", 0);
            endTime = data.getLongExtra("endTime", 0);
            updateData();
        }
    }

    private void rightBarButtonClicked(){
        // Computes the new state first so the button text, menu visibility and adapter all switch
        // together.
        boolean shouldEdit = !isEditing;
        if (shouldEdit){
            navigationBar.setRightItemText(getString(R.string.done));
            menuView.setVisibility(View.VISIBLE);
        }else {
            navigationBar.setRightItemText(getString(R.string.edit));
            menuView.setVisibility(View.GONE);
        }
        isEditing = shouldEdit;
        adapter.setIsEditing(isEditing);
    }

}
