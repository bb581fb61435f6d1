package com.fensara.mapsdk.app;

public enum LocationErrorType {
	/**
	 * Means no error. Each of the other constants names one failure.
	 */
	None,
	/**
	 * Network connection error.
	 */
	NetworkConnection, 
	/**
	 * Location service is disabled on the device.
	 */
	LocationServiceDisabled,
	PathNotFound,
	/**
	 * No GPS signal is available.
	 */
	NoGPSSignal,
	/**
	 * Bluetooth is disabled on the device.
	 */
	BluetoothDisabled
}
