/*
 * Holds a header or footer view for a RecyclerView; it binds no data and handles no clicks.
 */
package com.torrorix.tpms.customViews.viewHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
    public HeaderFooterViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
