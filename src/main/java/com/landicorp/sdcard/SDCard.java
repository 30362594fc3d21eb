/*
 * Returns the external storage root path with a trailing separator appended.
 */
package com.landicorp.sdcard;

import android.os.Environment;

/**
 * 外部存储位置。
 */
public class SDCard {

	/** 外部存储根目录，以 "/" 结尾 */
	public String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
