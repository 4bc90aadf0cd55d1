/*
 * Binds one text label in a RecyclerView row: the constructor looks up the title view once, and
 * setTitle writes text into it on each bind.
 */
package com.torrorix.tpms.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTV;

    public CommonViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleTV = itemView.findViewById(R.id.title_tv);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }
}
