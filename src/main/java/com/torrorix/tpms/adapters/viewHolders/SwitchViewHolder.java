/*
 * Shows a titled on/off switch row. The constructor finds both views and sets the switch's
 * unchecked and checked background colors once, so later binds change only the title and the
 * checked state.
 */
package com.torrorix.tpms.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.customViews.SwitchButton;

public class SwitchViewHolder extends RecyclerView.ViewHolder {

    private SwitchButton switchButton;
    private TextView titleTV;

    public SwitchViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        switchButton = itemView.findViewById(R.id.switch_btn);
        titleTV = itemView.findViewById(R.id.title_tv);

        switchButton.setBackgroundColorUnchecked(itemView.getContext().getColor(R.color.switch_unchecked_color));
        switchButton.setBackgroundColorChecked(itemView.getContext().getColor(R.color.main_color));
    }

    public void setTitle(String s) {
        titleTV.setText(s);
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * The holder adds no change handling of its own; callers reach the switch through this getter
     * to react when it is toggled.
     */
    public SwitchButton getSwitchButton() {
        return switchButton;
    }
}
