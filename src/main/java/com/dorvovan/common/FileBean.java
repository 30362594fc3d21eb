package com.dorvovan.common;

/**
 * 待传送的固件文件
 */
public class FileBean {
    /**
     * Only a plain holder: the path, name and byte count of a firmware file, read by
     * FileOperation, which needs the length set before a whole-file read.
     */
    private String filePath;
    private String fileName;
    private int fileLength;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }
}
