package com.dorvovan.common;

/**
 * 公共常量
 */
public class ConstUtils {
    /** 固件压缩包的解压目录 */
    public static final String UNZIPPATH = System.getProperty("java.io.tmpdir") + "/oaf_unzip";
}
