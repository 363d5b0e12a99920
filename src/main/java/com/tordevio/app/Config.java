/*
 * Supplies IConfig values to the SDK: fixed strings for the tag and load-service version, base
 * URLs that JVM system properties can override, and device and app details kept in static fields.
 * Application.onCreate fills those statics through the setters, so every Config instance returns
 * the same values, and any field not yet set reads as "?".
 */
package com.tordevio.app;

import com.tordevio.sdk.util.IConfig;

public class Config implements IConfig {
  public static final String PORTAL_TOKEN_KEY = "portal-token";

  protected static String sDeviceId = "?";
  protected static String sDeviceVersion = "?";
  protected static String sAppName = "?";
  protected static String sAppVersion = "?";
  protected static String sDeviceName = "?";
  protected static String sOsVersion = "?";
  protected static String sDensity = "?";
  protected static String sClientKey = "?";
  protected static String sGCMSenderId = "?";

  protected IConfig mConfig;

  @Override
  public String getTag() {
    return "driver-mobile";
  }

  @Override
  public String getBaseUrl() {
    // The system property wins when set; otherwise the built-in default URL is returned.
    return System.getProperty("tordevio.base.url", "https://platform.app.example");
  }

  @Override
  public String getDriveAxleBaseUrl() {
    return System.getProperty("tordevio.documents.url", "https://secure.app.example");
  }

  @Override
  public String getDriverPortalBaseUrl() {
    // Calling this always throws UnsupportedOperationException, so callers must not ask for a
    // portal URL.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getMessagingBaseUrl() {
    // Returns null, so callers get no messaging base URL.
    return null;
  }

  @Override
  public String[] getGCMSenderIds() {
    // Wraps the single configured sender id in a new one-element array on each call.
    return new String[] {sGCMSenderId};
  }

  @Override
  public String getClientKey() {
    return sClientKey;
  }

  @Override
  public String getLoadServiceVersion() {
    return "3";
  }

  public static void setDeviceId(String deviceId) {
    sDeviceId = deviceId;
  }

  public static void setDeviceVersion(String deviceVersion) {
    sDeviceVersion = deviceVersion;
  }

  public static void setAppName(String appName) {
    sAppName = appName;
  }

  public static void setAppVersion(String appVersion) {
    sAppVersion = appVersion;
  }

  public static void setDeviceName(String deviceName) {
    sDeviceName = deviceName;
  }

  public static void setOsVersion(String osVersion) {
    sOsVersion = osVersion;
  }

  public static void setDensity(String density) {
    sDensity = density;
  }

  public static void setClientKey(String clientKey) {
    sClientKey = clientKey;
  }

  public static void setGCMSenderId(String senderId) {
    sGCMSenderId = senderId;
  }

  @Override
  public String getDeviceId() {
    return sDeviceId;
  }

  @Override
  public String getDeviceVersion() {
    return sDeviceVersion;
  }

  @Override
  public String getAppName() {
    return sAppName;
  }

  @Override
  public String getAppVersion() {
    return sAppVersion;
  }

  @Override
  public String getDeviceName() {
    return sDeviceName;
  }

  @Override
  public String getOsVersion() {
    return sOsVersion;
  }

  @Override
  public String getDensity() {
    return sDensity;
  }
}
