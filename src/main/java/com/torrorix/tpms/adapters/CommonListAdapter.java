/*
 * Shows a list of strings, one per row, in the cell_common layout. Touching a row highlights it,
 * and lifting or cancelling restores black. Lifting strictly inside the row's bounds reports its
 * position to cellSelectedListener. The adapter keeps the list reference passed to updateItems.
 * Its ViewHolder is also used by AboutAdapter for that adapter's text rows.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.interfaces.CellSelectedListener;

import java.util.List;

public class CommonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener {

    private Context mContext;

    static final int VIEW_TYPE_NORMLA = 0;

    public CommonListAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * Holds only the title view. AboutAdapter creates this same holder type for its text rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * Returning true consumes the gesture so ACTION_UP is delivered. A finger moved off the row
     * before lifting selects nothing, and lifting exactly on an edge at 0 also selects nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(R.color.cell_highlight_color);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            view.setBackgroundResource(R.color.black);
        }

        if (action == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(R.color.black);
            float touchX = event.getX();
            float touchY = event.getY();

            int width = view.getWidth();
            int height = view.getHeight();
            if (touchX > 0 && touchX < width && touchY > 0 && touchY < height) {
                didSelectedWithCellView(view);
            }
        }

        return true;
    }

    /**
     * The tag is the adapter position stored as a String in onBindViewHolder, so the reported
     * index matches the position in items.
     */
    private void didSelectedWithCellView(View cellView) {
        String indexStr = (String)cellView.getTag();
        int index = Integer.parseInt(indexStr);
        if (cellSelectedListener != null) {
            cellSelectedListener.didSelectedAtIndex(index);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_common, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The touch listener is attached once when the holder is created, not on each bind.
        holder.itemView.setOnTouchListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder)holder;
        // Binding reads items directly. Binding only happens for positions below getItemCount,
        // which is 0 while items is null.
        holder1.titleTV.setText(items.get(position));

        String pos = "" + position;
        holder.itemView.setTag(pos);
    }

    private List<String> items;
    public CellSelectedListener cellSelectedListener;

    /**
     * A null list counts as empty, so nothing binds before updateItems.
     */
    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }



    //Call this when update items.
    public void updateItems(List<String> items) {
        // Stores the caller's list without copying, so later changes to that list show only after
        // another notify.
        this.items = items;
        this.notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NORMLA;
    }
}
