/*
 * Holds one line of text for the terminal screen and encodes it as 1B 02, the line number, the
 * alignment byte, one length byte, and the GBK bytes of the text.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * MPOS 终端屏幕显示基本命令
 */
public class MPosScreenLine implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;

    public int line; // Line Number
    public AlignPosition pos; // AlignPosition: LEFT, MID, RIGHT
    public String content; // 要显示的文本

    /**
     * 初始化
     *
     * @param line    要显示的行号
     * @param pos     对齐类型（MID, LEFT, RIGHT）
     * @param content 显示文本
     */
    public MPosScreenLine(int line, AlignPosition pos, String content) {
        this.line = line;
        this.pos = pos;
        this.content = content;
    }

    /**
     * 输出到Byte Buffer
     */
    public byte[] toBytesArray() {

        ByteArrayOutputStream lineOps = new ByteArrayOutputStream();
        lineOps.write(0x1B);
        lineOps.write(0x02);
        // write(int) keeps only the low 8 bits of line, so the line number must fit in one byte.
        lineOps.write(line);
        lineOps.write(pos.toByte());

        try {
            // A null content is replaced in the field itself, so the object holds "" afterwards.
            if (content == null)
                content = "";
            byte[] contentBytes = this.content.getBytes("gbk");

            // The length takes a single byte; GBK uses two bytes per Chinese character, so five
            // such characters give 10.
            lineOps.write((byte) contentBytes.length);
            lineOps.write(contentBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lineOps.toByteArray();
    }

    public enum AlignPosition {
        MID((byte) 0), LEFT((byte) 1), RIGHT((byte) 2);

        private byte value;

        AlignPosition(byte value) {
            this.value = value;
        }

        public byte toByte() {
            return this.value;
        }
    }

}
