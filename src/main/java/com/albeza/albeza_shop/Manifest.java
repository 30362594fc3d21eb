package com.albeza.albeza_shop;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
  public static final class permission {
    /**
     * The permission name is prefixed with the application id, so it belongs to this build's
     * package.
     */
    public static final String JPUSH_MESSAGE="com.albeza.albeza_shop_zhzf.permission.JPUSH_MESSAGE";
  }
}
