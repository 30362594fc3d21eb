/*
 * Reads a whole firmware file, or fixed-size packets from it at a byte offset, and both go through
 * the one private read helper. FileBean supplies the path and, for whole-file reads, the byte
 * count, so that length must be set before readFileByByte is called.
 */
package com.dorvovan.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * 按包读取固件文件
 */
public class FileOperation {
    /** 未给出包长时，第 n 包从 (n-1)*1024 处开始 */
    private static final int DEFAULT_PACKET_SIZE = 1024;

    /** 文件字节数，文件不存在时抛出异常 */
    public static int getFileSizes(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return (int) file.length();
    }

    public static byte[] readFileByByte(FileBean fileBean) {
        return read(fileBean, 0, fileBean.getFileLength());
    }

    /**
     * 读第 packetNo 包（从1起），包长 packetSize，本包读 length 字节。
     * 例：(bean, 3, 260, 1024) 从偏移 2048 读 260 字节
     */
    public static byte[] readFileByRandomAccess(FileBean fileBean, int packetNo, int length, int packetSize) {
        // Casting to long before multiplying keeps the offset from overflowing int for high packet
        // numbers.
        return read(fileBean, (long) (packetNo - 1) * packetSize, length);
    }

    public static byte[] readFileByRandomAccess(FileBean fileBean, int packetNo, int length) {
        return readFileByRandomAccess(fileBean, packetNo, length, DEFAULT_PACKET_SIZE);
    }

    private static byte[] read(FileBean fileBean, long offset, int length) {
        // readFully fills all length bytes or throws. A file shorter than offset plus length ends
        // in EOFException, which is logged and rethrown unchecked.
        byte[] buffer = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(fileBean.getFilePath(), "r")) {
            file.seek(offset);
            file.readFully(buffer);
        } catch (IOException e) {
            LogUtils.error("read file error:{}", e.getMessage());
            throw new UncheckedIOException(e);
        }
        return buffer;
    }
}
