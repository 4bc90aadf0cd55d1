/*
 * Footer row with delete and save buttons. Both buttons start in the normal state and report
 * clicks to this holder, which forwards the clicked view's id to an optional MenuButtonListener.
 */
package com.torrorix.tpms.customViews.viewHolders;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.customViews.TouchTextButton;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.interfaces.MenuButtonListener;
import com.torrorix.tpms.interfaces.TextButtonListener;

public class EditFooterViewHolder extends RecyclerView.ViewHolder implements TextButtonListener {
    private TouchTextButton deleteBtn;
    private TouchTextButton okBtn;

    public MenuButtonListener listener;

    public EditFooterViewHolder(@NonNull View itemView) {
        super(itemView);

        initViews(itemView.getContext());
    }

    private void initViews(Context context){
        this.deleteBtn = itemView.findViewById(R.id.delete_btn);
        this.okBtn = itemView.findViewById(R.id.save_btn);

        this.deleteBtn.setButtonState(ButtonState.STATE_NORMAL);
        this.okBtn.setButtonState(ButtonState.STATE_NORMAL);
        // Both buttons share this holder as their listener, so the forwarded id is the only thing
        // that tells which one was pressed.
        this.deleteBtn.listener = this;
        this.okBtn.listener = this;
    }

    @Override
    public void didClickedWithResId(View v) {
        if(this.listener != null){
            this.listener.menuClickedWithResId(v.getId());
        }
    }
}
