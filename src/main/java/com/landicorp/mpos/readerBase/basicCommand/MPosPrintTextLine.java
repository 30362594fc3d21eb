package com.landicorp.mpos.readerBase.basicCommand;

import java.io.UnsupportedEncodingException;

/**
 * MPOS 打印文本命令
 */
public class MPosPrintTextLine extends MPosPrintLine {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 初始化 （采用默认点阵16*16）
     *
     * @param alignPos  对齐类型（MID, LEFT, RIGHT）
     * @param font      字体大小（NORMAL, ZOME2X2, ZOME3X3）
     * @param startPage 起始页码（0-4）
     * @param content   文本内容
     */
    public MPosPrintTextLine(AlignPosition alignPos, Font font, byte startPage, String content) {
        // The page must be 0 to 4, as in the other constructor.
        if (startPage < 0 || startPage > 4) {
            throw new IllegalArgumentException("Wrong Page, Page Scope : 0 ~ 4");
        }

        // Null content prints an empty line instead of failing.
        if (content == null)
            content = "";

        this.type = DataType.TEXT;
        this.alignPos = alignPos;
        this.font = font;
        this.page = startPage;

        try {
            // Encoded as GBK. The 1000 limit counts encoded bytes, so a Chinese character counts
            // as two.
            this.content = content.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The check runs after the fields are set, so the exception is the only sign of rejection.
        if (this.content.length > 1000) {
            throw new IllegalArgumentException("Content too long! Length Scope: 0 ~ 1000");
        }
    }

    /**
     * 初始化
     *
     * @param alignPos  对齐类型（MID, LEFT, RIGHT）
     * @param font      字体大小（NORMAL, ZOME2X2, ZOME3X3）
     * @param startPage 起始页码（0-4）
     * @param dotType   打印点阵大小类型（默认：16*16，PRINTDOT_16X16， PRINTDOT_24*24， ）
     * @param content   文本内容
     */
    public MPosPrintTextLine(AlignPosition alignPos, Font font, byte startPage, DotType dotType, String content) {
        if (startPage < 0 || startPage > 4) {
            throw new IllegalArgumentException("Wrong Page, Page Scope : 0 ~ 4");
        }

        if (content == null)
            content = "";

        this.type = DataType.TEXT;
        this.alignPos = alignPos;
        this.font = font;
        this.page = startPage;
        // The other constructor leaves dotType null, which makes toByteArray send 00.
        this.dotType = dotType;

        try {
            this.content = content.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (this.content.length > 1000) {
            throw new IllegalArgumentException("Content too long! Length Scope: 0 ~ 1000");
        }
    }

}
