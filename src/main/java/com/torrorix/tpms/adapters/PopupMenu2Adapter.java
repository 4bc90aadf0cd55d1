/*
 * Backs a popup list for choosing one car or all cars. Row 0 is an extra "all cars" entry, so
 * adapter positions run one ahead of the CarInfo list and getItemCount adds one. Car rows take
 * their icon from the PickerCarInfo that CarsManager gives for the car type, picking a selected or
 * normal variant by name. Every row is styled by whether its position equals selectedIndex. A
 * finger lifted inside a row reports its adapter position to listener, so 0 means all cars and a
 * car's list index is the position minus one.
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
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.managers.CarsManager;

import java.util.List;

public class PopupMenu2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener, View.OnClickListener {

    static final int VIEW_TYPE_ALL = 0;
    static final int VIEW_TYPE_CAR = 1;

    private Context mContext;
    private List<CarInfo> items;
    /**
     * Adapter position, not car index: 0 selects all cars and 1 the first car.
     */
    private int selectedIndex;

    public CellSelectedListener listener;

    public PopupMenu2Adapter(Context ctx) {
        super();

        this.mContext = ctx;
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0) {
            return VIEW_TYPE_ALL;

        }else {
            return VIEW_TYPE_CAR;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if(viewType == VIEW_TYPE_ALL) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cell_popup_menu, parent, false);
            return new ItemViewHolder(view);

        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_popup_menu, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        ImageView car_logoIV = itemViewHolder.itemView.findViewById(R.id.car_logo);
        ImageView checkedIV = itemViewHolder.itemView.findViewById(R.id.checked_logo);
        TextView titleTV = itemViewHolder.itemView.findViewById(R.id.title_tv);

        String target;
        // The defaults are the selected styling; the non-selected branch overrides both, so each
        // bind restyles a recycled row.
        int color_id = R.color.main_color;
        int bk_color_id = R.color.dialog_title_bk_color;
        if(position == 0) {
            target = mContext.getString(R.string.all_car);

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
            // position 0 is the "all cars" row, so car entries are shifted by one
            CarInfo info = getItems().get(position - 1);
            // Looked up on every bind from the shared CarsManager instance.
            PickerCarInfo pickerCarInfo = CarsManager.getInstance().getPickerCarInfoByCarType(info.carType);
            String name;

            if(selectedIndex == position) {
                // For a logo value x, the selected row uses mipmap x_sel and other rows use
                // x_normal, so both variants need to exist.
                name = pickerCarInfo.logo + "_sel";
                checkedIV.setVisibility(View.VISIBLE);

            }else {
                name = pickerCarInfo.logo + "_normal";
                checkedIV.setVisibility(View.INVISIBLE);

                color_id = R.color.common_dark_color;
                bk_color_id = R.color.transparentColor;
            }

            // getIdentifier returns 0 when no mipmap has the built name.
            int res_id = mContext.getResources().getIdentifier(name, "mipmap", mContext.getPackageName());

            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), res_id);

            car_logoIV.setImageBitmap(bitmap);
            titleTV.setText(info.name);
            titleTV.setTextColor(mContext.getColor(color_id));
            itemViewHolder.itemView.setBackgroundColor(mContext.getColor(bk_color_id));
        }

        // The adapter position, not the car index, becomes the tag and so becomes the index
        // reported on selection.
        String tag = "" + position;
        holder.itemView.setTag(tag);
        holder.itemView.setOnTouchListener(this);
    }

    @Override
    public int getItemCount() {

        // With three cars there are four rows, positions 0 to 3, and position 3 shows
        // items.get(2). A null list gives no rows at all, not even "all cars".
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public void onClick(View view) {

        if(listener != null) {
            int index = items.size();
            listener.didSelectedAtIndex(index);
        }
    }

    /**
     * selectedIndex is an adapter position, so selecting the first car means passing 1; every row
     * is redrawn.
     */
    public void updateItems(List<CarInfo> list, int selectedIndex) {
        this.items = list;
        this.selectedIndex = selectedIndex;

        notifyDataSetChanged();
    }

    public List<CarInfo> getItems() {
        return this.items;
    }

    /**
     * Returns true for every action so the row keeps the whole gesture. Only an ACTION_UP strictly
     * inside the row's width and height selects.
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

        String tag = (String)view.getTag();
        // Parses the decimal position tag written in onBindViewHolder.
        int index = Integer.parseInt(tag);

        if(index == -1) {
            return;
        }

        if(listener != null) {
            listener.didSelectedAtIndex(index);
        }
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
