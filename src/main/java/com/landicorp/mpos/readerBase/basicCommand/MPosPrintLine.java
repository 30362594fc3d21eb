/*
 * Base class for one printable item and its byte encoding. Subclasses fill the protected fields in
 * their constructors, and PrintSlip joins the toByteArray() results of its items. The nested enums
 * map each data type, alignment, font and dot size to the single byte that gets written.
 */
package com.landicorp.mpos.readerBase.basicCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * MPOS 打印基本命令基类
 */
public class MPosPrintLine implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;

    protected byte page; // Page Scope : 0 ~ 4
    protected DataType type; // DataType :
    // ELEC_SIGN_CACHE,TEXT,QRCODE
    protected AlignPosition alignPos; // AlignPosition :
    // MID,LEFT,RIGHT
    protected Font font; // Font : NORMAL,ZOME2X2,ZOME3X3
    protected byte[] content; // 已编码后的文本、条码或签名缓存内容
    protected DotType dotType; // DotType : 0(默认16*16点阵),PRINTDOT_16X16,PRINTDOT_24X24,
    /**
     * Only subclasses can construct this class, and they must set type, alignPos, font and
     * content, because toByteArray() dereferences all four.
     */
    protected MPosPrintLine() {
    }

    /**
     * 转换成byte数组
     */
    public byte[] toByteArray() {

        // The output is 1B 06, page, type, align, font, 05, the dot byte, two length bytes, and
        // then the content.
        ByteArrayOutputStream printDataOps = new ByteArrayOutputStream();

        printDataOps.write(0x1B);
        printDataOps.write(0x06);
        printDataOps.write(this.page);
        printDataOps.write(this.type.toByte());
        printDataOps.write(this.alignPos.toByte());
        printDataOps.write(this.font.toByte());

        printDataOps.write(0x05);
        // A null dotType is written as 0x00 instead of failing.
        if (dotType != null) {
            printDataOps.write(dotType.toByte());
        } else {
            printDataOps.write(0x00);
        }
        // The length is written high byte first; for example, 300 bytes of content give 0x01 then
        // 0x2C.
        printDataOps.write((byte) (this.content.length / 256));
        printDataOps.write((byte) (this.content.length % 256));

        // The try is needed only because OutputStream.write(byte[]) declares IOException.
        try {
            printDataOps.write(this.content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return printDataOps.toByteArray();
    }

    public enum DotType {
        PRINTDOT_16X16((byte) 0x11),
        PRINTDOT_24X16((byte) 0x21),
        PRINTDOT_24X24((byte) 0x22),
        PRINTDOT_32X24((byte) 0x32),
        ;

        private byte value;

        DotType(byte value) {
            this.value = value;
        }

        public byte toByte() {
            return this.value;
        }
    }

    public enum DataType {
        TEXT((byte) 0x00),
        QRCODE((byte) 0x01),
        ELEC_SIGN_CACHE((byte) 0x02),
        ;

        private byte value;

        DataType(byte value) {
            this.value = value;
        }

        public byte toByte() {
            return this.value;
        }
    }

    public enum AlignPosition {
        MID((byte) 0),
        LEFT((byte) 1),
        RIGHT((byte) 2);

        private byte value;

        AlignPosition(byte value) {
            this.value = value;
        }

        public byte toByte() {
            return this.value;
        }
    }


    public enum Font {
        NORMAL((byte) 0x00),
        // 该字体样式为：2*2
        ZOME2X2((byte) 0x01),
        // 该字体样式为：3*3
        ZOME3X3((byte) 0x02),
        // 该字体样式为：1*1
        ZOME1X1((byte) 0x11),
        // 该字体样式为：1*2
        ZOME1X2((byte) 0x12),
        // 该字体样式为：1*3
        ZOME1X3((byte) 0x13),
        // 该字体样式为：2*1
        ZOME2X1((byte) 0x21),
        // 该字体样式为：2*3
        ZOME2X3((byte) 0x23),
        // 该字体样式为：3*1
        ZOME3X1((byte) 0x31),
        // 该字体样式为：3*2
        ZOME3X2((byte) 0x32);

        private byte value;

        Font(byte value) {
            this.value = value;
        }

        public byte toByte() {
            return this.value;
        }

        /**
         * Changes the byte of the shared enum constant for every later user in the same process,
         * not only for this line.
         */
        public void setByte(byte value){
            this.value = value;
        }
    }

}
