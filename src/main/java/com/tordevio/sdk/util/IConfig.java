package com.tordevio.sdk.util;

/**
 * Settings the SDK reads from the host app: service addresses, keys and the device description.
 */
public interface IConfig {
    String getTag();

    String getBaseUrl();

    String getDriveAxleBaseUrl();

    String getDriverPortalBaseUrl();

    String getMessagingBaseUrl();

    String[] getGCMSenderIds();

    String getClientKey();

    String getLoadServiceVersion();

    String getDeviceId();

    String getDeviceVersion();

    String getAppName();

    String getAppVersion();

    String getDeviceName();

    String getOsVersion();

    String getDensity();
}
