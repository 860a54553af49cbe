/*
 * A long-lived service that the player opens and closes with a Context.
 */
package com.meltevan.playcore.resident;

import android.content.Context;

/**
 * 常驻服务：如果要一个常驻，比如红外、wifi，请实现该接口并在PlayerResidents中配置</br>
 *
 */
public interface IplayerResident {
	public void open(Context context);
	public void close(Context context);
}
