/*
 * Sends power-on countdown frames to a controller on serial port /dev/ttyS7 at 9600 baud. Each
 * instance opens the port in its constructor. writeOnTimeToMC packs a command and a time with
 * longToByteArray and writes the 9 bytes. For command 1, it first starts a thread that waits for a
 * one-byte acknowledgement.
 */
package com.evvato.winallplayer.multitime.poweronoff.boradguorui;

import android.util.Log;

import com.wits.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;

public class BoardGuoRuiManager {
	private final String TAG = "BoardGuoRuiManager";
	private SerialPort serialPort;
	public OutputStream mOutputStream;
	public InputStream mInputStream;

	/**
	 * On any of the caught failures both streams stay null, so writeOnTimeToMC only logs instead
	 * of writing.
	 */
	public BoardGuoRuiManager() {
		String path = "/dev/ttyS7";
		String msgString ="";
		try {
			serialPort = new SerialPort(new File(path), 9600, 0);
			mOutputStream = serialPort.getOutputStream();
			mInputStream = serialPort.getInputStream();
			Log.i(TAG, "-----------------mReadThread.start");
			return;
		} catch (SecurityException e) {
			msgString = "-----------------SecurityException";
		} catch (IOException e) {
			msgString = "-----------------IOException";
		} catch (InvalidParameterException e) {
			msgString = "-----------------InvalidParameterException";
		}
		Log.e(TAG, msgString);
	}

	// Frame: header 00 AA FF 55, command byte, 24-bit time value, trailer 55
	public static byte[] longToByteArray(int cmd, long time) {
		long temp = time;
		byte[] b = new byte[9];
		b[0] = (byte) 0x00;
		b[1] = (byte) 0xAA;
		b[2] = (byte) 0xFF;
		b[3] = (byte) 0x55;
		b[4] = (byte) cmd;
		// Only the low 24 bits of time survive, e.g. 5400 becomes 0x00, 0x15, 0x18.
		b[5] = (byte) ((temp >> 16) & 0xFF);
		b[6] = (byte) ((temp >> 8) & 0xFF);
		b[7] = (byte) (temp & 0xFF);
		b[8] = (byte) 0x55;
		return b;
	}

	public void writeOnTimeToMC(final int cmd, final long time) {
		try {
			byte[] b = longToByteArray(cmd, time);
			Log.e(TAG, "writeOnTimeToMC--------time=" + time);
			for (int i = 0; i < b.length; i++) {
				Log.i(TAG, "BUFFER-----HASHCODE=" + b[i]);
			}
			// The reader starts before the write so it is already waiting for the reply. Each
			// resend recurses through writeOnTimeToMC and spawns a new reader. Command 0 waits for
			// no reply.
			if (cmd == 1) {
				// The controller answers 0x55 on success; anything else triggers a resend
				new Thread(new Runnable() {

					@Override
					public void run() {
						InputStream inputStream = mInputStream;
						byte[] readbyte;
						if (inputStream == null) {
							return;
						}
						readbyte = new byte[1];
						try {
							// Blocks until the controller sends a byte; an IOException ends the
							// thread without a resend.
							int i = inputStream.read(readbyte);
							if (i > 0) {
								for (byte value : readbyte) {
									if (value != (byte) 0x55) {
										Log.e(TAG,
												"writeOnTimeToMC()----写入失败，重新写入");
										writeOnTimeToMC(1, time);
										return;
									}
								}
								Arrays.fill(readbyte, (byte) 0);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}).start();

			}

			if (mOutputStream != null) {
				mOutputStream.write(b);
				Log.e(TAG, "send data 9 byte to serialport.ok");
			} else {
				Log.e(TAG, "mOutputStream:--------null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
