package com.example.dalterix;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.example.dalterix";
  
  public static final String BUILD_TYPE = "debug";
  
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  
  public static final String FLAVOR = "";
  
  public static final int VERSION_CODE = 77;
  
  public static final String VERSION_NAME = "22.0";
}
