package com.albeza.albeza_shop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_MODEL = false;
	public static final String APPLICATION_ID = "com.albeza.albeza_shop_zhzf";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "zhzf";
	public static final int VERSION_CODE = 109;
	public static final String VERSION_NAME = "1.0.9";
}
