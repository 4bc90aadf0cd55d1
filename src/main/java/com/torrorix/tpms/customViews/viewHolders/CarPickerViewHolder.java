/*
 * Binds one car choice in a RecyclerView picker. The holder finds its logo, title and subtitle
 * views once, in the constructor, and setPickerCarInfo fills them each time the row is bound. The
 * logo is loaded by resource name, and the image view is resized to the bitmap's pixel size. A
 * checked entry gets a highlight background, and clicks are passed on as a view id to an optional
 * MenuButtonListener.
 */
package com.torrorix.tpms.customViews.viewHolders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.interfaces.MenuButtonListener;

public class CarPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView carLogo;
    private TextView titleTV;
    private TextView subTitleTV;
    private PickerCarInfo pickerCarInfo;
    /**
     * Receives the forwarded click ids; it may stay null, and then clicks are dropped.
     */
    public MenuButtonListener listener;
    public CarPickerViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews(itemView.getContext());
    }

    private void initViews(Context context){
        this.carLogo = this.itemView.findViewById(R.id.car_logo);
        this.titleTV = this.itemView.findViewById(R.id.title_tv);
        this.subTitleTV = this.itemView.findViewById(R.id.sub_title_tv);
    }

    public void setPickerCarInfo(PickerCarInfo pickerCarInfo){
        this.pickerCarInfo = pickerCarInfo;

        this.titleTV.setText(pickerCarInfo.name);
        this.subTitleTV.setText(pickerCarInfo.tire_des);

        Context context = this.itemView.getContext();
        // Looks the logo up by name among this package's mipmap resources, so pickerCarInfo.logo
        // must hold a resource name, not a numeric id.
        int logoId = context.getResources().getIdentifier(pickerCarInfo.logo, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), logoId);
        this.carLogo.setImageBitmap(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The cast requires the logo's parent to be a FrameLayout; the view takes the bitmap's
        // size, so a 120x80 bitmap gives a 120x80 view.
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) this.carLogo.getLayoutParams();
        params.height = h;
        params.width = w;
        this.carLogo.setLayoutParams(params);

        if(pickerCarInfo.checked){
            itemView.setBackgroundResource(R.mipmap.img_car_sel);
        }else{
            // Clearing the background matters because a recycled holder would otherwise keep the
            // highlight from an earlier checked row.
            itemView.setBackgroundResource(0);
        }

    }

    @Override
    public void onClick(View v) {
        if(this.listener != null){
            this.listener.menuClickedWithResId(v.getId());
        }
    }
}
