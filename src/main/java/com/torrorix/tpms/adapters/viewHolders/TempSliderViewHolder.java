/*
 * Edits one temperature limit with a slider in a RecyclerView row. Slider progress from 0 to 1
 * maps onto tempMin to tempMax from TireSettingManager's default settings, and the label shows the
 * value in the current temperature unit with no decimals. Each drag and each press of the default
 * button writes the value straight to TireSettingManager.setTopTempReport, while setValue only
 * places the slider and label.
 */
package com.torrorix.tpms.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.customViews.SliderView;
import com.torrorix.tpms.customViews.customViews.TouchTextButton;
import com.torrorix.tpms.dataModels.DefaultSettingInfo;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.interfaces.SliderValueChangeListener;
import com.torrorix.tpms.interfaces.TextButtonListener;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tools.CommonUtil;

public class TempSliderViewHolder extends RecyclerView.ViewHolder implements TextButtonListener {

    private TextView titleTV;
    private TouchTextButton defaultButton;
    private TextView valueTV;
    private SliderView slider;

    public TempSliderViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleTV = itemView.findViewById(R.id.title_tv);
        defaultButton = itemView.findViewById(R.id.set_default_btn);
        defaultButton.setButtonState(ButtonState.STATE_NORMAL);
        defaultButton.listener = this;
        valueTV = itemView.findViewById(R.id.value_tv);
        slider = itemView.findViewById(R.id.temp_slider);

        final TempSliderViewHolder weakSelf = this;
        // isLast is ignored, so the setting is written at every position during a drag, not only
        // when it ends.
        slider.setValueChangeListener(new SliderValueChangeListener() {
            @Override
            public void updateProgress(float progress, boolean isLast) {
                weakSelf.updateTempProgress(progress);
            }
        });
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    private float getMaxValue() {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        return info.tempMax - info.tempMin;
    }

    public void setValue(float value) {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        float maxValue = getMaxValue();

        // With tempMin 50 and tempMax 100, a value of 75 gives progress 0.5.
        float prg = (value - info.tempMin) / maxValue;
        slider.setProgress(prg);

        String tempUnit = TireSettingManager.getInstance().getTempUnit();
        float tempValue = getTempByUnit(tempUnit, value);
        String valueStr = String.format("%.0f", tempValue);
        valueStr = CommonUtil.convertDouhaoToPoint(valueStr);

        valueTV.setText(valueStr);
    }

    public void updateTempProgress(float progress) {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        float maxValue = getMaxValue();

        // Over the same 50 to 100 range, progress 0.53 gives 76.5 in stored units.
        float value = info.tempMin + maxValue * progress;
        String tempUnit = TireSettingManager.getInstance().getTempUnit();
        float tempValue = getTempByUnit(tempUnit, value);
        String valueStr = String.format("%.0f", tempValue);
        valueStr = CommonUtil.convertDouhaoToPoint(valueStr);

        valueTV.setText(valueStr);

        // The int cast truncates, so 76.5 is stored as 76.
        TireSettingManager.getInstance().setTopTempReport((int)value);
    }

    @Override
    public void didClickedWithResId(View sender) {
        int defaultTemp = TireSettingManager.getInstance().getDefaultSettingInfo().topTemp;
        setValue(defaultTemp);
        TireSettingManager.getInstance().setTopTempReport(defaultTemp);
    }

    /**
     * Only the "℉" unit converts, by value * 1.8 + 32, so 80 becomes 176; any other unit string is
     * shown as stored.
     */
    private float getTempByUnit(String unit, float value) {
        float result = value;
        if (unit.equals("℉")) {
            result = (float)(value * 1.8 + 32);
        }
        return result;
    }
}
