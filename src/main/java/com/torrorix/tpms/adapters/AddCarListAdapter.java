/*
 * Drives a fixed four-row form for adding or editing a car. Rows 0 to 2 show car type, number and
 * name, each with dimmed placeholder text until it has a value. Row 3 is a footer with an OK
 * button for a new car, or save and delete buttons while editing. Values live in pickerCarInfo and
 * in tempCarInfo, a lazily created working CarInfo. setEditCarInfo fills both from an existing
 * car, and setPickerCarInfo records a chosen type. Row taps and footer buttons go to
 * AddCarListener, which responds by calling back into these setters.
 */
package com.torrorix.tpms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.customViews.viewHolders.EditFooterViewHolder;
import com.torrorix.tpms.customViews.viewHolders.OKFooterViewHolder;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.interfaces.MenuButtonListener;
import com.torrorix.tpms.managers.CarsManager;

public class AddCarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MenuButtonListener, View.OnTouchListener {

    private Context mContext;

    /**
     * View type codes; getItemViewType picks one of the two footer types for row 3 according to
     * isEditCar.
     */
    static final int VIEW_TYPE_NORMLA = 0;

    static final int VIEW_TYPE_FOOTER1 = 1;

    static final int VIEW_TYPE_FOOTER2 = 2;

    public AddCarListAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Consumes the whole gesture so ACTION_UP arrives. Selection happens only when the finger
     * lifts strictly inside the row, and cancel or lifting outside just restores the black
     * background.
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
     * The tag is the position as a String, set in onBindViewHolder and parsed back here, so the
     * reported index is the row number 0, 1 or 2.
     */
    private void didSelectedWithCellView(View cellView) {
        String indexStr = (String)cellView.getTag();
        int index = Integer.parseInt(indexStr);
        if (listener != null) {
            listener.onSelectedCellAtIndex(index);
        }
    }

    /**
     * Both footer holders receive this adapter as their MenuButtonListener, so their button clicks
     * come back through menuClickedWithResId.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ok_button_footer, parent, false);
            OKFooterViewHolder holder = new OKFooterViewHolder(view);
            holder.listener = this;
            return holder;
        } else if (viewType == VIEW_TYPE_FOOTER2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_edit_footer, parent, false);
            EditFooterViewHolder holder = new EditFooterViewHolder(view);
            holder.listener = this;
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_add_car, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.itemView.setOnTouchListener(this);

            return holder;
        }

    }

    /**
     * Position 3 is the footer and is skipped. Rows 0 and 2 show the red point while row 1 hides
     * it. tempCarInfo is fetched through the getter, so it exists even before setEditCarInfo is
     * called.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position != 3) {
            String pos = "" + position;
            holder.itemView.setTag(pos);
            ViewHolder holder1 = (ViewHolder)holder;
            TextView titleTV = holder1.titleTV;
            View redPView = holder1.redPointView;
            TextView rightTV = holder1.rightTV;
            CarInfo tempCarInfo = getTempCarInfo();
            if (position == 0) {
                redPView.setVisibility(View.VISIBLE);
                titleTV.setText(mContext.getString(R.string.add_car_type));
                // The type row shows the picker entry's name, not tempCarInfo.carType, so it stays
                // a placeholder while pickerCarInfo is null.
                if (this.pickerCarInfo == null) {
                    rightTV.setText(mContext.getString(R.string.input_car_type));
                    rightTV.setTextColor(mContext.getColor(R.color.white6_color));
                } else {
                    rightTV.setText(pickerCarInfo.name);
                    rightTV.setTextColor(Color.WHITE);
                }
            } else if (position == 1) {
                redPView.setVisibility(View.INVISIBLE);
                titleTV.setText(mContext.getString(R.string.add_car_no));
                // TextUtils.isEmpty treats null and "" alike, so either shows the placeholder in
                // the dim white6 color.
                if (TextUtils.isEmpty(tempCarInfo.carNo)) {
                    rightTV.setText(mContext.getString(R.string.input_car_no));
                    rightTV.setTextColor(mContext.getColor(R.color.white6_color));
                } else {
                    rightTV.setText(tempCarInfo.carNo);
                    rightTV.setTextColor(Color.WHITE);
                }
            } else if (position == 2) {
                redPView.setVisibility(View.VISIBLE);
                titleTV.setText(mContext.getString(R.string.add_car_name));
                if (TextUtils.isEmpty(tempCarInfo.name)) {
                    rightTV.setText(mContext.getString(R.string.input_car_name));
                    rightTV.setTextColor(mContext.getColor(R.color.white6_color));
                } else {
                    rightTV.setText(tempCarInfo.name);
                    rightTV.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * The chosen car type entry; null means no type has been chosen yet.
     */
    private PickerCarInfo pickerCarInfo;

    /**
     * Always three form rows plus one footer, whatever the data.
     */
    @Override
    public int getItemCount() {
        return 4;
    }

    /**
     * Because the footer type follows isEditCar, calling notifyDataSetChanged after setEditCarInfo
     * makes RecyclerView bind row 3 with the matching footer layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 3) {
            if (this.isEditCar()) {
                return VIEW_TYPE_FOOTER2;
            } else {
                return VIEW_TYPE_FOOTER1;
            }
        } else {
            return VIEW_TYPE_NORMLA;
        }
    }

    /**
     * Button ids map to listener callbacks. Unknown ids, or a null listener, make the click do
     * nothing.
     */
    @Override
    public void menuClickedWithResId(int resId) {
        if (resId == R.id.ok_btn) {
            if (listener != null) {
                listener.onOkButtonClick();
            }
        } else if (resId == R.id.save_btn) {
            if (listener != null) {
                listener.onSaveButtonClick();
            }
        } else if (resId == R.id.delete_btn) {
            if (listener != null) {
                listener.onDeleteButtonClick();
            }
        }
    }

    /**
     * editCarInfo is only tested for null here, and that test decides edit mode. tempCarInfo holds
     * the form's current values.
     */
    private CarInfo editCarInfo;
    private CarInfo tempCarInfo;
    /**
     * Copies carId, carType, carNo and name into tempCarInfo, so form edits go to the copy and not
     * to the passed CarInfo. Passing null leaves edit mode but keeps the previous tempCarInfo and
     * pickerCarInfo values.
     */
    public void setEditCarInfo(CarInfo carInfo) {
        this.editCarInfo = carInfo;
        if (carInfo != null) {
            CarInfo tempCarInfo = getTempCarInfo();
            tempCarInfo.carId = carInfo.carId;
            tempCarInfo.carType = carInfo.carType;
            tempCarInfo.carNo = carInfo.carNo;
            tempCarInfo.name = carInfo.name;

            // The picker entry is looked up by carType, so row 0 can show the type's name.
            this.pickerCarInfo =
                    CarsManager.getInstance().getPickerCarInfoByCarType(carInfo.carType);
        }

        this.notifyDataSetChanged();
    }

    /**
     * info must be non-null because its name is read. The car name is filled from the type name
     * only when empty. For example, an empty name with picker name "A" becomes "A", while a name
     * already typed is kept.
     */
    public void setPickerCarInfo(PickerCarInfo info) {
        this.pickerCarInfo = info;

        if (TextUtils.isEmpty(this.tempCarInfo.name)) {
            this.tempCarInfo.name = info.name;
        }
        this.notifyDataSetChanged();
    }

    public PickerCarInfo getPickerCarInfo() {
        return this.pickerCarInfo;
    }

    /**
     * Created on first use, and the same instance is returned after that, so callers all share one
     * form state.
     */
    public CarInfo getTempCarInfo() {
        if (this.tempCarInfo == null) {
            this.tempCarInfo = new CarInfo();
        }

        return this.tempCarInfo;
    }

    public boolean isEditCar() {
        if (this.editCarInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives row taps and footer button clicks. A null value makes them no-ops.
     */
    public AddCarListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;

        View redPointView;

        TextView rightTV;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.title_tv);
            redPointView = itemView.findViewById(R.id.red_point);
            rightTV = itemView.findViewById(R.id.right_tv);
        }
    }

    /**
     * onSelectedCellAtIndex receives row numbers 0 to 2. The other three methods match the ok,
     * save and delete button ids.
     */
    public interface AddCarListener {
        void onSelectedCellAtIndex(int index);

        void onDeleteButtonClick();

        void onOkButtonClick();

        void onSaveButtonClick();
    }

    /**
     * Shows a dialog titled with R.string.tip, with R.string.ok on the confirm button and tips as
     * the message.
     */
    private void showAlert(String tips) {
        AlertDialog alertDialog = new AlertDialog(this.mContext);
        alertDialog.show();
        alertDialog.setTitle(this.mContext.getString(R.string.tip));
        alertDialog.setConfirmText(this.mContext.getString(R.string.ok));
        alertDialog.setMessage(tips);
    }
}
