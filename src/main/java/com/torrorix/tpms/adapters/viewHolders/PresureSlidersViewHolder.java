/*
 * Edits a pair of high and low pressure limits with two sliders in one RecyclerView row. Sliders
 * work in progress from 0 to 1, which maps onto the presureMin to presureMax range that
 * TireSettingManager supplies on each call, and labels show the value converted to the current
 * pressure unit. Dragging one slider pushes the other when needed so that low stays at least 0.1
 * below high, and each resulting value goes to PresureSlidersListener together with the row's tag.
 * sethValue and setlValue only place a slider and its label and report nothing, so callers use
 * them to load stored values.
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

public class PresureSlidersViewHolder extends RecyclerView.ViewHolder implements TextButtonListener{

    private TextView titleTV;
    private TouchTextButton defaultButton;
    private TextView hValueTV;
    private SliderView hSlider;
    private TextView lValueTV;
    private SliderView lSlider;

    /**
     * Optional: while it is null, every notification is skipped.
     */
    public PresureSlidersListener presureSlidersListener;

    /**
     * Last high and low values in stored units; each drag handler checks the other one to keep the
     * gap.
     */
    private float hValue;
    private float lValue;

    /**
     * Sent back with every callback so that one listener can serve several rows; it stays empty
     * until setTag is called.
     */
    private String tag = "";

    public PresureSlidersViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    /**
     * The row resets nothing itself; it only reports its tag and leaves restoring defaults to the
     * listener.
     */
    @Override
    public void didClickedWithResId(View sender) {
        if (presureSlidersListener != null) {
            presureSlidersListener.onDefaultButtonClick(tag);
        }
    }

    private void initViews() {
        titleTV = itemView.findViewById(R.id.title_tv);
        defaultButton = itemView.findViewById(R.id.set_default_btn);
        defaultButton.setButtonState(ButtonState.STATE_NORMAL);
        defaultButton.listener = this;
        hValueTV = itemView.findViewById(R.id.high_value_tv);
        hSlider = itemView.findViewById(R.id.high_slider);
        lValueTV = itemView.findViewById(R.id.low_value_tv);
        lSlider = itemView.findViewById(R.id.low_slider);

        final PresureSlidersViewHolder weakSelf = this;
        // Each slider feeds its own update method, and isLast is ignored, so every position during
        // a drag is handled the same way.
        hSlider.setValueChangeListener(new SliderValueChangeListener() {
            @Override
            public void updateProgress(float progress, boolean isLast) {
                weakSelf.highUpdateProgress(progress);
            }
        });

        lSlider.setValueChangeListener(new SliderValueChangeListener() {
            @Override
            public void updateProgress(float progress, boolean isLast) {
                weakSelf.lowUpdateProgress(progress);
            }
        });
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Width of the pressure range, used both to turn a value into progress and to turn progress
     * back into a value.
     */
    private float getMaxValue() {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        return info.presureMax - info.presureMin;
    }

    public void sethValue(float hValue) {

        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        float maxValue = getMaxValue();

        this.hValue = hValue;

        // Inverse of the drag mapping: with min 1.0 and max 4.0, a high of 3.1 gives progress 0.7.
        float prg = (hValue - info.presureMin) / maxValue;
        hSlider.setProgress(prg);

        String presureUnit = TireSettingManager.getInstance().getPresureUnit();
        float presureValue = getPresureByUnit(presureUnit, hValue);
        String presureStr = getPresureStrByUnit(presureUnit, presureValue);

        hValueTV.setText(presureStr);
    }

    public void setlValue(float lValue) {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        float maxValue = getMaxValue();

        this.lValue = lValue;

        float prg = (lValue - info.presureMin) / maxValue;
        lSlider.setProgress(prg);

        String presureUnit = TireSettingManager.getInstance().getPresureUnit();
        float presureValue = getPresureByUnit(presureUnit, lValue);
        String presureStr = getPresureStrByUnit(presureUnit, presureValue);
        lValueTV.setText(presureStr);
    }

    public void highUpdateProgress(float progress) {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        float maxValue = getMaxValue();

        // Reverses the progress mapping: progress 0.5 with min 1.0 and max 4.0 gives 2.5. High
        // stays 0.1 above the minimum, so low keeps its gap.
        float v = Math.max(info.presureMin + maxValue * progress, info.presureMin + 0.1f);

        String presureUnit = TireSettingManager.getInstance().getPresureUnit();
        float presureValue = getPresureByUnit(presureUnit, v);
        String presureStr = getPresureStrByUnit(presureUnit, presureValue);

        hValue = v;
        hValueTV.setText(presureStr);

        if (presureSlidersListener != null) {
            presureSlidersListener.onHValueChange(tag, v);
        }

        //最小值要小于最大值
        if (v - 0.1f < lValue) {
            // If high is dragged to 1.5 while low is 1.5, low is pushed to max(1.0, 1.4) = 1.4.
            // The listener call follows it because setlValue reports nothing.
            float lTmp = Math.max(info.presureMin, v - 0.1f);
            setlValue(lTmp);
            if (presureSlidersListener != null) {
                presureSlidersListener.onLValueChange(tag, lTmp);
            }
        }
    }

    public void lowUpdateProgress(float progress) {
        DefaultSettingInfo info = TireSettingManager.getInstance().getDefaultSettingInfo();
        float maxValue = getMaxValue();

        // Low stays 0.1 under the maximum, so high keeps its gap.
        float v = Math.min(info.presureMin + maxValue * progress, info.presureMax - 0.1f);

        String presureUnit = TireSettingManager.getInstance().getPresureUnit();
        float presureValue = getPresureByUnit(presureUnit, v);
        String presureStr = getPresureStrByUnit(presureUnit, presureValue);

        lValue = v;
        lValueTV.setText(presureStr);

        if (presureSlidersListener != null) {
            presureSlidersListener.onLValueChange(tag, v);
        }

        //最小值要小于最大值
        if (v + 0.1f > hValue) {
            // Low dragged to 3.9 while high is 3.95 pushes high to 4.0; the outer min keeps a
            // pushed high within presureMax.
            float hTmp = Math.min(Math.max(info.presureMin, v + 0.1f), info.presureMax);
            sethValue(hTmp);
            if (presureSlidersListener != null) {
                presureSlidersListener.onHValueChange(tag, hTmp);
            }
        }
    }

    /**
     * Converts from the stored scale: Kpa multiplies by 100, Psi also divides that by 6.895, Kgf
     * multiplies by 1.02, and any other unit string passes through unchanged. For 2.5 this gives
     * 250 Kpa or about 36.3 Psi.
     */
    private float getPresureByUnit(String unit, float value) {
        float result = value;
        if (unit.equals("Kpa")) {
            result = value * 100;
        } else if (unit.equals("Psi")) {
            result = (float) (value * 100 / 6.895);
        } else if (unit.equals("Kgf")) {
            result = (float) (value * 1.02);
        }
        return result;
    }

    /**
     * Kpa is shown as a whole number and all other units with one decimal, such as 250 and 36.3;
     * the text then passes through CommonUtil.convertDouhaoToPoint.
     */
    private String getPresureStrByUnit(String unit, float value) {
        String valueStr;
        if (unit.equals("Kpa")) {
            valueStr = String.format("%.0f", value);
        } else {
            valueStr = String.format("%.1f", value);
        }
        valueStr = CommonUtil.convertDouhaoToPoint(valueStr);
        return valueStr;
    }

    /**
     * Implemented by the owner of the row; values arrive in stored units, not in display units.
     */
    public interface PresureSlidersListener {
        void onHValueChange(String tag, float value);
        void onLValueChange(String tag, float value);
        void onDefaultButtonClick(String tag);
    }
}
