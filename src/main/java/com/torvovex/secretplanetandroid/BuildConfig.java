package com.torvovex.secretplanetandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvovex.secretplanetandroid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2026081821;
  public static final String VERSION_NAME = "2.0.5";
  public static final String BASE_URL = "http://weixin.app.example/api/";
  public static final int BUILD_NO = (int) 2026081821;
  public static final int DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND = (int) 30;
  public static final boolean IS_DEBUG = (boolean) false;
  public static final boolean USE_CANARY = (boolean) false;
}
