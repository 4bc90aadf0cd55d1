/*
 * Records one tire error for a car, with its type, value, time and read state. The position name
 * is not stored; it is looked up by carType and tire_id on each call.
 */
package com.torrorix.tpms.dataModels;

import com.torrorix.tpms.managers.PositionNamesManager;

public class TireExceptionInfo {
    public String exceptionId;
    public String carId;
    public String carName;
    public String carNo;
    public int tire_id;
    public int errType;
    public float errValue;
    public long createdTime;
    public int carType;
    public boolean checked;
    public int isRead;

    public String getPositionName(){
        return PositionNamesManager.getInstance().getPositionName(this.carType, this.tire_id);
    }
}
