/*
 * Shows selectable languages, each with a name and a check mark driven by its LanguageInfo.checked
 * flag. Each holder gets this adapter as its touch listener when it is created. The touch handler
 * highlights the row while pressed, and a finger lifted inside the row reports the row's tagged
 * position to cellSelectedListener. The adapter never changes checked itself, so a moved check
 * mark appears only after new data reach it through updateItems.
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
import com.torrorix.tpms.dataModels.LanguageInfo;
import com.torrorix.tpms.interfaces.CellSelectedListener;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener {

    static final int VIEW_TYPE_NORMLA = 0;

    private Context mContext;
    private List<LanguageInfo> items;

    public CellSelectedListener cellSelectedListener;

    public LanguageAdapter(Context ctx) {
        super();

        this.mContext = ctx;
    }

    @Override
    public int getItemViewType(int position) {

        return VIEW_TYPE_NORMLA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_language, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Attached once per holder; the reported position comes from the tag that onBindViewHolder
        // rewrites on every bind.
        viewHolder.itemView.setOnTouchListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        TextView titleTV = viewHolder.titleTV;
        ImageView logoIV = viewHolder.logoIV;
        LanguageInfo info = items.get(position);
        titleTV.setText(info.name);
        // Visibility is set in both branches so a recycled row does not keep an old check mark;
        // INVISIBLE keeps the icon's space so the names stay aligned.
        if (info.checked) {
            logoIV.setVisibility(View.VISIBLE);
        }else {
            logoIV.setVisibility(View.INVISIBLE);
        }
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

    public void updateItems(List<LanguageInfo> list) {
        this.items = list;

        notifyDataSetChanged();
    }

    /**
     * Highlights on ACTION_DOWN and restores black on ACTION_CANCEL or ACTION_UP. Returning true
     * claims the gesture so the later events reach this row. Selection happens only for a lift
     * strictly inside the row, with 0 < x < width and 0 < y < height.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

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
        // Parses the decimal position tag written in onBindViewHolder.
        int index = Integer.parseInt(tag);

        if(cellSelectedListener != null) {
            cellSelectedListener.didSelectedAtIndex(index);
        }
    }

    //================================================================================
    // View Holder
    //================================================================================
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder rather than on every bind.
         */
        TextView titleTV;
        ImageView logoIV;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.title_tv);
            logoIV = itemView.findViewById(R.id.checked_logo);
        }
    }
}
