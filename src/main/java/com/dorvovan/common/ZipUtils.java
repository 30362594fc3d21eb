/*
 * Extracts a firmware archive into a directory and then picks the file whose name contains a
 * machine code. unzipFile creates the directory if needed and streams each entry to disk, while
 * getDownLoadFilePath only lists the files already there.
 */
package com.dorvovan.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 固件压缩包处理
 */
public class ZipUtils {

    /** 把压缩包解到目录中，成功返回 true */
    public static boolean unzipFile(String zipPath, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // 不允许解到目录之外
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are created here because an archive may list files without
                // entries for their folders.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.error("unzip error:{}", e.getMessage());
            return false;
        }
    }

    /** 目录中文件名含机器码的固件文件路径，没有时返回 "" */
    public static String getDownLoadFilePath(String dirPath, String machineCode) {
        File[] files = new File(dirPath).listFiles();
        if (files != null && machineCode != null && machineCode.length() > 0) {
            for (File f : files) {
                // listFiles order is unspecified, so when several files match, which one is
                // returned is not fixed; a null or empty code returns "".
                if (f.isFile() && f.getName().contains(machineCode)) {
                    return f.getAbsolutePath();
                }
            }
        }
        return "";
    }
}
