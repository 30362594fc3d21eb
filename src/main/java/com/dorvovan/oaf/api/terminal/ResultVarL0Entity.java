/*
 * Wraps the raw reply bytes of a file-download command.
 */
package com.dorvovan.oaf.api.terminal;

/**
 * 下载文件指令的应答数据
 */
public class ResultVarL0Entity {
    private byte[] var;

    public byte[] getVar() {
        return var;
    }
}
