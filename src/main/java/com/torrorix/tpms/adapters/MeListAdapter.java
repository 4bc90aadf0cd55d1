/*
 * Displays a list of MeMenuItem entries, each with a title and an icon found by name at runtime.
 * updateItems replaces the list and rebinds every row. Touch handling highlights a row on press
 * and resets it on release or cancel. A release inside the row passes the row's tagged position to
 * selectedListener.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.MeMenuItem;
import com.torrorix.tpms.interfaces.CellSelectedListener;

import java.util.List;

public class MeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener {

    static final int VIEW_TYPE_NORMLA = 0;

    private Context mContext;
    private List<MeMenuItem> items;
    public CellSelectedListener selectedListener;

    public MeListAdapter(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public int getItemViewType(int position) {

        return VIEW_TYPE_NORMLA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_me_menu, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnTouchListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        ImageView thumbIV = viewHolder.thumbIV;
        TextView titleTV = viewHolder.titleTV;
        MeMenuItem info = items.get(position);
        titleTV.setText(info.title);

        // getIdentifier searches this app's package for a mipmap named logoName and returns 0 when
        // none exists, so logoName has to match a mipmap resource name.
        int res_id = mContext.getResources().getIdentifier(info.logoName, "mipmap", mContext.getPackageName());
        thumbIV.setImageResource(res_id);

        // The position is stored as a decimal string and parsed back in didSelectedWithCellView.
        String tag = "" + position;
        holder.itemView.setTag(tag);
    }

    @Override
    public int getItemCount() {

        // A null list, before the first updateItems, shows no rows.
        if(items == null) {

            return 0;
        }else {

            return items.size();
        }
    }

    public void updateItems(List<MeMenuItem> list) {
        this.items = list;

        notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Highlights on ACTION_DOWN and returns to black on ACTION_CANCEL or ACTION_UP. Returning
        // true for every action keeps the rest of the gesture on this row.
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN)
        {
            view.setBackgroundResource(R.color.cell_highlight_color);

        }else if(action == MotionEvent.ACTION_CANCEL) {
            view.setBackgroundResource(R.color.black);
        }

        if(action == MotionEvent.ACTION_UP)
        {
            view.setBackgroundResource(R.color.black);

            float x = event.getX();
            float y = event.getY();
            int width = view.getWidth();
            int height = view.getHeight();

            // Strict bounds: in a 300-wide row, a lift at x = 150 selects, while x = 0 or x = 310
            // does not.
            if(x > 0 && x < width && y > 0 && y < height)
            {
                didSelectedWithCellView(view);
            }
        }

        return true;
    }

    //================================================================================
    // private Method
    //================================================================================
    private void didSelectedWithCellView(View view) {

        String tag = (String)view.getTag();
        // A tag that is not a decimal integer would throw NumberFormatException here.
        int index = Integer.parseInt(tag);

        if(selectedListener != null) {
            selectedListener.didSelectedAtIndex(index);
        }
    }

    //================================================================================
    // View Holder
    //================================================================================
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child views are cached once per holder, so binding does no lookups.
         */
        TextView titleTV;
        ImageView thumbIV;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.title_tv);
            thumbIV = itemView.findViewById(R.id.thumb_iv);
        }
    }
}
