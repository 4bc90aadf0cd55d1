/*
 * Lists stored tire error reports and lets the user check rows for deletion while in editing mode.
 * A ReportMenuView attached through setMenuView shares the selection state. Row taps toggle
 * TireExceptionInfo.checked and then sync the menu's delete button and check-all mark, and the
 * menu's buttons call back through menuClickedWithResId. Deleting asks for confirmation in an
 * AlertDialog, removes the checked ids through ErrRecordDBHelper and then drops the same entries
 * from the in-memory list. setMenuView has to run before updateItems or any tap, because those
 * paths call menuView without a null check.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.adapters.viewHolders.ErrReportViewHolder;
import com.torrorix.tpms.customViews.customViews.ReportMenuView;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.interfaces.MenuButtonListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErrReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MenuButtonListener {

    static final int VIEW_TYPE_NORMLA = 0;

    private Context mContext;
    private List<TireExceptionInfo> items;
    private boolean isEditing;
    /**
     * Menu bar for check-all and delete; setMenuView registers this adapter as its listener.
     */
    private ReportMenuView menuView;

    public ErrReportAdapter(Context ctx) {
        super();

        this.mContext = ctx;
    }

    @Override
    public int getItemViewType(int position) {

        return VIEW_TYPE_NORMLA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_err_report, parent, false);
        ErrReportViewHolder viewHolder = new ErrReportViewHolder(view);
        // The click listener is set once per holder. The index comes from the tag rewritten on
        // every bind, so a recycled holder reports its current position.
        viewHolder.itemView.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ErrReportViewHolder viewHolder = (ErrReportViewHolder) holder;

        TireExceptionInfo exceptionInfo = items.get(position);
        viewHolder.setExceptionInfo(exceptionInfo);
        // Every bound row receives the editing flag, and setIsEditing rebinds all rows so they
        // switch modes together.
        viewHolder.setIsEditing(isEditing);

        String tag = "" + position;
        holder.itemView.setTag(tag);
    }

    @Override
    public int getItemCount() {

        if(items == null) {
            return 0;
        }else {
            return items.size();
        }
    }

    /**
     * confirmDelete also calls this with the same, now shorter, list. The menu is reset to no
     * check-all and a disabled delete button whatever the items' checked flags hold.
     */
    public void updateItems(List<TireExceptionInfo> items) {
        this.items = items;
        // New items come unchecked, so nothing is left to delete.
        menuView.setDeleteBtnEnable(false);
        menuView.setCheckedAll(false);

        notifyDataSetChanged();
    }

    public void setIsEditing(boolean value) {
        this.isEditing = value;

        notifyDataSetChanged();
    }

    public void setMenuView(ReportMenuView view) {
        this.menuView = view;
        // Overwrites any listener the menu already had, so the menu reports only to the adapter
        // that was attached last.
        this.menuView.listener = this;
    }

    @Override
    public void onClick(View view) {

        String tag = (String)view.getTag();
        int index = Integer.parseInt(tag);
        TireExceptionInfo info = items.get(index);

        // Outside editing mode a tap does nothing. In editing mode it flips one flag, redraws only
        // that row and recomputes the menu state from all items.
        if(isEditing) {
            info.checked = !info.checked;
            notifyItemChanged(index);
            updateCheckedItems();
        }
    }

    private int getSelectedCount() {

        int count = 0;

        for (int i = 0; i < items.size(); i++) {
            TireExceptionInfo info = items.get(i);

            if(info.checked) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * An empty list counts as all checked, because no entry fails the test.
     */
    private boolean isCheckedAll() {

        for (int i = 0; i < items.size(); i++) {
            TireExceptionInfo info = items.get(i);

            if(info.checked == false) {
                return false;
            }
        }

        return true;
    }

    // 获取已经选中列表ids
    private List<String> getSelectedIds() {

        List<String> idsList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            TireExceptionInfo info = items.get(i);

            if(info.checked) {
                idsList.add(info.exceptionId);
            }
        }

        return idsList;
    }

    // 判断exceptionId是否在列表中
    private boolean isContainId(String exceptionId, List<String> idsList) {

        // A linear scan with String.equals, so confirmDelete makes roughly items times checked-ids
        // comparisons.
        for (int i = 0; i < idsList.size(); i++) {
            String _id = idsList.get(i);

            if(_id.equals(exceptionId)) {
                return true;
            }
        }

        return false;
    }

    private void updateCheckedItems() {

        // Delete is enabled exactly when at least one row is checked. With 2 of 5 rows checked,
        // delete is on and check-all is off; with 5 of 5, both are on.
        if(getSelectedCount() > 0) {
            menuView.setDeleteBtnEnable(true);
        }else {
            menuView.setDeleteBtnEnable(false);
        }

        boolean checkedAll = isCheckedAll();

        menuView.setCheckedAll(checkedAll);
    }

    //================================================================================
    // MenuButtonListener
    //================================================================================
    @Override
    public void menuClickedWithResId(int resId) {

        if(resId == R.id.check_all_btn) {
            selectAllButtonClick();

        }else if(resId == R.id.delete_btn) {
            deleteBtnClick();
        }
    }

    private void makeAllChecked(boolean value) {

        for (int i = 0; i < items.size(); i++) {
            TireExceptionInfo info = items.get(i);

            info.checked = value;
        }

        notifyDataSetChanged();
    }

    private void selectAllButtonClick() {

        // Reads the menu's own flag instead of recounting items, so the toggle follows what the
        // menu currently shows.
        boolean checkAll = menuView.isCheckedAll;

        if(checkAll) {   // 取消全选
            makeAllChecked(false);

        }else {    // 全选记录
            makeAllChecked(true);

        }

        // From an unchecked menu, all rows become checked, the menu shows checked and delete is
        // enabled; pressing again clears every row and disables delete.
        menuView.setCheckedAll(!checkAll);
        menuView.setDeleteBtnEnable(!checkAll);
    }

    private void deleteBtnClick() {

        Context ctx = this.mContext;
        AlertDialog alertDialog = new AlertDialog(ctx);
        // The dialog is shown before its texts and listener are set, and confirmDelete runs only
        // from its confirm button.
        alertDialog.show();
        alertDialog.setTitle(ctx.getString(R.string.report_log));
        alertDialog.setCancelText(ctx.getString(R.string.cancel));
        alertDialog.setConfirmText(ctx.getString(R.string.ok));
        alertDialog.setMessage(ctx.getString(R.string.confrim_delete_checked_report));
        alertDialog.listener = new AlertDialog.AlertDialogListener() {
            @Override
            public void confirmBtnClicked() {

                confirmDelete();
            }

            @Override
            public void cancelBtnClicked() {

            }
        };
    }

    private void confirmDelete() {

        // The ids are collected once, so the database delete and the in-memory removal use the
        // same set.
        List<String> ids = getSelectedIds();
        ErrRecordDBHelper dbHelper = ErrRecordDBHelper.getDBHelper();
        dbHelper.deleteExceptionIds(ids);

        // Removing through the iterator avoids ConcurrentModificationException. The list object
        // handed to updateItems earlier is shortened in place.
        Iterator<TireExceptionInfo> infoIterator = items.iterator();

        while (infoIterator.hasNext()) {
            TireExceptionInfo info = infoIterator.next();

            if(isContainId(info.exceptionId, ids)) {
                infoIterator.remove();
            }

        }

        // Passing the shortened list back redraws all rows and resets the menu.
        updateItems(items);
    }
}
