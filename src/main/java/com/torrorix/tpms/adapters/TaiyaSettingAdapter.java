/*
 * Drives a settings screen with a fixed list of 11 rows, where the position alone decides each
 * row's view type and content. Rows 0, 1, 7 and 8 are switches, 2 and 5 are unit choosers, 3 and 4
 * are front and back pressure range sliders, 6 is the temperature slider, 9 resets to defaults,
 * and 10 is an empty footer. Each bind reads its values from the shared TireSettingManager and
 * tags its control so that this adapter's callbacks know which setting to write back. Switch
 * changes also send a local broadcast named after the changed key. Unit changes, pressure default
 * resets and the full reset redraw the whole list so that rows reread the stored values.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.adapters.viewHolders.CommonViewHolder;
import com.torrorix.tpms.adapters.viewHolders.PresureSlidersViewHolder;
import com.torrorix.tpms.adapters.viewHolders.SwitchViewHolder;
import com.torrorix.tpms.adapters.viewHolders.TempSliderViewHolder;
import com.torrorix.tpms.adapters.viewHolders.UnitChooseViewHolder;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.customViews.viewHolders.HeaderFooterViewHolder;
import com.torrorix.tpms.interfaces.SegmentBarListener;
import com.torrorix.tpms.managers.TireSettingManager;

import java.util.List;

public class TaiyaSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SegmentBarListener,
        CompoundButton.OnCheckedChangeListener, PresureSlidersViewHolder.PresureSlidersListener {

    /**
     * These are view type ids. The mapping from position to type is in getItemViewType, and
     * onCreateViewHolder chooses a layout from it.
     */
    static final int VIEW_TYPE_SWITCH = 0;
    static final int VIEW_TYPE_UNITS = 1;
    static final int VIEW_TYPE_PRESURE_SLIDER = 2;
    static final int VIEW_TYPE_TEMP_SLIDER = 3;
    static final int VIEW_TYPE_COMMON = 4;
    static final int VIEW_TYPE_FOOTER = 5;

    /**
     * This singleton is shared: rows read it when bound, and every callback in this adapter writes
     * to it.
     */
    TireSettingManager settingManager = TireSettingManager.getInstance();

    private Context mContext;

    public TaiyaSettingAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SWITCH) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_switch, parent, false);

            return new SwitchViewHolder(view);
        } else if (viewType == VIEW_TYPE_UNITS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_unit_choose, parent, false);

            return new UnitChooseViewHolder(view);
        } else if (viewType == VIEW_TYPE_PRESURE_SLIDER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_presure_slider, parent, false);

            return new PresureSlidersViewHolder(view);
        } else if (viewType == VIEW_TYPE_TEMP_SLIDER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_temp_slider, parent, false);

            return new TempSliderViewHolder(view);
        } else if (viewType == VIEW_TYPE_COMMON) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_common, parent, false);

            return new CommonViewHolder(view);
        } else {
            // The footer type and any other unknown type get an empty layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_empty, parent, false);

            return new HeaderFooterViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SwitchViewHolder) {
            SwitchViewHolder holder = (SwitchViewHolder) viewHolder;
            holder.getSwitchButton().setOnCheckedChangeListener(null);
            // These position checks must match the positions that getItemViewType maps to
            // VIEW_TYPE_SWITCH. A switch bound at any other position would keep the title and
            // checked state from its previous use.
            if (position == 0) {
                holder.setTitle(mContext.getString(R.string.dialog_report));
                holder.setChecked(settingManager.getIsOpenDialogReport());
            } else if (position == 1) {
                holder.setTitle(mContext.getString(R.string.voice_report));
                holder.setChecked(settingManager.getIsOpenVoiceReport());
            } else if (position == 7) {
                holder.setTitle(mContext.getString(R.string.bat_report));
                holder.setChecked(settingManager.getIsOpenBatReport());
            }else if (position == 8) {
                holder.setTitle(mContext.getString(R.string.link_exception_report));
                holder.setChecked(settingManager.getIsOpenLinkReport());
            }
            // The tag is the position boxed as an Integer. onCheckedChanged casts it back to int
            // to pick the setting, so positions 0, 1, 7 and 8 act as setting ids.
            holder.getSwitchButton().setTag(position);
            // The listener is detached before setChecked and attached after it. A recycled switch
            // therefore does not report its rebind as a user change.
            holder.getSwitchButton().setOnCheckedChangeListener(this);
        } else if (viewHolder instanceof UnitChooseViewHolder) {
            UnitChooseViewHolder holder = (UnitChooseViewHolder) viewHolder;
            if (position == 2) {
                holder.setTitle(mContext.getString(R.string.presure_unit_option));
                holder.setItems(settingManager.getPresureUnitItems(), settingManager.getPresureUnit());
            } else if (position == 5) {
                holder.setTitle(mContext.getString(R.string.temp_unit_option));
                holder.setItems(settingManager.getTempUnitItems(), settingManager.getTempUnit());
            }
            // The position is the tag here as well. didSelectedAtIndex compares it with 2 for
            // pressure and 5 for temperature.
            holder.getSegmentBar().setTag(position);
            holder.getSegmentBar().listener = this;
        } else if (viewHolder instanceof PresureSlidersViewHolder) {
            PresureSlidersViewHolder holder = (PresureSlidersViewHolder) viewHolder;
            if (position == 3) {
                holder.setTitle(mContext.getString(R.string.front_report_presure));
                holder.sethValue(settingManager.getFrontPresureHigh());
                holder.setlValue(settingManager.getFrontPresureLow());
                // The slider rows use the String tags "1" for front and "2" for back instead of
                // positions, and the three slider callbacks match on these strings.
                holder.setTag("1");
            } else if (position == 4) {
                holder.setTitle(mContext.getString(R.string.back_report_presure));
                holder.sethValue(settingManager.getBackPresureHigh());
                holder.setlValue(settingManager.getBackPresureLow());
                holder.setTag("2");
            }
            holder.presureSlidersListener = this;
        } else if (viewHolder instanceof TempSliderViewHolder) {
            TempSliderViewHolder holder = (TempSliderViewHolder) viewHolder;
            // Only position 6 is mapped to this type, so the title and value need no position
            // check.
            holder.setTitle(mContext.getString(R.string.highest_report_temp));
            holder.setValue(settingManager.getTopTempReport());
        } else if (viewHolder instanceof CommonViewHolder) {
            CommonViewHolder holder = (CommonViewHolder) viewHolder;
            holder.setTitle(mContext.getString(R.string.reset_factory_set));
            // A new click listener is attached on each bind of the reset row at position 9, and it
            // opens the confirmation dialog.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecoverAlert();
                }
            });
        }

    }

    @Override
    public void didSelectedAtIndex(View segmentBar,int index) {
        // The index counts into the same item list the bar was filled from at bind time. For
        // example, tag 2 with index 1 stores the second pressure unit item. After storing the
        // unit, every row is redrawn so the rows reread the stored settings.
        int tag = (int) segmentBar.getTag();
        if (tag == 2) {
            List<String> items = settingManager.getPresureUnitItems();
            settingManager.setPresureUnit(items.get(index));
        } else if (tag == 5) {
            List<String> items = settingManager.getTempUnitItems();
            settingManager.setTempUnit(items.get(index));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the switch's position. For an unmatched tag, no setting is written and the
        // key stays the empty string, but the broadcast below is still sent.
        int tag = (int) compoundButton.getTag();
        String key = "";
        if (tag == 0) {
            settingManager.setIsOpenDialogReport(isChecked);
            key = "isOpenDialogReport";
        } else if (tag == 1) {
            settingManager.setIsOpenVoiceReport(isChecked);
            key = "isOpenVoiceReport";
        } else if (tag == 7) {
            settingManager.setIsOpenBatReport(isChecked);
            key = "isOpenBatReport";
        }else if (tag == 8) {
            settingManager.setIsOpenLinkReport(isChecked);
            key = "isOpenLinkReport";
        }
        // Listeners registered for this action read the "name" extra to learn which switch
        // changed. The extra holds the setting key, for example "isOpenVoiceReport" for row 1.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("kTiresSettingSwitchChangeNotification");
        intent.putExtra("name", key);
        bManager.sendBroadcast(intent);
    }

    @Override
    public void onHValueChange(String tag, float value) {
        if (tag.equals("1")) {
            settingManager.setFrontPresureHigh(value);
        } else if (tag.equals("2")) {
            settingManager.setBackPresureHigh(value);
        }
    }

    @Override
    public void onLValueChange(String tag, float value) {
        // This mirrors onHValueChange for the low limit, using the same "1" front and "2" back
        // tags.
        if (tag.equals("1")) {
            settingManager.setFrontPresureLow(value);
        } else if (tag.equals("2")) {
            settingManager.setBackPresureLow(value);
        }
    }

    @Override
    public void onDefaultButtonClick(String tag) {
        // Both limits of one axle are reset by key name. Then every row is redrawn so the sliders
        // show the restored values.
        if (tag.equals("1")) {
            settingManager.resetKey("frontPresureHigh");
            settingManager.resetKey("frontPresureLow");
        } else if (tag.equals("2")) {
            settingManager.resetKey("backPresureHigh");
            settingManager.resetKey("backPresureLow");
        }
        notifyDataSetChanged();
    }

    private void showRecoverAlert() {
        // The dialog is shown first, and its texts and listener are set afterwards on the open
        // dialog.
        final AlertDialog dialog = new AlertDialog(mContext);
        dialog.show();
        dialog.setCancelText(mContext.getString(R.string.cancel));
        dialog.setConfirmText(mContext.getString(R.string.ok));
        dialog.setMessage(mContext.getString(R.string.confirm_setting_default));
        dialog.listener = new AlertDialog.AlertDialogListener() {

            @Override
            public void confirmBtnClicked() {
                // Only confirming resets the settings. The cancel callback does nothing.
                didRecovder();
            }

            @Override
            public void cancelBtnClicked() {

            }

        };
    }

    private void didRecovder() {
        // All settings are reset first, so the redraw that follows binds every row from the
        // restored values.
        settingManager.resetAllSetting();
        notifyDataSetChanged();
        // The voice switch may have changed; the home screen follows it through this broadcast.
        Intent intent = new Intent("kTiresSettingSwitchChangeNotification");
        intent.putExtra("name", "isOpenVoiceReport");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        // The count is fixed: rows 0 to 9 are settings and row 10 is the footer. It must stay in
        // step with getItemViewType and the position checks in onBindViewHolder.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions must keep matching the checks in onBindViewHolder. Any position not listed
        // here, which in practice is 10, becomes the footer.
        if (position == 0 || position == 1 || position == 7 || position == 8) {
            return VIEW_TYPE_SWITCH;
        } else if (position == 2 || position == 5) {
            return VIEW_TYPE_UNITS;
        } else if (position == 3 || position == 4) {
            return VIEW_TYPE_PRESURE_SLIDER;
        } else if (position == 6) {
            return VIEW_TYPE_TEMP_SLIDER;
        } else if (position == 9) {
            return VIEW_TYPE_COMMON;
        }
        return VIEW_TYPE_FOOTER;
    }
}
