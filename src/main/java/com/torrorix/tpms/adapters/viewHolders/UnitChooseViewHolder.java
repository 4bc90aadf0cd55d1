/*
 * Shows a titled segmented unit picker in a RecyclerView row. setItems loads the choices and then
 * the selected unit into the bar. The holder adds no listener, so callers handle selection changes
 * through getSegmentBar.
 */
package com.torrorix.tpms.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.customViews.UnitSegmentBar;

import java.util.List;

public class UnitChooseViewHolder extends RecyclerView.ViewHolder {

    private UnitSegmentBar segmentBar;
    private TextView titleTV;

    public UnitChooseViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        segmentBar = itemView.findViewById(R.id.segment_bar);
        titleTV = itemView.findViewById(R.id.title_tv);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    /**
     * The current unit is applied after the item list it is meant to match.
     */
    public void setItems(List<String> items, String currentUnit) {
        segmentBar.setItems(items);
        segmentBar.setCurrentUnit(currentUnit);
    }

    public UnitSegmentBar getSegmentBar() {
        return segmentBar;
    }
}
