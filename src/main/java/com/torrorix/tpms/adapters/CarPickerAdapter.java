/*
 * Shows PickerCarInfo entries as a single-choice list, keeping the selection in each entry's
 * checked flag. Clicking a row checks that entry, unchecks all others, rebinds and reports the
 * index to selectedListener. getSelectedPickerCarInfo returns the first checked entry. The adapter
 * holds the caller's list, so the checked flags it changes are visible to whoever passed it in.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.viewHolders.CarPickerViewHolder;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.interfaces.CellSelectedListener;

import java.util.List;

public class CarPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;

    static final int VIEW_TYPE_NORMLA = 0;

    private List<PickerCarInfo> items;

    public CarPickerAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_picker_car, parent, false);
        return new CarPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each row is tagged with its position as a String, which onClick parses back, and gets
        // this adapter as its click listener on every bind.
        if (position != items.size()) {
            CarPickerViewHolder holder1 = (CarPickerViewHolder)holder;
            PickerCarInfo info = this.items.get(position);
            holder1.setPickerCarInfo(info);
            holder1.itemView.setTag("" + position);
            holder1.itemView.setOnClickListener(this);
        }
    }

    public CellSelectedListener selectedListener;



    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }



    //Call this when update items.
    public void updateItems(List<PickerCarInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the first entry with checked set, or null when none is. items must be non-null
     * before this is called.
     */
    public PickerCarInfo getSelectedPickerCarInfo() {
        PickerCarInfo carInfo = null;

        for (int i = 0; i < this.items.size(); i++) {
            PickerCarInfo pickerCarInfo = this.items.get(i);

            if (pickerCarInfo.checked) {
                carInfo = pickerCarInfo;
                break;
            }
        }

        return carInfo;
    }

    /**
     * Clicking index 2 of 4 entries leaves only items[2] checked. notifyDataSetChanged runs before
     * the listener call so every row redraws its check state.
     */
    @Override
    public void onClick(View view) {
        String indexStr = (String)view.getTag();
        int index = Integer.parseInt(indexStr);
        for (int i = 0; i < this.items.size(); i++) {
            PickerCarInfo pickerCarInfo = this.items.get(i);

            if (index == i) {
                pickerCarInfo.checked = true;
            } else {
                pickerCarInfo.checked = false;
            }
        }

        this.notifyDataSetChanged();

        if (selectedListener != null) {
            selectedListener.didSelectedAtIndex(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NORMLA;

    }
}
