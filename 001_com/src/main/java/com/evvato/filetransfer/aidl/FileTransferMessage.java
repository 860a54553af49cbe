/*
 * Carries the state of one file transfer across the binder as a Parcelable. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, because a
 * Parcel stores no field names. CREATOR is what the FileTransferService proxy uses to rebuild each
 * entry of getTransferList.
 */
package com.evvato.filetransfer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transfer of the net service's file-transfer service, with the fields its broadcasts carry.
 * Written and read in the order below.
 */
public class FileTransferMessage implements Parcelable {
    private String fileName;
    private String localFilePath;
    private int state;
    private long completeLength;
    private long fileLength;
    private boolean md5;
    private boolean download;

    public FileTransferMessage(String fileName, String localFilePath, int state, long completeLength,
                               long fileLength, boolean md5, boolean download) {
        this.fileName = fileName;
        this.localFilePath = localFilePath;
        this.state = state;
        this.completeLength = completeLength;
        this.fileLength = fileLength;
        this.md5 = md5;
        this.download = download;
    }

    public FileTransferMessage(Parcel in) {
        // A null written by writeString reads back as null, so both paths may be null.
        fileName = in.readString();
        localFilePath = in.readString();
        state = in.readInt();
        completeLength = in.readLong();
        fileLength = in.readLong();
        // Booleans travel as ints, 1 or 0, and any nonzero value reads back as true.
        md5 = in.readInt() != 0;
        download = in.readInt() != 0;
    }

    public static final Creator<FileTransferMessage> CREATOR = new Creator<FileTransferMessage>() {
        public FileTransferMessage createFromParcel(Parcel in) {
            return new FileTransferMessage(in);
        }

        // Used when an array is unparcelled; its slots start as null.
        public FileTransferMessage[] newArray(int size) {
            return new FileTransferMessage[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public int getState() {
        return state;
    }

    public long getCompleteLength() {
        return completeLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public boolean isDownload() {
        return download;
    }

    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * flags is ignored, so a return value and an argument are written the same way.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(localFilePath);
        dest.writeInt(state);
        dest.writeLong(completeLength);
        dest.writeLong(fileLength);
        dest.writeInt(md5 ? 1 : 0);
        dest.writeInt(download ? 1 : 0);
    }
}
