/*
 * Builds the "me" menu screen: onCreateView inflates the layout, initViews sets up the navigation
 * bar and attaches a MeListAdapter to the RecyclerView, and initDatas fills the adapter with six
 * menu entries. The fragment registers itself as the adapter's selection listener, so a tap comes
 * back through didSelectedAtIndex as a list position. That method picks which activity to start
 * purely by position, so it depends on the order in which initDatas adds the entries. Before the
 * tire-exchange screen opens, it writes a mode into the shared SettingManager singleton.
 */
package com.torrorix.tpms.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.AboutActivity;
import com.torrorix.tpms.BindTypeChooseActivity;
import com.torrorix.tpms.ExChangeActivity;
import com.torrorix.tpms.R;
import com.torrorix.tpms.SystemSettingActivity;
import com.torrorix.tpms.TaiyaSettingActivity;
import com.torrorix.tpms.UserGuideActivity;
import com.torrorix.tpms.adapters.MeListAdapter;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.dataModels.MeMenuItem;
import com.torrorix.tpms.enums.BleInputType;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment implements CellSelectedListener {
    private View mRootView;
    private RecyclerView recyclerView;
    private MeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_me, container, false);
        // initViews looks up every view through mRootView, so it has to run after the inflate call
        // above.
        initViews();
        return mRootView;
    }

    private void initViews() {
        CustomNavigationBar customNavigationBar = mRootView.findViewById(R.id.navi_bar);
        customNavigationBar.setTitle(getString(R.string.private_center));
        customNavigationBar.setLeftBarItemVisible(View.GONE);
        // Both handlers are empty and the left item is hidden, so taps on the navigation bar do
        // nothing on this screen.
        customNavigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View view) {

            }

            @Override
            public void rightButtonClick(View view) {

            }
        };
        recyclerView = mRootView.findViewById(R.id.recycle_view);
        adapter = new MeListAdapter(mRootView.getContext());
        // Setting the listener routes row taps to didSelectedAtIndex in this fragment.
        adapter.selectedListener = this;
        recyclerView.setAdapter(adapter);
        // initDatas hands its list to the adapter, so the adapter must be created and attached
        // before this call.
        initDatas();
    }

    private void initDatas() {
        Context context = mRootView.getContext();

        MeMenuItem item1 = new MeMenuItem();
        item1.title = context.getString(R.string.bind_device);
        item1.logoName = "icon_setting_bind";
        // The menuId strings are stored, but didSelectedAtIndex dispatches by position and never
        // reads them.
        item1.menuId = "bind_device";

        MeMenuItem item2 = new MeMenuItem();
        item2.title = context.getString(R.string.tire_setting);
        item2.logoName = "icon_setting_tpms";
        item2.menuId = "tire_setting";

        MeMenuItem item3 = new MeMenuItem();
        item3.title = context.getString(R.string.tire_change);
        item3.logoName = "icon_setting_tire_swap";
        item3.menuId = "tire_change";

        MeMenuItem item4 = new MeMenuItem();
        item4.title = context.getString(R.string.system_setting);
        item4.logoName = "icon_setting_system";
        item4.menuId = "system_setting";

        MeMenuItem item5 = new MeMenuItem();
        item5.title = context.getString(R.string.guide);
        item5.logoName = "icon_setting_help";
        item5.menuId = "guide";

        MeMenuItem item6 = new MeMenuItem();
        item6.title = context.getString(R.string.about);
        item6.logoName = "icon_setting_about";
        item6.menuId = "about";

        // The order of these adds fixes positions 0 to 5 as bind, tire setting, tire change,
        // system setting, guide and about, and didSelectedAtIndex relies on that order; reordering
        // the list means changing that method too.
        List<MeMenuItem> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        adapter.updateItems(items);
    }

    @Override
    public void didSelectedAtIndex(int index) {
        // An index outside 0 to 5 matches no branch and opens nothing.
        if (index == 0) {
            Intent intent = new Intent(getContext(), BindTypeChooseActivity.class);
            startActivity(intent);
        } else if (index == 1) {
            Intent intent = new Intent(getContext(), TaiyaSettingActivity.class);
            startActivity(intent);
        } else if (index == 2) {
            // The exchange mode is written into the process-wide singleton before the activity
            // starts, so the new screen can already read it; it keeps that value until some other
            // code assigns bleInputType again.
            SettingManager.getInstance().bleInputType = BleInputType.BleInputTypeExChange;
            Intent intent = new Intent(getContext(), ExChangeActivity.class);
            startActivity(intent);
        } else if (index == 3) {
            Intent intent = new Intent(getContext(), SystemSettingActivity.class);
            startActivity(intent);
        } else if (index == 4) {
            Intent intent = new Intent(getContext(), UserGuideActivity.class);
            startActivity(intent);
        } else if (index == 5) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            startActivity(intent);
        }
    }
}
