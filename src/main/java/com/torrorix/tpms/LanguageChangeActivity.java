/*
 * Shows a fixed list of seven app languages, marks the one saved by LanguageHelper, and asks for
 * confirmation once the user taps a row. onCreate builds the views before the data, because
 * initData pushes the list into the adapter. The adapter reports taps through didSelectedAtIndex,
 * which moves the single checked flag and opens the dialog. Confirming reads that flag back with
 * getSelectedIndex, then saves and applies the tag. It also resets three singleton managers,
 * renames the default car, and restarts MainActivity in a new task.
 */
package com.torrorix.tpms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.LanguageAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.LanguageInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.CarsManager;
import com.torrorix.tpms.managers.PositionNamesManager;
import com.torrorix.tpms.managers.SpeechManager;
import com.torrorix.tpms.tools.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class LanguageChangeActivity extends JABaseActivity implements CellSelectedListener {

    private RecyclerView recyclerView;
    private LanguageAdapter adapter;

    /**
     * The list the adapter displays; the checked flags on its entries are the only record of the
     * row picked but not yet confirmed.
     */
    private List<LanguageInfo> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_change);

        // Must run before initData, which calls adapter.updateItems on the adapter created here.
        initViews();

        initData();
    }

    private void initViews() {
        CustomNavigationBar topBar = findViewById(R.id.navi_bar);
        topBar.setTitle(getString(R.string.language_setting));
        LanguageChangeActivity weakSelf = this;
        topBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {

            @Override
            public void leftButtonClick(View v) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View v) {

            }
        };

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new LanguageAdapter(this);
        // Routes row taps from the adapter to didSelectedAtIndex below.
        adapter.cellSelectedListener = this;
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        List<LanguageInfo> items = new ArrayList<>();
        LanguageInfo languageInfo = new LanguageInfo();
        languageInfo.name = "Türkçe";
        // These tags are passed unchanged to LanguageHelper.setLanguageLocal and
        // changeAppLanguage, and are matched against the saved tag by getCurrentIndex.
        languageInfo.language = "tr_rTR";
        items.add(languageInfo);

        LanguageInfo languageInfo1 = new LanguageInfo();
        languageInfo1.name = "简体中文";
        languageInfo1.language = "zh_CN";
        items.add(languageInfo1);

        LanguageInfo languageInfo2 = new LanguageInfo();
        languageInfo2.name = "繁體中文";
        languageInfo2.language = "zh_HK";
        items.add(languageInfo2);

        LanguageInfo languageInfo3 = new LanguageInfo();
        languageInfo3.name = "日本語";
        languageInfo3.language = "ja";
        items.add(languageInfo3);

        LanguageInfo languageInfo4 = new LanguageInfo();
        languageInfo4.name = "English";
        languageInfo4.language = "en_US";
        items.add(languageInfo4);

        LanguageInfo languageInfo5 = new LanguageInfo();
        languageInfo5.name = "Русский";
        languageInfo5.language = "ru_RU";
        items.add(languageInfo5);

        LanguageInfo languageInfo6 = new LanguageInfo();
        languageInfo6.name = "Tiếng Việt";
        languageInfo6.language = "vi_VN";
        items.add(languageInfo6);


        // Stored in the field before getCurrentIndex runs, since that method loops over the field
        // rather than the local list.
        this.items = items;

        int index = getCurrentIndex();
        // When the saved tag matches no entry, for example when nothing has been saved yet, no row
        // starts checked.
        if (index!= -1) {
            this.items.get(index).checked = true;
        }
        adapter.updateItems(this.items);
    }

    /**
     * Returns the entry whose tag is the saved choice, LanguageHelper.getLanguageLocal, or -1.
     * The whole tag is compared, so zh_HK and zh_CN keep apart.
     */
    private int getCurrentIndex() {
        String language = LanguageHelper.getLanguageLocal(this);
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            LanguageInfo info = items.get(i);
            if (info.language.equals(language)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns the first checked entry or -1; didSelectedAtIndex keeps at most one entry checked,
     * so the first is the only one.
     */
    private int getSelectedIndex() {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            LanguageInfo info = items.get(i);
            if (info.checked) {
                index = i;
                break;
            }
        }

        return index;
    }


    @Override
    public void didSelectedAtIndex(int index) {
        // Clears every flag before setting the tapped one, so exactly one row is checked; e.g.
        // tapping index 2 while index 4 was checked leaves only 2 checked.
        for (int i = 0 ; i < items.size(); i++) {
            LanguageInfo info = items.get(i);
            info.checked = false;
        }
        LanguageInfo info = items.get(index);
        info.checked = true;
        adapter.updateItems(items);

        //弹窗，设置语言
        //设置语言
        showChangeAlert();
    }

    /**
     * The dialog is shown before its texts and listener are set. Cancel does nothing, so the
     * checkmark stays on the tapped row while the saved language stays as it was.
     */
    private void showChangeAlert() {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.show();
        alertDialog.setTitle(getString(R.string.language_setting));
        alertDialog.setCancelText(getString(R.string.cancel));
        alertDialog.setConfirmText(getString(R.string.ok));
        alertDialog.setMessage(getString(R.string.language_setting_tips));
        alertDialog.listener = new AlertDialog.AlertDialogListener() {
            @Override
            public void confirmBtnClicked() {
                okButtonClick();
            }

            @Override
            public void cancelBtnClicked() {

            }
        };
    }

    /**
     * Saves the tag before applying it, then resets the speech, position-name and car managers.
     * updateMyCar runs after the language is applied, so the default car's name is fetched only
     * after the change.
     */
    private void okButtonClick() {
        int index = getSelectedIndex();
        LanguageInfo info = items.get(index);
        String language = info.language;
        LanguageHelper.setLanguageLocal(this, language);
        LanguageHelper.changeAppLanguage(this, language);
        SpeechManager.getInstance().resetAndStop();
        PositionNamesManager.getInstance().resetData();
        CarsManager.getInstance().resetData();
        updateMyCar();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, this one
        // and the old MainActivity included, so MainActivity is created again from scratch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Renames the car with id "123456abc", the id MainActivity.insertDefaultCar gives the default
     * car. If that car is no longer in the database, nothing is written.
     */
    private void updateMyCar() {
        MyCarsDBHelper helper = MyCarsDBHelper.defaultDBHelper();
        CarInfo info = helper.getCarByCarId("123456abc");
        if (info != null) {
            info.name = getString(R.string.my_default_car);
            helper.updateModel(info);
        }
    }
}
