/*
 * Shows one tire exception record as a RecyclerView row. The constructor caches the row's views,
 * setExceptionInfo stores the record and fills every view from it, and setIsEditing separately
 * shows or hides the check control. Holders are reused across rows, so callers set both the record
 * and the editing state on each bind, or a row keeps the state of the row it last showed.
 */
package com.torrorix.tpms.adapters.viewHolders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.tools.TireExceptionHelper;

import java.util.Date;

public class ErrReportViewHolder extends RecyclerView.ViewHolder {

    private ImageView logoIV;
    private TextView carNameTV;
    private TextView carNoTV;
    private TextView time1TV;
    private TextView time2TV;
    private TextView desTV;
    private View checkBtn;
    private ImageView checkIV;

    private boolean isEditing;

    private TireExceptionInfo exceptionInfo;

    public ErrReportViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        logoIV = itemView.findViewById(R.id.err_logo);
        carNameTV = itemView.findViewById(R.id.name_tv);
        carNoTV = itemView.findViewById(R.id.card_no_tv);
        time1TV = itemView.findViewById(R.id.time1_tv);
        time2TV = itemView.findViewById(R.id.time2_tv);
        desTV = itemView.findViewById(R.id.des_tv);
        checkBtn = itemView.findViewById(R.id.check_btn);
        checkIV = itemView.findViewById(R.id.check_iv);
    }

    /**
     * Needs a non-null record, because setupViews reads its fields directly.
     */
    public void setExceptionInfo(TireExceptionInfo exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
        setupViews();
    }

    /**
     * The logo bitmap is decoded from resources again on every bind, picked by the record's
     * errType through TireExceptionHelper.
     */
    private void setupViews() {
        int logoResId = TireExceptionHelper.getLogoResId(exceptionInfo.errType);
        Bitmap logo = BitmapFactory.decodeResource(itemView.getResources(), logoResId);
        logoIV.setImageBitmap(logo);

        carNameTV.setText(exceptionInfo.carName);

        // TextUtils.isEmpty treats null and "" alike, so a missing plate number hides the label;
        // the VISIBLE branch undoes a GONE left over from a previous row.
        if (TextUtils.isEmpty(exceptionInfo.carNo)) {
            carNoTV.setVisibility(View.GONE);
        } else {
            carNoTV.setVisibility(View.VISIBLE);
            carNoTV.setText(exceptionInfo.carNo);
        }

        // createdTime is read as milliseconds since the epoch, and the same instant feeds both the
        // date line and the clock line.
        Date d = new Date(exceptionInfo.createdTime);
        String time1 = DateUtil.format(d, "yyyy-MM-dd");
        time1TV.setText(time1);

        String time2 = DateUtil.format(d, "HH:mm:ss");
        time2TV.setText(time2);

        String posDes = exceptionInfo.getPositionName();
        String err = TireExceptionHelper.getErrContent(exceptionInfo.errType, posDes, exceptionInfo.errValue);
        desTV.setText(err);

        // The icon follows the record's checked flag even while the check control is hidden.
        if (exceptionInfo.checked) {
            checkIV.setImageResource(R.mipmap.icon_radio_check);
        } else {
            checkIV.setImageResource(R.mipmap.icon_radio_uncheck);
        }
    }

    /**
     * Only changes visibility; the checked icon itself is set in setupViews.
     */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
        if (isEditing) {
            checkBtn.setVisibility(View.VISIBLE);
        } else {
            checkBtn.setVisibility(View.GONE);
        }
    }
}
