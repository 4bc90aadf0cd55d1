/*
 * Lets the user choose a begin and end day, which are shown as two list rows, and hands them back
 * to the caller. The incoming "beginTime" and "endTime" extras seed both fields. Tapping a row
 * opens a year-month-day picker, and didGetDate moves the begin to the start of the chosen day or
 * the end to the last millisecond of it. The done item is enabled only while end is after begin.
 * Done, or the all-dates button, writes both values into the launching intent and finishes with
 * RESULT_OK.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.bigkoo.pickerview.TimePickerView;
import com.torrorix.tpms.adapters.CommonListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.customViews.customViews.TouchTextButton;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.interfaces.TextButtonListener;
import com.torrorix.tpms.managers.SettingManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerActivity extends JABaseActivity implements TextButtonListener, CellSelectedListener {

    private CustomNavigationBar navigationBar;
    private RecyclerView recyclerView;
    private CommonListAdapter adapter;
    private TouchTextButton allDateBtn;
    private long beginTime;
    private long endTime;
    //0:开始,1:结束
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        initViews();
    }

    private void initViews() {
        navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle(getString(R.string.choose_date));
        navigationBar.setRightItemText(getString(R.string.done));
        // Done starts disabled and is re-evaluated only in didGetDate, so the user has to pick at
        // least one date before confirming a range.
        navigationBar.setRightTextItemEnable(false);
        DatePickerActivity weakSelf = this;
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View view) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View view) {
                weakSelf.rightBarButtonClicked();
            }
        };

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new CommonListAdapter(this);
        adapter.cellSelectedListener = this;
        recyclerView.setAdapter(adapter);

        allDateBtn = findViewById(R.id.all_date_btn);
        allDateBtn.setButtonState(ButtonState.STATE_NORMAL);
        allDateBtn.listener = this;

        initData();

    }

    private void rightBarButtonClicked() {
        // The launching intent is reused as the result, so any extras the caller put in it come
        // back along with the updated beginTime and endTime.
        Intent intent = getIntent();
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        setResult(RESULT_OK, intent);
        finish();

    }

    private void initData() {
        List<String> items = new ArrayList<>();
        // Missing extras default to 0, which the rows display as the epoch day in the device's
        // time zone.
        beginTime = getIntent().getLongExtra("beginTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        String bstring = DateUtil.format(new Date(beginTime), "yyyy-MM-dd");
        String estring = DateUtil.format(new Date(endTime), "yyyy-MM-dd");
        items.add(bstring);
        items.add(estring);
        adapter.updateItems(items);
    }

    /**
     * The all-date button returns the whole window, from the app's start time to now.
     */
    @Override
    public void didClickedWithResId(View v) {
        beginTime = SettingManager.getInstance().getAppStartTime();
        endTime = new Date().getTime();
        rightBarButtonClicked();
    }

    @Override
    public void didSelectedAtIndex(int index) {
        // Only indexes 0 and 1 have a case here, matching the two rows that initData and
        // didGetDate build.
        Date date = null;
        if (index == 0) {
            date = new Date(beginTime);
        } else if (index == 1) {
            date = new Date(endTime);
        }
        // The picker reports its choice later through a callback, so the tapped row is stored here
        // for didGetDate to know which bound to change.
        this.selectedIndex = index;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String cancelText = getString(R.string.cancel);
        String doneText = getString(R.string.ok);
        int color = R.color.common_dark_color;

        // The setType flags show year, month and day and hide hour, minute and second, so only a
        // whole day can be chosen.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                DatePickerActivity.this.didGetDate(date);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(cancelText)
                .setCancelColor(getColor(color))
                .setSubmitColor(getColor(color))
                .setSubmitText(doneText)
                .setLabel("", "", "", "", "", "")
                .setContentSize(20)
                .setDate(calendar)
                .build();
        pvTime.show();
    }

    private void didGetDate(Date date) {
        if (selectedIndex == 0) {
            // The begin is moved to 00:00:00.000 of the chosen day.
            this.beginTime = converDate(date);
        } else if (selectedIndex == 1) {
            // 24 * 3600 * 1000 = 86,400,000, which still fits in an int before it is added to the
            // long, so midnight plus it minus 1 lands on 23:59:59.999 of the chosen day.
            this.endTime = converDate(date) + 24 * 3600 * 1000 - 1;
        }
        // Choosing the same day for both bounds still passes, because the begin is midnight and
        // the end is 86,399,999 ms later. A begin day after the end day disables done.
        if (this.endTime > this.beginTime) {
            this.navigationBar.setRightTextItemEnable(true);
        } else {
            this.navigationBar.setRightTextItemEnable(false);
        }

        List<String> items = new ArrayList<>();
        String bstring = DateUtil.format(new Date(beginTime), "yyyy-MM-dd");
        String estring = DateUtil.format(new Date(endTime), "yyyy-MM-dd");
        items.add(bstring);
        items.add(estring);
        adapter.updateItems(items);

    }

    /**
     * The time of day is dropped by formatting the date as a day string and parsing it back with
     * midnight appended. If the parse fails, 0 is returned.
     */
    private long converDate(Date date) {
        String dateString = DateUtil.format(date, "yyyy-MM-dd");
        dateString = dateString + " 00:00:00";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date2 = formatter.parse(dateString);
            return date2.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
