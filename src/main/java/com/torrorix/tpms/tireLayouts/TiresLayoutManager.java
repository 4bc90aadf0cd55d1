package com.torrorix.tpms.tireLayouts;

import android.widget.ScrollView;

import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.enums.CarType;
import com.torrorix.tpms.enums.TireViewType;

/**
 * Picks the tire layout for the car's type and forwards calls to it. The scroll view must be set
 * before setCarInfo, and its only child is the TireContainerLayout from the screen's XML.
 */
public class TiresLayoutManager {

    /**
     * Passed unchanged to each layout that setCarInfo creates.
     */
    public ScrollView scrollView;

    private TireLayoutBase tireLayout;

    public TiresLayoutManager() {
    }

    /**
     * Tears down the previous layout (its views and broadcast receiver) before building the new
     * one, so the container holds only the new car's tires.
     */
    public void setCarInfo(CarInfo carInfo, TireViewType tireViewType) {
        if (tireLayout != null) {
            tireLayout.removeTireViews();
        }
        // carType is a stored CarType code. createLayout maps it to a layout class.
        tireLayout = createLayout(carInfo.carType);
        tireLayout.setCarInfo(carInfo, scrollView, tireViewType);
    }

    /**
     * Any code not listed falls back to the four-tire car layout.
     */
    private TireLayoutBase createLayout(int carType) {
        // CarType_4_car (1) has no branch of its own and reaches the default.
        if (carType == CarType.CarType_2_motor.getCode()) {
            return new TiresLayout2();
        } else if (carType == CarType.CarType_3_tricycle.getCode()) {
            return new TiresLayout1_2();
        } else if (carType == CarType.CarType_3_trike.getCode()) {
            return new TiresLayout2_1();
        } else if (carType == CarType.CarType_6_van.getCode()) {
            return new TiresLayout2_2_2();
        } else if (carType == CarType.CarType_6_truck.getCode()) {
            return new TiresLayout2_4();
        } else if (carType == CarType.CarType_10_truck.getCode()) {
            return new TiresLayout2_4_4();
        } else {
            return new TiresLayout2_2();
        }
    }

    /**
     * These forwarders need a current layout. They throw NullPointerException before setCarInfo or
     * after relaese.
     */
    public void updateTiresByType(TireViewType tireViewType) {
        tireLayout.updateDataByType(tireViewType);
    }

    public void updateTireInfo(TireInfo tireInfo) {
        tireLayout.updateTireInfo(tireInfo);
    }

    public void startVoiceReport() {
        tireLayout.startVoiceReport();
    }

    public void updateLinkTimerForAllTires(boolean isActive) {
        tireLayout.updateLinkTimerForAllTires(isActive);
    }

    /**
     * Clears the tire views and unregisters the layout's receiver; called when the screen is
     * destroyed.
     */
    public void relaese() {
        if (tireLayout != null) {
            tireLayout.removeTireViews();
            // Cleared so a later relaese or setCarInfo does not tear the same layout down twice.
            tireLayout = null;
        }
    }
}
