/*
 * One car option for the picker, filled from the JSON keys logo, name, type and tire_des. The
 * checked flag is never read from JSON and starts false.
 */
package com.torrorix.tpms.dataModels;

import java.io.Serializable;

import org.json.JSONObject;

public class PickerCarInfo implements Serializable {
    public String logo;
    public String name;
    public int carType;
    public String tire_des;
    public boolean checked;

    public PickerCarInfo(){

    }

    public PickerCarInfo(JSONObject model){
        // A missing key ends parsing silently, leaving that field and every later one unset.
        try{
            this.logo = model.getString("logo");
            this.name = model.getString("name");
            this.carType = model.getInt("type");
            this.tire_des = model.getString("tire_des");

        }catch (Exception e){

        }
    }
}
