package com.landicorp.mpos.readerBase.basicCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * BER-TLV helpers for building and parsing reader data. Parse errors are raised as
 * TLVParseException.
 */
public class TlvUtils {

    /**
     * Create the TLV LENGTH byte[] for the given data length
     *
     * @param length the lengt of data
     * @return the byte[] correspond to the length in TLV format
     */
    public static byte[] makeLength(int length) {
        byte[] rlt;
        // Lengths under 128 use the short form. Longer ones use a count byte with bit 8 set,
        // followed by big-endian length bytes, e.g. 200 -> 81 C8 and 300 -> 82 01 2C.
        if (length < 0x80) {//如果小于128，固定长度，只有1个字节。
            rlt = new byte[1];
            rlt[0] = (byte) length;
        } else {
            String lengthStr = Integer.toHexString(length);
            // Pad to an even digit count so the hex converts to whole bytes; 0x12C becomes "012C".
            if (lengthStr.length() % 2 != 0) {
                lengthStr = "0" + lengthStr;
            }

            byte[] lengthByte = ByteUtils.hexString2ByteArray(lengthStr);
            byte head = (byte) lengthByte.length;
            head |= 0x80;

            rlt = new byte[1 + lengthByte.length];
            rlt[0] = head;
            System.arraycopy(lengthByte, 0, rlt, 1, lengthByte.length);
        }
        return rlt;
    }

    /**
     * Parse inputStream and read a TLV LENGTH information.
     *
     * @param tlvStream The stream contains TLV information.
     * @return The length of data for the following TLV VALUE
     * @throws TLVParseException if any errors happened in parsing.
     */
    public static int readLength(ByteArrayInputStream tlvStream) throws TLVParseException {
        int rlt = 0;

        int tmpLength = tlvStream.read();
        if (-1 == tmpLength) {
            throw new TLVParseException("Error parsing LENGTH. Available bytes < 1 . Length=" + tlvStream.available());

        } else if (tmpLength <= 0x7F) {//小于128，固定长度，只有1个字节。
            return tmpLength;
        } else if (tmpLength == 0x80) {
            return tmpLength;
        } else {
            // Long form: the low seven bits give how many length octets follow, read big-endian,
            // e.g. 82 01 2C gives 300.
            int numberOfLengthOctets = tmpLength & 0x7F;
            int nextLengthOctet;
            tmpLength = 0;
            for (int i = 0; i < numberOfLengthOctets; i++) {
                nextLengthOctet = tlvStream.read();
                if (-1 == nextLengthOctet) {
                    throw new TLVParseException("Error parsing LENGTH. LENGTH is incomplete.");
                } else {
                    tmpLength = tmpLength << 8;
                    tmpLength = tmpLength | nextLengthOctet;
                }
            }
            rlt = tmpLength;
        }
        return rlt;
    }

    /**
     * Parse inputStream and read a TLV TAG information.
     *
     * @param tlvStream The stream contains TLV information.
     * @return The byte array of the TAG
     * @throws TLVParseException if any errors happened in parsing.
     */
    public static byte[] readTag(ByteArrayInputStream tlvStream) throws TLVParseException {
        byte[] rlt;
        ByteArrayOutputStream tagBAOS = new ByteArrayOutputStream();

        if (tlvStream.available() < 1) {
            throw new TLVParseException("");
        }
        byte tagFirstOctet = (byte) tlvStream.read();
        tagBAOS.write(tagFirstOctet);
        final int MASK = 0x1F;
        // Multi-byte tags continue while bit 8 of each following octet is set, e.g. 9F 02 is two
        // bytes and DF 81 01 is three.
        if ((tagFirstOctet & MASK) == MASK) {//判断标签类型，如果最后5位全是1，就表示以下还有多个字节表示的标签
            int tlvIdNextInt;
            byte tlvIdNextOctet;
            do {
                tlvIdNextInt = tlvStream.read();
                tlvIdNextOctet = (byte) tlvIdNextInt;
                if (-1 == tlvIdNextInt) {
                    throw new TLVParseException("Error parsing TAG. TAG is incomplete.");
                }
                tagBAOS.write(tlvIdNextOctet);
                //while the 8th bit is set, another tag octet follows
            } while (ByteUtils.isBitSet(tlvIdNextOctet, 8));
        }
        rlt = tagBAOS.toByteArray();
        return rlt;
    }

    /**
     * Parse inputStream and read the following TLV information.
     *
     * @param tlvStream The stream contains TLV information.
     * @return The next TLV object read from the stream
     * @throws TLVParseException if any errors happened in parsing.
     */
    public static BERTLV getNextTLV(ByteArrayInputStream tlvStream) throws TLVParseException {
        // At least a tag byte and a length byte are needed. The exception thrown here is also how
        // parseTLV detects the end of the data.
        if (tlvStream.available() < 2) {//检查是否有TL两个字节以上
            throw new TLVParseException("");
        }

        byte[] tagBytes = readTag(tlvStream);
        // ByteArrayInputStream ignores the mark read limit, so reset still works after reading the
        // length. The length bytes are then re-read to keep their raw encoding in the BERTLV.
        tlvStream.mark(0);//记录长度开始的位置
        int posBefore = tlvStream.available();
        int length = readLength(tlvStream);//获得长度的空间
        int posAfter = tlvStream.available();
        tlvStream.reset();

        byte[] lengthBytes = new byte[posBefore - posAfter];
        tlvStream.read(lengthBytes, 0, lengthBytes.length);

        // A value longer than the remaining bytes is rejected rather than read short.
        if (length < 0 || length > tlvStream.available()) {
            throw new TLVParseException("Error parsing VALUE. Length=" + length + ", available bytes=" + tlvStream.available());
        }

        byte[] valueBytes = new byte[length];
        tlvStream.read(valueBytes, 0, length);

        BERTLV tlv = new BERTLV(tagBytes, length, lengthBytes, valueBytes);

        return tlv;
    }

    /**
     * Parse the TLV data buffer into a hashTable.
     * 举例：FF 81 02 04 |DF 01 01 |00 <br>
     * 输入：最前面是tag,紧跟着len，然后是value <br>
     * 返回：key:tag转成的大写十六进制字符串，value:对应的TLV对象。<br>
     *
     * @param tlvHex TLV data buffer
     * @return the hashTable
     */
    public static Hashtable<String, BERTLV> parseTLV(byte[] tlvHex) {
        // Keys are upper-case hex tag strings. A repeated tag replaces the earlier one, and nested
        // values are stored whole, not split into their own tags. Null input gives an empty table.
        Hashtable<String, BERTLV> tlvHashTable = new Hashtable<>();

        if (null == tlvHex)//排除空
            return tlvHashTable;

        ByteArrayInputStream tlvStream = new ByteArrayInputStream(tlvHex);

        // Any parse error ends the loop silently and returns the tags read so far, so truncated
        // data yields a partial table.
        while (true) {
            try {//解析到数据末尾或出错时结束
                BERTLV TLV = getNextTLV(tlvStream);
                String key = ByteUtils.byteArray2HexString(TLV.getTagBytes()).toUpperCase();
                tlvHashTable.put(key, TLV);
            } catch (TLVParseException e) {
                break;
            }
        }
        return tlvHashTable;
    }

    /**
     * 将BErtlv的List对象 封装成终端可识别的Hex包
     */
    public static byte[] makeTlvHex(List<BERTLV> tlvArray) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Output follows list order. A failed write is only logged, and that element is left out.
        for (BERTLV tlvObj : tlvArray) {
            try {
                stream.write(tlvObj.toBERTLVByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stream.toByteArray();
    }

    public static byte[] makeTlvHex(Hashtable<String, BERTLV> tlvsTable) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Hashtable enumeration order is unspecified, so the order of tags in the output is not
        // fixed.
        Enumeration<BERTLV> e = tlvsTable.elements();
        while (e.hasMoreElements()) {
            try {
                stream.write(e.nextElement().toBERTLVByteArray());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return stream.toByteArray();
    }

    public static class TLVParseException extends Exception {
        private static final long serialVersionUID = -5338216933203693041L;

        public TLVParseException(String message) {
            super(message);
        }

        public TLVParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public TLVParseException(Throwable cause) {
            super(cause);
        }
    }
}
