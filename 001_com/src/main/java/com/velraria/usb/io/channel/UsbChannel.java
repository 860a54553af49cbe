package com.velraria.usb.io.channel;

/** A read/write channel to a USB device; UsbChannelBase holds its connection and buffers. */
public interface UsbChannel {
}
