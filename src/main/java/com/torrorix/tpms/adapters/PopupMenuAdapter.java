/*
 * Shows the user's cars as a list with one extra row at the end that uses a different layout. Car
 * rows 0 to n-1 are bound from the list given to updateItems, and the extra row sits at index
 * items.size(). A car row reports its position to the listener when a touch is released inside the
 * row, reading the position back from the row's tag; the extra row reports items.size() through a
 * click. updateItems must be called before rows appear, because the list is empty while items is
 * null.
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
import com.torrorix.tpms.managers.SettingManager;

import java.util.List;

public class PopupMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener, View.OnClickListener {

    /**
     * Gets the chosen row index from both touch and click paths. It may stay null, and each path
     * checks for that before calling it.
     */
    public CellSelectedListener listener;
    private List<CarInfo> items;
    static final int VIEW_TYPE_CAR = 0;
    static final int VIEW_TYPE_MANAGER = 1;
    private Context mContext;


    public PopupMenuAdapter(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so only the last row gets the manager layout.
        // Both layouts share the plain ItemViewHolder, and views are found by id at bind time.
        if (viewType == VIEW_TYPE_MANAGER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_popup_manager_car, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_popup_menu, parent, false);
            return new ItemViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // This is the trailing manager row. It has no data to bind and only gets the click
        // listener, whose onClick reports items.size().
        if (position == items.size()) {
            viewHolder.itemView.setOnClickListener(this);
        } else {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            ImageView logo = holder.itemView.findViewById(R.id.car_logo);
            ImageView checkedLogo = holder.itemView.findViewById(R.id.checked_logo);
            TextView title = holder.itemView.findViewById(R.id.title_tv);
            CarInfo carInfo = items.get(position);
            CarsManager carsMng = CarsManager.getInstance();
            PickerCarInfo pickerCarModel = carsMng.getPickerCarInfoByCarType(carInfo.carType);
            SettingManager settingMng = SettingManager.getInstance();
            String currentCarId = settingMng.getCurrentCarId();
            String logoName = "";
            int colorId = R.color.common_dark_color;
            int bgColor = R.color.transparentColor;
            // The current car is the one whose carId equals the id stored in SettingManager. If
            // the stored id is null, equals returns false and every row is drawn unselected.
            if (carInfo.carId.equals(currentCarId)) {
                // The logo resource name adds a suffix to the picker model's logo name. For
                // example, logo "abc" becomes "abc_sel" for the current car and "abc_normal"
                // otherwise.
                logoName = pickerCarModel.logo + "_sel";
                bgColor = R.color.dialog_title_bk_color;
                colorId = R.color.main_color;
                checkedLogo.setVisibility(View.VISIBLE);
            } else {
                logoName = pickerCarModel.logo + "_normal";
                bgColor = R.color.transparentColor;
                checkedLogo.setVisibility(View.INVISIBLE);

            }
            // The resource is looked up by name in the mipmap type within this app's package, so
            // the built name must match a mipmap file name exactly.
            int logoId = this.mContext.getResources().getIdentifier(logoName, "mipmap", this.mContext.getPackageName());
            Bitmap mBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), logoId);
            logo.setImageBitmap(mBitmap);
            title.setText(carInfo.name);
            title.setTextColor(this.mContext.getColor(colorId));
            holder.itemView.setBackgroundColor(this.mContext.getColor(bgColor));
            // The position is stored as a String and parsed back with Integer.parseInt in
            // didSelectedWithCellView. The stored type and the parse must stay in step.
            viewHolder.itemView.setTag("" + position);
            viewHolder.itemView.setOnTouchListener(this);

        }
    }

    @Override
    public int getItemCount() {
        // One row is added for the manager row. For example, 3 cars give 4 rows, and a null list
        // gives 0 rows, so no bind or type lookup runs before updateItems.
        return this.items != null ? this.items.size() + 1 : 0;
    }

    public int getItemViewType(int position) {
        // This dereferences items, which is non-null here only because getItemCount returns 0
        // until updateItems sets a list.
        if (position == this.items.size()) {
            return VIEW_TYPE_MANAGER;
        } else {
            return VIEW_TYPE_CAR;
        }
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // The manager row's index equals the car count. With 3 cars it reports 3, one past the
            // last car index, so the listener can tell it apart from a car.
            int index = this.items.size();
            this.listener.didSelectedAtIndex(index);
        }
    }

    public void updateItems(List<CarInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public List<CarInfo> getItems() {
        return this.items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

    }


    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        TextView TV = v.findViewById(R.id.title_tv);
        // Handle cell touch events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                //check if touch inside/outside cell bounds
                float x = event.getX();
                float y = event.getY();

                float cellWidth = v.getWidth();
                float cellHeight = v.getHeight();

                if (x > 0 && x < cellWidth && y > 0 && y < cellHeight) {
                    didSelectedWithCellView(v);
                }
                break;
            }
        }
        return true;
    }


    private void didSelectedWithCellView(final View cellView) {
        // The tag was set from the adapter position in onBindViewHolder. The -1 check skips a
        // selection when the tag holds -1.
        int index = Integer.parseInt((String) cellView.getTag());
        if (index != -1) {
            if (listener != null) {
                listener.didSelectedAtIndex(index);
            }
        }
    }


}
