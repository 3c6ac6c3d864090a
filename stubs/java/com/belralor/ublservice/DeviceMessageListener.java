// Stand-in for the board vendor's com.belralor.ublservice.DeviceMessageListener (UBL service callback).
package com.belralor.ublservice;

public interface DeviceMessageListener {
    void onConnectionChanged(boolean connected);
    void onDeviceMessageSend(int code, String message, int value, int[] values);
}
