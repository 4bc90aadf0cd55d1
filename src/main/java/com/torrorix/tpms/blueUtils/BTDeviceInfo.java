/*
 * Holds the description of one Bluetooth device in public fields, which are filled either from a
 * JSON object or by copying another instance field by field.
 */
package com.torrorix.tpms.blueUtils;

import org.json.JSONObject;

public class BTDeviceInfo {
	public String displayName;
	public int deviceId;
	public String localName;
	public boolean isBleDevice;
	public int toyType;
    public int madaType;
    public int madaCount;
	public int battery;
	public String address;

    public BTDeviceInfo() {

	}

	public BTDeviceInfo(JSONObject obj) {
		super();
		// The keys are read in order inside one try block, so an exception stops the reads and
		// leaves the remaining fields at their defaults; deviceId, battery and address are never
		// set here.
		try {
			displayName = obj.getString("name");
			localName = obj.getString("localName");
			isBleDevice = obj.getBoolean("");
			toyType = obj.getInt("");
            madaType = obj.getInt("madaType");
            madaCount = obj.getInt("madaCount");
		} catch (Exception e) {
		}

	}

	public BTDeviceInfo copyOne() {
		BTDeviceInfo deviceInfo = new BTDeviceInfo();
		deviceInfo.displayName = displayName;
		deviceInfo.deviceId = deviceId;
		deviceInfo.address = address;
		deviceInfo.battery = battery;
		deviceInfo.localName = localName;
		deviceInfo.isBleDevice = isBleDevice;
		deviceInfo.toyType = toyType;
        deviceInfo.madaType = madaType;
        deviceInfo.madaCount = madaCount;
		return deviceInfo;
	}

}
