// Stand-in for the DeviceControl of Nokia's UI API, which no registry serves: the phone's vibrator
// is a device, so stopping it does nothing here.
package com.nokia.mid.ui;

public class DeviceControl {

	public static void stopVibra() {
	}
}
