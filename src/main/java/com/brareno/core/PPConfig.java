/*
 * Plain mutable settings the SDK reads after init, with no checks of their own.
 */
package com.brareno.core;

/**
 * Settings the app hands to PPImpl.init.
 */
public class PPConfig {

  public enum ApiServer {
    REAL, REAL_GLOBAL, DEV
  }

  /** Signs every request: fp is the HmacSHA256 of ts keyed with it. */
  public String appSecret;

  /**
   * Left unset, requests aim at REAL.
   */
  public ApiServer targetServer = ApiServer.REAL;

  /** The Graylog GELF HTTP input that PPCore.executeGraylog posts to. */
  public String graylogUrl;
}
