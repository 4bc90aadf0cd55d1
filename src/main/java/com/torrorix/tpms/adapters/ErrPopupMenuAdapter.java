/*
 * Backs a popup list for choosing a tire error type as a filter. updateItems supplies the error
 * codes and the selected adapter position, then rebinds every row. Row 0 shows the "all types"
 * text, and every other row shows the icon and text resolved from its TireErrType code. Each bound
 * row carries its position as a string tag and has this adapter as its touch listener, so a finger
 * lifted inside a row parses that tag and reports the position to the CellSelectedListener. The
 * selected row keeps the accent text and title background; the others get dark text on a
 * transparent background.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.interfaces.CellSelectedListener;

import java.util.List;

public class ErrPopupMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener, View.OnClickListener {

    /**
     * View type 0 marks the "all" row at position 0 and every other position is type 1, though
     * both types inflate the same layout into the same holder class.
     */
    static final int VIEW_TYPE_ALL = 0;
    static final int VIEW_TYPE_ERR = 1;

    private Context mContext;
    private List<Integer> items;
    /**
     * Adapter position of the checked row, set only through updateItems; 0 means the "all" row.
     */
    private int selectedIndex;

    /**
     * Receives the tapped adapter position; while it is null, taps are ignored.
     */
    public CellSelectedListener listener;

    public ErrPopupMenuAdapter(Context ctx) {
        super();

        this.mContext = ctx;
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0) {
            return VIEW_TYPE_ALL;

        }else {
            return VIEW_TYPE_ERR;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if(viewType == VIEW_TYPE_ALL) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cell_err_popup_menu, parent, false);
            return new ErrPopupMenuAdapter.ItemViewHolder(view);

        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_err_popup_menu, parent, false);
            return new ErrPopupMenuAdapter.ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder builds only ItemViewHolder instances, which
        // cache no child views, so the views are looked up again on each bind.
        ErrPopupMenuAdapter.ItemViewHolder itemViewHolder = (ErrPopupMenuAdapter.ItemViewHolder)holder;
        ImageView err_logoIV = itemViewHolder.itemView.findViewById(R.id.err_logo);
        ImageView checkedIV = itemViewHolder.itemView.findViewById(R.id.checked_logo);
        TextView titleTV = itemViewHolder.itemView.findViewById(R.id.title_tv);

        String target;
        // The defaults are the selected styling and the non-selected branch overrides both, so
        // each bind sets color and background again and a recycled row does not keep an earlier
        // row's look.
        int color_id = R.color.main_color;
        int bk_color_id = R.color.dialog_title_bk_color;
        if(position == 0) {
            target = mContext.getString(R.string.all_err_type);

            if(selectedIndex == position) {
                checkedIV.setVisibility(View.VISIBLE);

            }else {
                checkedIV.setVisibility(View.INVISIBLE);

                color_id = R.color.common_dark_color;
                bk_color_id = R.color.transparentColor;
            }

            titleTV.setText(target);
            titleTV.setTextColor(mContext.getColor(color_id));
            itemViewHolder.itemView.setBackgroundColor(mContext.getColor(bk_color_id));

        }else {
            // Positions index items directly with no offset, so items.get(0) is not read for any
            // row; with four items, rows 1 to 3 show items 1 to 3 and getItemCount gives four
            // rows.
            int errType = getItems().get(position);

            int logo_id = getLogoResId(errType);

            if(selectedIndex == position) {
                checkedIV.setVisibility(View.VISIBLE);

            }else {
                checkedIV.setVisibility(View.INVISIBLE);

                color_id = R.color.common_dark_color;
                bk_color_id = R.color.transparentColor;
            }

            String content = getErrContent(mContext, errType);

            // The icon bitmap is decoded from resources again on every bind of an error row.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), logo_id);

            err_logoIV.setImageBitmap(bitmap);
            titleTV.setText(content);
            titleTV.setTextColor(mContext.getColor(color_id));
            itemViewHolder.itemView.setBackgroundColor(mContext.getColor(bk_color_id));
        }

        // The position is stored as a decimal string, and didSelectedWithCellView parses it back
        // into the index it reports.
        String tag = "" + position;
        holder.itemView.setTag(tag);
        holder.itemView.setOnTouchListener(this);
    }

    @Override
    public int getItemCount() {

        // Before the first updateItems, items is null and the list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View view) {

        if(listener != null) {
            int index = items.size();
            listener.didSelectedAtIndex(index);
        }
    }

    /**
     * Replaces the list reference and the selection together, then redraws every row because no
     * diff is computed.
     */
    public void updateItems(List<Integer> list, int selectedIndex) {
        this.items = list;
        this.selectedIndex = selectedIndex;

        notifyDataSetChanged();
    }

    public List<Integer> getItems() {
        return this.items;
    }

    /**
     * Returns true for every action, so the row consumes the whole gesture. Only an ACTION_UP
     * whose point lies strictly inside the row selects. In a 300 by 60 row, a lift at (150, 30)
     * selects, while a lift at (320, 30) after dragging out does nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        TextView textView = view.findViewById(R.id.title_tv);

        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            float x = event.getX();
            float y = event.getY();
            int width = view.getWidth();
            int height = view.getHeight();

            if(x > 0 && x < width && y > 0 && y < height)
            {
                didSelectedWithCellView(view);
            }
        }

        return true;
    }

    private void didSelectedWithCellView(View view) {

        // The tag set in onBindViewHolder is parsed back; a tag that is not a decimal integer
        // would throw NumberFormatException here.
        String tag = (String)view.getTag();
        int index = Integer.parseInt(tag);

        if(index == -1) {
            return;
        }

        if(listener != null) {
            listener.didSelectedAtIndex(index);
        }
    }

    //================================================================================
    // Private Methods
    //================================================================================
    private int getLogoResId(int errType) {
        // Stays 0 for ErrTypeNone and for any code that matches none of the branches below.
        int logo_id = 0;

        if(errType == TireErrType.ErrTypeNone.getCode()) {

        }else if(errType == TireErrType.ErrTypeBatLow.getCode()) {
            logo_id = R.mipmap.icon_log_bat;

        }else if(errType == TireErrType.ErrTypeTempHigh.getCode()) {
            logo_id = R.mipmap.icon_log_high_temp;

        }else if(errType == TireErrType.ErrTypePresureLow.getCode()) {
            logo_id = R.mipmap.icon_log_low_pressure;

        }else if(errType == TireErrType.ErrTypePresureHigh.getCode()) {
            logo_id = R.mipmap.icon_log_high_pressure;

        }else if(errType == TireErrType.ErrTypeLeak.getCode()) {
            logo_id = R.mipmap.icon_log_leaking;

        }else if(errType == TireErrType.ErrTypeConnect.getCode()) {
            logo_id = R.mipmap.icon_log_connect;

        }

        return logo_id;
    }

    /**
     * Public and static so callers can get a label without an adapter. ErrTypeNone yields the same
     * text as the "all" row, and an unmatched code yields the empty string.
     */
    public static String getErrContent(Context ctx, int errType) {

        String result = "";
        if(errType == TireErrType.ErrTypeNone.getCode()) {

            result = ctx.getString(R.string.all_err_type);
        }else if(errType == TireErrType.ErrTypeBatLow.getCode()) {
            result = ctx.getString(R.string.err_bat_low);
        }else if(errType == TireErrType.ErrTypeTempHigh.getCode()) {
            result = ctx.getString(R.string.err_temp_high);
        }else if(errType == TireErrType.ErrTypePresureLow.getCode()) {
            result = ctx.getString(R.string.err_presure_low);
        }else if(errType == TireErrType.ErrTypePresureHigh.getCode()) {
            result = ctx.getString(R.string.err_presure_high);
        }else if(errType == TireErrType.ErrTypeLeak.getCode()) {
            result = ctx.getString(R.string.err_leak);
        }else if(errType == TireErrType.ErrTypeConnect.getCode()) {
            result = ctx.getString(R.string.err_link);
        }

        return result;
    }

    //================================================================================
    // ViewHolder
    //================================================================================
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
