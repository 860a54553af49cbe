package com.selnelor.android.tvapi.d;

import android.os.Parcel;

/**
 * Implementations receive three ints and a Parcel, in the order this signature fixes.
 */
public interface a_2 {
  void a(int i,int j,int k,Parcel parcel);
}
