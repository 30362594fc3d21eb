/*
 * A print line whose content is an already prepared signature cache buffer, placed starting on
 * page 0 to 4.
 */
package com.landicorp.mpos.readerBase.basicCommand;

/**
 * MPOS 打印电子签名缓存基本命令
 */
public class MPosPrintElecSignCache extends MPosPrintLine {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 初始化
     *
     * @param alignPos  对齐位置
     * @param startPage 起始页码（0-4）
     * @param content   缓存内容
     */
    public MPosPrintElecSignCache(AlignPosition alignPos, byte startPage, byte[] content) {
        // Pages outside 0 to 4 are rejected before any field is set.
        if (startPage < 0 || startPage > 4) {
            throw new IllegalArgumentException("Wrong Page, Page Scope : 0 ~ 4");
        }

        this.type = DataType.ELEC_SIGN_CACHE;
        this.alignPos = alignPos;
        // The font is fixed to NORMAL and dotType stays null, so toByteArray() writes 0x00 for it;
        // content keeps the array passed in.
        this.font = Font.NORMAL;
        this.page = startPage;
        this.content = content;
    }
}
