/*
 * Drives one BLE peripheral: it opens a GATT connection, checks for the expected service, enables
 * notifications, sends 10-byte command frames and decodes the reports that come back.
 * connectDevice posts connectGatt through MainHandler. The GATT callback then discovers services,
 * checks for the write characteristic and reports the result through updateConnectState, which
 * also clears isConnecting. Commands are assembled in the shared sendBuffer, passed through
 * EnDesCommand.sendBytes and written via mBluetoothGatt. Incoming notifications pass through
 * EnDesCommand.decrypt and become adc and battery updates.
 */
package com.torrorix.tpms.blueUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.torrorix.tpms.enums.DeviceControlType;
import com.torrorix.tpms.tools.CustomTimer;
import com.torrorix.tpms.tools.MainHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleControl {
	public static final UUID SERVICE_UUID = UUID.fromString("");
	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("");
	public static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("");

	/**
	 * Holds the most recent connectGatt result; every command write and every notification setup
	 * goes through this handle.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Connections that reached STATE_CONNECTED are kept here so that disConnectDevice can close
	 * each of them.
	 */
	private List<BluetoothGatt> bluetoothGatts = new ArrayList<>();
	/**
	 * connectDevice sets this flag, and each connection report or disConnectDevice clears it;
	 * while it is set, further connect calls are ignored.
	 */
	private boolean isConnecting = false;
	/**
	 * Every frame builder shares this buffer, so each one clears it before filling it.
	 */
	private byte[] sendBuffer = new byte[10];
	private CustomTimer countTimer;
	private int retryCount;

	public BleControlListener bleControlListener;

	private int currentIntensity = 0;

	private void startCountTimer() {
	}

	private void timeCountReach() {
		updateConnectState(false, 1000);
	}

	private void stopCountTimer() {
		if (countTimer != null) {
			countTimer.stopTimer();
		}
	}

	private void reStartCountTimer() {
		stopCountTimer();
		startCountTimer();
	}

	public void stopAB() {
	}

	private BluetoothGattCallback mGattCallBack = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			Log.d("bluetooth",
					"onConnectionStateChange newstate:" + newState
							+ " status:" + status);
			// Only a successful connect starts service discovery; the result is reported later
			// from onServicesDiscovered, not here.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					bluetoothGatts.add(gatt);
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					updateConnectState(false, status);
				}
			} else if (status == BluetoothGatt.GATT_FAILURE) {
				updateConnectState(false, status);
			} else {
				// Retry the connection after a dropped link
				if (status == 19 || status == 8) {
					if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						if (mBluetoothGatt != null) {
							mBluetoothGatt.connect();
						}
					}
				}
				updateConnectState(false, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			Log.d("bluetooth", "onServicesDiscovered(), status = " + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				boolean ret = initServiceAndChara(gatt);
				Log.d("bluetooth", "initServiceAndChara(), ret = " + ret);
				// updateConnectState is posted, while setNotify runs at once, so notification
				// setup starts before the listener hears the result; setNotify returns early if
				// the service is absent.
				updateConnectState(ret, status);
				setNotify();
			} else {
				updateConnectState(false, status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.d("write", "onCharacteristicWrite");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			byte[] dataBytes = characteristic.getValue();
			// Frames are length-checked only after decryption, and anything shorter than 12 bytes
			// is ignored.
			dataBytes = EnDesCommand.decrypt(dataBytes);
			if (dataBytes.length >= 12) {
				// Byte 2 selects the report; Java bytes are signed, so adding 256 maps a negative
				// value into 128..255, e.g. -77 becomes 179 (0xb3).
				int purposeType = dataBytes[2];
				if (purposeType < 0) {
					purposeType += 256;
				}
				if (purposeType == 179) {  //adc 0xb3
					// Combines bytes 4 and 5 into a little-endian 16-bit value: bytes 0x34 and
					// 0x12 give 0x1234, which is 4660.
					int adc = dataBytes[4] & 0x00ff | (dataBytes[5] << 8)
							& 0xff00;
					Log.d("receive", "" + adc);
					if (bleControlListener != null) {
						bleControlListener.updateAdc(adc);
					}
				}
				if (purposeType == 0xb1) { //b1
					// Byte 4 is passed on as a signed byte, so raw values above 0x7f arrive as
					// negative numbers.
					int bat = dataBytes[4];
					if (bleControlListener != null) {
						bleControlListener.updateBattery(bat);
					}
				}
			}
		}

		// Returns true only when both the service and the write characteristic exist; the read
		// characteristic is not checked.
		private boolean initServiceAndChara(BluetoothGatt gatt) {
			BluetoothGattService service = gatt
					.getService(SERVICE_UUID);
			if (service == null) {
				return false;
			}
			BluetoothGattCharacteristic mCharacteristic = service
					.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
			if (mCharacteristic == null) {
				return false;
			}
			return true;
		}
	};

	/**
	 * Disconnects and closes every tracked gatt and then the current one, and clears isConnecting
	 * so that connectDevice can run again.
	 */
	public void disConnectDevice() {
		for (int i = 0; i < bluetoothGatts.size(); i++) {
			BluetoothGatt gatt = bluetoothGatts.get(i);
			gatt.disconnect();
			gatt.close();
		}
		bluetoothGatts.clear();
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		isConnecting = false;
	}

	public void connectDevice(final BluetoothDevice device, final Context context) {
		if (device == null) {
			return;
		}
		if (isConnecting) {
			return;
		}
		reStartCountTimer();
		retryCount = 0;
		isConnecting = true;
		// The actual connectGatt call runs 10 ms later through MainHandler; isConnecting is
		// already set, so any connect call made in between returns early.
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				didConnectDevice(device, context);
			}
		}, 10);

	}

	private void didConnectDevice(BluetoothDevice device, Context context) {
		// autoConnect set to false makes a direct connection attempt, and TRANSPORT_LE forces
		// Bluetooth Low Energy on dual-mode devices.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallBack,
				BluetoothDevice.TRANSPORT_LE);
	}

	private BluetoothGattCharacteristic getCharaWrite() {
		if (mBluetoothGatt == null)
			return null;
		BluetoothGattCharacteristic mCharaWrite = null;
		BluetoothGattService service = mBluetoothGatt
				.getService(SERVICE_UUID);
		if (service != null) {
			mCharaWrite = service
					.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
		}
		return mCharaWrite;
	}

	private void setNotify() {
		if (mBluetoothGatt == null) {
			return;
		}
		BluetoothGattService service = mBluetoothGatt
				.getService(SERVICE_UUID);
		if (service == null) {
			return;
		}
		List<BluetoothGattCharacteristic> characteristics = service
				.getCharacteristics();
		// Each notifying characteristic is enabled locally, and then every one of its descriptors
		// is written with ENABLE_NOTIFICATION_VALUE.
		for (BluetoothGattCharacteristic mCharacteristic : characteristics) {
			if ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				if (mBluetoothGatt.setCharacteristicNotification(
						mCharacteristic, true)) {

					List<BluetoothGattDescriptor> descriptors = mCharacteristic
							.getDescriptors();
					for (BluetoothGattDescriptor descriptor : descriptors) {
						if (descriptor == null)
							continue;
						if ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
							descriptor
									.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						} else if ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
							descriptor
									.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
						}
						mBluetoothGatt.writeDescriptor(descriptor);
					}
				}
			}
		}
	}

	/**
	 * Posts the report 10 ms later through MainHandler, so the listener runs on that handler's
	 * thread rather than inside the GATT callback.
	 */
	private void updateConnectState(final boolean state, final int status) {
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				runUiConnectState(state, status);
			}
		}, 10);
	}

	private void runUiConnectState(boolean state, int status) {
		stopCountTimer();
		isConnecting = false;
		if (bleControlListener != null) {
			bleControlListener.updateConnectWithState(state, status);
		}
	}

	private void sendDataToDevice(byte[] dataBytes) {
		BluetoothGattCharacteristic mCharaWrite = getCharaWrite();
		// When there is no connection, service or write characteristic, the frame is dropped
		// without any report.
		if (mCharaWrite != null) {
			mCharaWrite.setValue(dataBytes);
			mBluetoothGatt.writeCharacteristic(mCharaWrite);
		}
	}

	private void resetSendBytes() {
		for (int i = 0, len = sendBuffer.length; i < len; i++) {
			sendBuffer[i] = (byte) 0x00;
		}
	}

	/**
	 * Frame layout: 0x5a in byte 0, 0x01 in byte 3, 0x31 in byte 4 and the level in byte 5; the
	 * (byte) cast keeps only the low 8 bits, so 300 becomes 44.
	 */
	private byte[] getIntensityBytes(int i) {
		resetSendBytes();
		sendBuffer[0] = 0x5a;
		sendBuffer[1] = 0x00;
		sendBuffer[2] = 0x00;
		sendBuffer[3] = 0x01;
		sendBuffer[4] = 0x31;
		sendBuffer[5] = (byte) i;
		sendBuffer[6] = 0x00;
		sendBuffer[7] = 0x00;
		sendBuffer[8] = 0x00;
		sendBuffer[9] = 0x00;
		return EnDesCommand.sendBytes(sendBuffer, 10);
	}

	private byte[] getIntensityBytes(int i, DeviceControlType controlType) {
		resetSendBytes();

		byte level0 = 0x00;
		byte level1 = 0x00;

		// Type A puts the level in byte 6, type B in byte 7 and type AB in both; any other type
		// leaves both bytes at 0.
		if (controlType == DeviceControlType.DeviceControlTypeA) {
			level0 = (byte) i;
		} else if (controlType == DeviceControlType.DeviceControlTypeB) {
			level1 = (byte) i;
		} else if (controlType == DeviceControlType.DeviceControlTypeAB) {
			level0 = (byte) i;
			level1 = (byte) i;
		}

		sendBuffer[0] = 0x5a;
		sendBuffer[1] = 0x00;
		sendBuffer[2] = 0x00;
		sendBuffer[3] = 0x01;
		sendBuffer[4] = 0x40;
		sendBuffer[5] = 0x03;
		sendBuffer[6] = level0;
		sendBuffer[7] = level1;
		sendBuffer[8] = 0x00;
		sendBuffer[9] = 0x00;
		return EnDesCommand.sendBytes(sendBuffer, 10);
	}

	private byte[] getCloseDeviceBytes() {
		resetSendBytes();
		return getIntensityBytes(0);
	}

	private byte[] getBengWithState(int state) {
		resetSendBytes();
		return EnDesCommand.sendBytes(new byte[]{}, 10);
	}

	public void sendBengWithState(int state) {
		sendDataToDevice(this.getBengWithState(state));
	}

	private byte[] getPumpAndIntensity(int pumpState, int intensity) {
		resetSendBytes();
		return EnDesCommand.sendBytes(new byte[]{}, 10);
	}

	public void sendPumpAndIntenstiy(int pumpState, int intensity) {
		sendDataToDevice(this.getPumpAndIntensity(pumpState, intensity));
	}

	/**
	 * The second frame is sent 100 ms later so that its write is not issued while the first is
	 * still pending; both frames carry level 0.
	 */
	public void sendCloseDevice() {
		sendMada(0);
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				BleControl.this.sendChoucha(0);
			}
		}, 100);
	}

	public void changeControlType(DeviceControlType type) {
		// The stored level is sent again under the new type, and the field is set to -1 before
		// that call.
		int currentIntensity = this.currentIntensity;
		this.currentIntensity = -1;

		sendIntensity(currentIntensity, type);
	}

	public void changeControlType(DeviceControlType type, float intensity) {
		// Converts a fraction to a percent and clamps it to 0..100: 0.456 gives 45, 1.2 gives 120
		// and then 100, and -0.1 gives 0.
		int percent = (int) (100 * intensity);
		this.currentIntensity = -1;

		sendIntensity(Math.max(0, Math.min(100, percent)), type);
	}

	/**
	 * Builds the same frame as getIntensityBytes(int) and sends it at once.
	 */
	public void sendMada(int i) {
		resetSendBytes();
		sendBuffer[0] = 0x5a;
		sendBuffer[1] = 0x00;
		sendBuffer[2] = 0x00;
		sendBuffer[3] = 0x01;
		sendBuffer[4] = 0x31;
		sendBuffer[5] = (byte) i;
		sendBuffer[6] = 0x00;
		sendBuffer[7] = 0x00;
		sendBuffer[8] = 0x00;
		sendBuffer[9] = 0x00;
		sendDataToDevice(EnDesCommand.sendBytes(sendBuffer, 10));
	}

	/**
	 * Uses the same layout with 0x71 in byte 4.
	 */
	public void sendChoucha(int i) {
		resetSendBytes();
		sendBuffer[0] = 0x5a;
		sendBuffer[1] = 0x00;
		sendBuffer[2] = 0x00;
		sendBuffer[3] = 0x01;
		sendBuffer[4] = 0x71;
		sendBuffer[5] = (byte) i;
		sendBuffer[6] = 0x00;
		sendBuffer[7] = 0x00;
		sendBuffer[8] = 0x00;
		sendBuffer[9] = 0x00;
		sendDataToDevice(EnDesCommand.sendBytes(sendBuffer, 10));
	}

	public void sendIntensity(int i, DeviceControlType type) {
	}

	/**
	 * Receives connection results, adc readings and battery levels; errorNum carries the GATT
	 * status, or 1000 when it comes from timeCountReach.
	 */
	public interface BleControlListener {
		void updateConnectWithState(boolean state, int errorNum);

		void updateAdc(int adc);

		void updateBattery(int bat);
	}

}
