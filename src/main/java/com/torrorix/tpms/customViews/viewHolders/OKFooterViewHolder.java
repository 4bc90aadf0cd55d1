/*
 * Footer row with a single button that starts in the normal state. setTitle can replace its label,
 * and its clicks reach this holder, which passes the view id on to the MenuButtonListener when one
 * is set.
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

public class OKFooterViewHolder extends RecyclerView.ViewHolder implements TextButtonListener {
    private TouchTextButton okBtn;

    public MenuButtonListener listener;

    public OKFooterViewHolder(@NonNull View itemView) {
        super(itemView);

        initViews(itemView.getContext());
    }

    private void initViews(Context context){
        this.okBtn = itemView.findViewById(R.id.ok_btn);

        this.okBtn.setButtonState(ButtonState.STATE_NORMAL);
        this.okBtn.listener = this;
    }

    public void setTitle(String title){
        this.okBtn.setText(title);
    }

    @Override
    public void didClickedWithResId(View v) {
        // With no listener set, the click is ignored and no error is raised.
        if(this.listener != null){
            this.listener.menuClickedWithResId(v.getId());
        }
    }
}
