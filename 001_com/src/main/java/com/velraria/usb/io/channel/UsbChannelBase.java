/*
 * Holds the state shared by USB channel implementations: the device and its connection, separate
 * lock objects for the read and write sides, and a 16384-byte buffer for each direction.
 */
package com.velraria.usb.io.channel;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

abstract class UsbChannelBase implements UsbChannel {

	protected final UsbDevice device;
	protected final UsbDeviceConnection connection;
	protected final Object readLock = new Object();
	protected final Object writeLock = new Object();
	protected byte[] readBuffer;
	protected byte[] writeBuffer;
	
	public UsbChannelBase(UsbDevice device, UsbDeviceConnection connection) {
		this.device = device;
		this.connection = connection;
		
		this.readBuffer = new byte[16384];
		this.writeBuffer = new byte[16384];
	}

}
