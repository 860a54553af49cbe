/*
 * A Parcelable holder for one byte array and the argument type of NetServiceAidl.sendData. It
 * writes an int length followed by the array and reads them back in the same order.
 */
package com.evvato.netlogic.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteArrayData implements Parcelable {
    private byte[] data;
    public ByteArrayData() {
    }

    public ByteArrayData(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        // The leading length sizes the array. readByteArray then requires the length Parcel stored
        // with the array to match it.
        data = new byte[in.readInt()];
        in.readByteArray(data);
    }

    public static final Creator<ByteArrayData> CREATOR = new Creator<ByteArrayData>() {
        public ByteArrayData createFromParcel(Parcel in) {
            return new ByteArrayData(in);
        }

        public ByteArrayData[] newArray(int size) {
            return new ByteArrayData[size];
        }
    };

    public void setData(byte[] data) {
        this.data = data;
    }


    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel dest, int flags) {
        // data must be set before writing, because a null array throws NullPointerException here.
        dest.writeInt(data.length);
        dest.writeByteArray(data);
    }
}
