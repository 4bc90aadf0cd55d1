/*
 * Describes a car and owns its tire list, which is kept in a per-car database through
 * TiresDBHelper and cached in memory on first use. getTireInfos loads rows from the database and
 * overlays position names and voices from the car-type template. When the database is empty, it
 * builds the tires from the template and saves them instead. The other methods update one tire in
 * both the database and the cache, rewrite the database from the cache, or scan the cache.
 */
package com.torrorix.tpms.dataModels;

import android.content.Context;

import com.torrorix.tpms.dbHelper.TiresDBHelper;
import com.torrorix.tpms.managers.PositionNamesManager;
import com.torrorix.tpms.tools.ContextVal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarInfo implements Serializable {
    public String carId;
    public int carType;
    public String carNo;
    public String name;

    private List<TireInfo> tireInfos;

    private TiresDBHelper tiresDBHelper;

    public List<TireInfo> getTireInfos(){
        if(this.tireInfos == null){
            boolean needUpdateDB = false;
            List<TireInfo> list;
            list = getTireInfosFromDB();
            if(list.size() == 0){
                list = getTireInfosByCarType();
                needUpdateDB = true;
            }

            // The cache is set before updateDB runs because updateDB calls getTireInfos, which
            // would otherwise enter this loading branch again.
            this.tireInfos = list;

            if(needUpdateDB){
                updateDB();
            }
        }

        return this.tireInfos;
    }

    private List<TireInfo> getTireInfosByCarType(){
        PositionNamesManager positionNamesManager = PositionNamesManager.getInstance();
        // Builds fresh TireInfo objects from the template for this carType, storing isFront as 1
        // or 0. A JSON error or a missing template returns null.
        JSONArray tires = positionNamesManager.getTiresByCarType(this.carType);
        if(tires != null){
            try{
                List<TireInfo> tireInfos = new ArrayList<>();
                for(int i = 0; i < tires.length(); i ++){
                    JSONObject tire = tires.getJSONObject(i);
                    int tire_id = tire.getInt("tire_id");
                    String position_name = tire.getString("position_name");
                    String position_voice = tire.getString("position_voice");
                    boolean isFront = tire.getBoolean("isFront");

                    TireInfo tireInfo = new TireInfo();
                    tireInfo.tire_id = tire_id;
                    tireInfo.position_name = position_name;
                    tireInfo.position_voice = position_voice;
                    tireInfo.isFront = isFront ? 1 : 0;

                    tireInfos.add(tireInfo);
                }

                return tireInfos;
            }catch (Exception e){

            }
        }

        return null;
    }

    private String getDBName(){
        // Each car gets its own database file, so carId "c1" gives "c1.db".
        return String.format("%s.db", this.carId);
    }

    private TiresDBHelper getTiresDBHelper(){
        if(this.tiresDBHelper == null){
            Context context = ContextVal.getAppContext();
            String name = getDBName();
            this.tiresDBHelper = new TiresDBHelper(context, name);
        }

        return this.tiresDBHelper;
    }

    private List<TireInfo> getTireInfosFromDB(){
        List<TireInfo> list = getTiresDBHelper().getAllItems();

        //update by resource
        List<TireInfo> tireInfos = getTireInfosByCarType();
        // Template entries are matched to database rows by list position, not by tire_id. The
        // template must therefore have at least as many entries as the database, in the same
        // order.
        updateTiresDBByResource(list, tireInfos);

        return list;
    }

    public void updateDB(){
        TiresDBHelper tiresDBHelper = getTiresDBHelper();
        // Deletes every row and then inserts the cached list, so the database ends up mirroring
        // the cache.
        tiresDBHelper.deleteAllItems();

        List<TireInfo> tireInfos = getTireInfos();
        for(int i = 0; i < tireInfos.size(); i ++){
            TireInfo tireInfo = tireInfos.get(i);
            tiresDBHelper.insert(tireInfo);
        }
    }

    public void updateTireInfo(TireInfo tireInfo){
        TiresDBHelper tiresDBHelper = getTiresDBHelper();
        tiresDBHelper.updateModel(tireInfo);

        // Finds the cache entry by tire_id and copies only ble_code, the two names, tire_id and
        // isLinkException; the database row was already updated above.
        int index = indexOfTireInfo(tireInfo);
        if(index != -1){
            TireInfo cachedTireInfo = this.tireInfos.get(index);
            cachedTireInfo.ble_code = tireInfo.ble_code;
            cachedTireInfo.position_name = tireInfo.position_name;
            cachedTireInfo.position_voice = tireInfo.position_voice;
            cachedTireInfo.tire_id = tireInfo.tire_id;
            cachedTireInfo.isLinkException = tireInfo.isLinkException;

        }
    }

    private void updateTiresDBByResource(List<TireInfo> listFromDB, List<TireInfo> listFromRes){
        for(int i = 0; i < listFromDB.size(); i ++){
            TireInfo tireInfoFromDB = listFromDB.get(i);
            TireInfo tireInfoFromRes = listFromRes.get(i);

            tireInfoFromDB.position_name = tireInfoFromRes.position_name;
            tireInfoFromDB.position_voice = tireInfoFromRes.position_voice;
        }
    }

    public void updateTireInfosFromDB(){
        this.tireInfos = getTireInfosFromDB();
    }

    private int indexOfTireInfo(TireInfo tireInfo){
        List<TireInfo> tireInfos = getTireInfos();
        for (int i = 0; i < tireInfos.size(); i ++){
            TireInfo cachedTireInfo = tireInfos.get(i);
            if(cachedTireInfo.tire_id == tireInfo.tire_id){
                return i;
            }
        }

        return -1;
    }

    /**
     * Stops at the first tire that has a BLE code and returns true; an empty tire list returns
     * false.
     */
    public boolean isAnyBind(){
        boolean isBind = false;
        List<TireInfo> tireInfos = getTireInfos();
        for(int i = 0; i < tireInfos.size(); i ++){
            TireInfo tireInfo = tireInfos.get(i);
            if(tireInfo.getHasBleCode()){
                isBind = true;
                break;
            }
        }

        return isBind;
    }
}
