/*
 * Shows the tyre readings of the selected car and keeps them live. onCreateView builds the views,
 * picks the car stored in settings (or the first stored car), and then registers a local broadcast
 * receiver and a Bluetooth listener; onDestroyView removes both. Each Bluetooth advertisement is
 * posted to MainHandler, matched to a tyre by BLE code, written into the car and the layout, and
 * restarts a two-minute timer. When that timer fires, the car is marked parked in SettingManager
 * and speech stops; the next matching reading clears the flag and restarts the voice report.
 * Switching cars resets speech and stops the timer.
 */
package com.torrorix.tpms.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.MyCarsActivity;
import com.torrorix.tpms.R;
import com.torrorix.tpms.ReportActivity;
import com.torrorix.tpms.blueUtils.BluetoothControl;
import com.torrorix.tpms.blueUtils.BluetoothListener;
import com.torrorix.tpms.customViews.customViews.BlueOffView;
import com.torrorix.tpms.customViews.customViews.CarNaviBar;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.customViews.popupmenus.PopupMenuView;
import com.torrorix.tpms.dataModels.BleAdvertiseInfo;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.TireViewType;
import com.torrorix.tpms.interfaces.CarNaviBarListener;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.managers.SpeechManager;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tireLayouts.TiresLayoutManager;
import com.torrorix.tpms.tools.CustomTimer;
import com.torrorix.tpms.tools.HexUtil;
import com.torrorix.tpms.tools.MainHandler;

import java.util.List;

public class HomeFragment extends Fragment implements CarNaviBarListener, PopupMenuView.PopupMenuListener, BluetoothListener {

	private View mRootView;
	private CarNaviBar carNaviBar;
	private TiresLayoutManager layoutManager;
	private ScrollView scrollView;
	private BlueOffView blueOffView;

	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver broadcastReceiver;
	private AlertDialog currentAlertDialog;
	private CarInfo currentCarInfo;
	private CustomTimer timer;
	/**
	 * 1000 × 120 = 120,000 ms, so the car counts as parked after two minutes without a matching
	 * reading.
	 */
	private final int kParkingTimeOut = 1000 * 120;
	/**
	 * Holds the requested visibility even before the view exists; initViews applies it once
	 * blueOffView has been found.
	 */
	private int blueVisible = View.GONE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_home, container, false);
		initViews();
		// Runs after initViews because the receiver and the Bluetooth callbacks use currentCarInfo
		// and layoutManager, which initViews sets.
		addNotifications();
		return mRootView;
	}

	private void initViews() {
		carNaviBar = mRootView.findViewById(R.id.car_navi_bar);
		scrollView = mRootView.findViewById(R.id.scroll_view);
		carNaviBar.listener = this;
		blueOffView = mRootView.findViewById(R.id.blue_off);
		setBlueOffViewVisible(blueVisible);

		layoutManager = new TiresLayoutManager();
		layoutManager.scrollView = scrollView;

		String carId = SettingManager.getInstance().getCurrentCarId();
		CarInfo carInfo = MyCarsDBHelper.defaultDBHelper().getCarByCarId(carId);
		if (carInfo == null) {
			// The stored car is gone: the first car, which MainActivity ensures, takes its place.
			carInfo = MyCarsDBHelper.defaultDBHelper().getAllItems().get(0);
			SettingManager.getInstance().setCurrentCarId(carInfo.carId);
		}
		setupWithCarInfo(carInfo);
		carNaviBar.updateAlramBtn();
	}

	/**
	 * isCarPark compares against the car shown until now, so it must run before currentCarInfo is
	 * replaced. Showing a different car, or the first car, counts as parked; re-applying the same
	 * car, as an edit does, keeps the stored flag.
	 */
	private void setupWithCarInfo(CarInfo carInfo) {
		TireSettingManager.getInstance().updatCarId(carInfo.carId);
		SpeechManager.getInstance().resetAndStop();
		boolean isPark = isCarPark(carInfo);
		SettingManager.getInstance().setIsCarPark(isPark);
		currentCarInfo = carInfo;
		carNaviBar.setCarInfo(carInfo);
		layoutManager.setCarInfo(carInfo, TireViewType.TireViewTypeData);
	}

	@Override
	public void naviBarMenuClickedWithResId(int resId) {
		if (resId == R.id.car_btn) {
			List<CarInfo> infos = MyCarsDBHelper.defaultDBHelper().getAllItems();
			PopupMenuView popupMenuView = new PopupMenuView(getContext());
			popupMenuView.popupMenuListener = this;
			popupMenuView.showAtView(carNaviBar, infos);
		} else if (resId == R.id.msg_btn) {
			startActivity(new Intent(getContext(), ReportActivity.class));
		} else if (resId == R.id.alarm_btn) {
			// Flips the stored setting, so true becomes false; updateVoiceReport then refreshes
			// the button and starts or stops speech to match.
			boolean isOpenVoiceReport = !TireSettingManager.getInstance().getIsOpenVoiceReport();
			TireSettingManager.getInstance().setIsOpenVoiceReport(isOpenVoiceReport);
			updateVoiceReport();
		}
	}

	private void updateVoiceReport() {
		carNaviBar.updateAlramBtn();
		boolean isOpen = TireSettingManager.getInstance().getIsOpenVoiceReport();
		if (isOpen) {
			// While voice was off the layout's repeat timer may have queued texts that were never
			// spoken; startVoiceReport skips a tyre with a queued text, so the queue is cleared first.
			SpeechManager.getInstance().resetAndStop();
			layoutManager.startVoiceReport();
		} else {
			// Turning voice off clears anything still queued, so no pending text is spoken later.
			SpeechManager.getInstance().resetAndStop();
		}
	}

	@Override
	public void onReceiveData(Object data) {
		final BleAdvertiseInfo advertiseInfo = (BleAdvertiseInfo) data;
		// The reading is not handled inside the listener call; it is handed to MainHandler with a
		// 10 ms delay, and receiveBleAdvertiseInfo runs from that queue. data must be a
		// BleAdvertiseInfo, or the cast throws.
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				receiveBleAdvertiseInfo(advertiseInfo);
			}
		}, 10);
	}

	private void addNotifications() {
		localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		// These action strings must match the senders' exactly; each one is sent to a single
		// branch of onReceive below.
		IntentFilter filter = new IntentFilter("kEditCarNotification");
		filter.addAction("kDeleteCarNotification");
		filter.addAction("kUpdateTireNotification");
		filter.addAction("onTiresUnitChangeNotification");
		filter.addAction("kMsgCountChangeNotification");
		filter.addAction("kTiresSettingSwitchChangeNotification");
		filter.addAction("kLinkExceptionNotification");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("kEditCarNotification")) {
					CarInfo info = (CarInfo) intent.getSerializableExtra("car_info");
					// Only the car on screen is refreshed; because the carId is the same,
					// setupWithCarInfo keeps the current parked flag.
					if (info.carId.equals(currentCarInfo.carId)) {
						setupWithCarInfo(info);
					}
				} else if (intent.getAction().equals("kDeleteCarNotification")) {
					CarInfo info = (CarInfo) intent.getSerializableExtra("car_info");
					onDeleteCarNotification(info);
				} else if (intent.getAction().equals("kUpdateTireNotification")) {
					onTiresUpdateNotification();
				} else if (intent.getAction().equals("onTiresUnitChangeNotification")) {
					onTiresSettingUpdateNotification();
				} else if (intent.getAction().equals("kMsgCountChangeNotification")) {
					onMsgCountChangeNotification();
				} else if (intent.getAction().equals("kTiresSettingSwitchChangeNotification")) {
					String name = intent.getStringExtra("name");
					onTiresSettingSwitchChangeNotification(name);
				} else if (intent.getAction().equals("kLinkExceptionNotification")) {
					String bleCode = intent.getStringExtra("ble_code");
					onLinkExceptionNotification(bleCode);
				}
			}
		};
		// Both registrations are undone in onDestroyView through removeNotifications.
		localBroadcastManager.registerReceiver(broadcastReceiver, filter);
		BluetoothControl.getInstance().addListener(this);
	}

	/**
	 * The null check covers a view torn down before addNotifications ever ran.
	 */
	private void removeNotifications() {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
		BluetoothControl.getInstance().removeListener(this);
	}

	/**
	 * When the car on screen is deleted, the first remaining car takes its place and starts out
	 * parked. If no car remains, the screen is left as it is.
	 */
	private void onDeleteCarNotification(CarInfo info) {
		if (currentCarInfo.carId.equals(info.carId)) {
			List<CarInfo> infos = MyCarsDBHelper.defaultDBHelper().getAllItems();
			if (infos.size() > 0) {
				CarInfo firstCarInfo = infos.get(0);
				SettingManager.getInstance().setCurrentCarId(firstCarInfo.carId);
				setupWithCarInfo(firstCarInfo);
				stopTimer();
			}
		}
	}

	private void onTiresUpdateNotification() {
		// The binding and exchange screens save their own copy of the car, so the tires are
		// read back from the database before the views refresh.
		currentCarInfo.updateTireInfosFromDB();
		layoutManager.updateTiresByType(TireViewType.TireViewTypeData);
	}

	private void onTiresSettingUpdateNotification() {
		layoutManager.updateTiresByType(TireViewType.TireViewTypeData);
	}

	private void onMsgCountChangeNotification() {
		carNaviBar.updateMsgCount();
	}

	private void onTiresSettingSwitchChangeNotification(String name) {
		if (name.equals("isOpenVoiceReport")) {
			updateVoiceReport();
		}
	}

	/**
	 * The code is matched without regard to case, and an unknown code is ignored. The flag set
	 * here stays at 1 until receiveBleAdvertiseInfo gets a reading from that tyre and sets it back
	 * to 0.
	 */
	private void onLinkExceptionNotification(String bleCode) {
		if (bleCode == null) {
			return;
		}
		int index = indexOfTireByDeviceID(bleCode.toUpperCase());
		if (index != -1) {
			TireInfo tireInfo = currentCarInfo.getTireInfos().get(index);
			tireInfo.isLinkException = 1;
			currentCarInfo.updateTireInfo(tireInfo);
			layoutManager.updateTireInfo(tireInfo);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeNotifications();
		// Stopping the timer keeps timeReach from touching carNaviBar and the layout after their
		// views are gone.
		stopTimer();
	}

	@Override
	public void didSelectedWithCarInfo(CarInfo info) {
		SettingManager.getInstance().setCurrentCarId(info.carId);
		setupWithCarInfo(info);
		stopTimer();
	}

	@Override
	public void didCarManagerClicked() {
		startActivity(new Intent(getContext(), MyCarsActivity.class));
	}

	/**
	 * May be called before the view exists; the value is then only stored, and initViews applies
	 * it later.
	 */
	public void setBlueOffViewVisible(int visible) {
		blueVisible = visible;
		if (blueOffView != null) {
			if (visible == View.VISIBLE) {
				blueOffView.startAnim();
			} else {
				blueOffView.stopAnim();
			}
			blueOffView.setVisibility(visible);
		}
	}

	/**
	 * Returns the position of the first tyre whose ble_code equals deviceId ignoring case, or -1
	 * if none does; tyres without a code are skipped.
	 */
	private int indexOfTireByDeviceID(String deviceId) {
		int index = -1;
		List<TireInfo> tireInfos = currentCarInfo.getTireInfos();
		for (int i = 0; i < tireInfos.size(); i++) {
			TireInfo info = tireInfos.get(i);
			if (info.ble_code != null && info.ble_code.equalsIgnoreCase(deviceId)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Readings from sensors that belong to no tyre of this car are dropped and do not restart the
	 * timer. Each matching reading pushes parking back by a full 120 s: readings at 0 s and 90 s
	 * lead to parking at 210 s. The first reading after parking clears the flag, refreshes the
	 * bar, restarts the voice report and calls updateLinkTimerForAllTires with false.
	 */
	private void receiveBleAdvertiseInfo(BleAdvertiseInfo advertiseInfo) {
		int index = indexOfTireByDeviceID(advertiseInfo.displayAddress.toUpperCase());
		if (index != -1) {
			TireInfo tireInfo = currentCarInfo.getTireInfos().get(index);
			tireInfo.copyDataFromAdvertiseInfo(advertiseInfo);
			tireInfo.isLinkException = 0;
			tireInfo.addTestCount();
			currentCarInfo.updateTireInfo(tireInfo);
			layoutManager.updateTireInfo(tireInfo);
			if (carNaviBar != null && SettingManager.getInstance().getIsCarPark()) {
				SettingManager.getInstance().setIsCarPark(false);
				carNaviBar.updateParkingState();
				layoutManager.startVoiceReport();
				layoutManager.updateLinkTimerForAllTires(false);
			}
			startTimer();
		}

	}

	/**
	 * Only one alert is kept at a time: an earlier one is dismissed before the new dialog is shown
	 * and stored in currentAlertDialog.
	 */
	private void showAlert(String msg) {
		if (currentAlertDialog != null) {
			currentAlertDialog.dismiss();
		}
		Context context = getContext();
		AlertDialog dialog = new AlertDialog(context, R.style.ActivityMenuTheme);
		dialog.show();
		dialog.setTitle(context.getString(R.string.tip));
		dialog.setConfirmText(context.getString(R.string.ok));
		dialog.setMessage(msg);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				currentAlertDialog.dismiss();
			}
		});
		currentAlertDialog = dialog;
	}

	/**
	 * Joins each byte's HexUtil.byteToHex text with commas and adds none after the last; an empty
	 * array gives an empty string.
	 */
	private String getPrintString(byte[] bytes) {
		StringBuilder ss = new StringBuilder("");
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			ss.append(HexUtil.byteToHex(b));
			if (i < bytes.length - 1) {
				ss.append(",");
			}
		}
		return ss.toString();
	}

	/**
	 * Calling stopTimer first turns every call into a restart of the full countdown. The timer is
	 * built only once and then reused, and its callback leads to timeReach.
	 */
	private void startTimer() {
		stopTimer();
		if (timer == null) {
			timer = new CustomTimer(kParkingTimeOut, false);
			timer.callBack = new CustomTimer.CustomTimerCallBack() {
				@Override
				public void timerCallback(CustomTimer timer) {
					timeReach();
				}
			};
		}
		timer.startTimer(true);
	}

	/**
	 * Runs when the countdown ends. It marks the car parked, refreshes the bar, silences speech
	 * and calls updateLinkTimerForAllTires with true, the reverse of what receiveBleAdvertiseInfo
	 * does on the next reading.
	 */
	private void timeReach() {
		SettingManager.getInstance().setIsCarPark(true);
		carNaviBar.updateParkingState();
		SpeechManager.getInstance().resetAndStop();
		layoutManager.updateLinkTimerForAllTires(true);
	}

	/**
	 * The timer object is kept after stopping so that startTimer can reuse it.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.stopTimer();
		}
	}

	/**
	 * With no car shown yet, or a different car, the answer is parked; for the same car the stored
	 * flag is returned unchanged.
	 */
	private boolean isCarPark(CarInfo newCarInfo) {
		if (currentCarInfo == null) {
			return true;
		}
		if (!currentCarInfo.carId.equals(newCarInfo.carId)) {
			return true;
		}
		return SettingManager.getInstance().getIsCarPark();
	}

}
