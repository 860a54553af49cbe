/*
 * Callback receiving an event code, two int arguments and a Parcel.
 */
package com.selnelor.android.tvapi.d;

import android.os.Parcel;

public interface HitvEventListener {
  void onEvent(int what,int arg1,int arg2,Parcel parcel);
}
