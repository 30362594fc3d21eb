/*
 * Converts TLV records between hex strings, lists of string triples, maps and raw bytes, and gives
 * a label for known tag values. decodingTLV(String) splits hex text into {tag, length field,
 * value} triples. decodingTLV(List) reduces those triples to a tag-to-value map, and
 * encodingTLV(List) joins them back as stored. encodingTLV(Map) rebuilds records from a map by
 * computing each length field, while parseTlv reads a simpler raw-byte form with one-byte tags and
 * lengths. All methods are static and keep no state between calls.
 */
package com.torbezo.blxswipersdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TLVUtil {
    private static final String TAG = "TLVUtil";

    /**
     * Parses wTag as hex and switches on the integer value, so each case is the decimal form of a
     * tag: "9F02" gives 40706 and "5A" gives 90. Unknown tags give "Undefined", and text that is
     * not hex throws NumberFormatException.
     */
    public static String GetTagDesc(String wTag) {
        String strDesc;
        switch (Integer.valueOf(wTag, 16).intValue()) {
            case 87:
                strDesc = "二磁道等效数据";
                break;
            case 90:
                strDesc = "PAN";
                break;
            case 130:
                strDesc = "应用交互特征（AIP）";
                break;
            case 132:
                strDesc = "专用文件名称";
                break;
            case 138:
                strDesc = "授权响应码";
                break;
            case 149:
                strDesc = "终端验证结果TVR";
                break;
            case 153:
                strDesc = "联机PIN密文";
                break;
            case 154:
                strDesc = "交易日期";
                break;
            case 155:
                strDesc = "交易状态信息";
                break;
            case 156:
                strDesc = "交易类型";
                break;
            case 24356:
                strDesc = "应用失效日期";
                break;
            case 24357:
                strDesc = "应用生效日期";
                break;
            case 24360:
                strDesc = "发卡行国家代码";
                break;
            case 24362:
                strDesc = "交易货币代码";
                break;
            case 24372:
                strDesc = "PAN序列号";
                break;
            case 24374:
                strDesc = "交易货币指数";
                break;
            case 40705:
                strDesc = "收单行标识";
                break;
            case 40706:
                strDesc = "授权金额";
                break;
            case 40707:
                strDesc = "其他金额";
                break;
            case 40711:
                strDesc = "AUC";
                break;
            case 40713:
                strDesc = "应用版本";
                break;
            case 40717:
                strDesc = "发卡行行为代码 - Default";
                break;
            case 40718:
                strDesc = "发卡行行为代码 - Denial ";
                break;
            case 40719:
                strDesc = "发卡行行为代码 - Online ";
                break;
            case 40720:
                strDesc = "发卡行应用数据";
                break;
            case 40725:
                strDesc = "商户分类代码";
                break;
            case 40726:
                strDesc = "商户序列号";
                break;
            case 40730:
                strDesc = "终端国家代码";
                break;
            case 40732:
                strDesc = "终端标识";
                break;
            case 40734:
                strDesc = "接口设备序列号";
                break;
            case 40737:
                strDesc = "交易时间";
                break;
            case 40742:
                strDesc = "应用密文（AC）";
                break;
            case 40743:
                strDesc = "密文信息类型（CID）";
                break;
            case 40755:
                strDesc = "终端性能";
                break;
            case 40756:
                strDesc = "持卡人验证方法（CVM）结果";
                break;
            case 40757:
                strDesc = "终端类型";
                break;
            case 40758:
                strDesc = "应用交易序号（ATC）";
                break;
            case 40759:
                strDesc = "随机数";
                break;
            case 40761:
                strDesc = "POS Entry Mode";
                break;
            case 40769:
                strDesc = "终端交易序列计数器";
                break;
            case 40782:
                strDesc = "商户名称";
                break;
            case 57137:
                strDesc = "脚本执行结果";
                break;
            default:
                strDesc = "Undefined";
                break;
        }
        return strDesc;
    }

    /**
     * Maps each triple's tag (index 0) to its value (index 2) and drops the length field. A
     * repeated tag keeps only its last value. Elements must be String[] or the cast fails.
     */
    public static Map decodingTLV(List list) {
        Map map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            String[] tlv = (String[]) list.get(i);
            map.put(tlv[0], tlv[2]);
        }
        return map;
    }

    /**
     * Parses hex text into triples and returns null for null or odd-length input. It stops early
     * and returns what it has when a tag byte is FF or a value runs past the end. Bad hex, or a
     * tag or length cut off at the end, throws RuntimeException wrapping the cause.
     */
    public static List decodingTLV(String str) {
        List tlvs = new ArrayList();
        if (str == null || str.length() % 2 != 0) {
            return null;
        }
        int i = 0;
        while (i < str.length()) {
            try {
                int pos = i + 2;
                String tag = str.substring(i, pos);
                // A first tag byte with all low 5 bits set continues into a second byte, so only
                // one- or two-byte tags are read. In "9F0206000000000100", 0x9F & 0x1F = 0x1F
                // makes the tag "9F02", length "06" covers "000000000100", and i moves to 18.
                if ((Integer.valueOf(tag, 16).intValue() & 31) == 31) {
                    if ((Integer.valueOf(tag, 16).intValue() & 255) == 255) {
                        return tlvs;
                    }
                    String fullTag = tag + str.substring(pos, pos + 2);
                    pos += 2;
                    tag = fullTag;
                }
                int valueStart = pos + 2;
                String lenStr = str.substring(pos, valueStart);
                int len = Integer.valueOf(lenStr, 16).intValue();
                // 0x80 itself (128) is read as a short length. A byte above it, such as "81"
                // followed by "C8", gives 200 bytes, and lenStr then holds only "C8".
                if (len > 128) {
                    // long form: low bits give the number of following length bytes
                    int lenStart = valueStart;
                    valueStart += (len - 128) * 2;
                    lenStr = str.substring(lenStart, valueStart);
                    len = Integer.valueOf(lenStr, 16).intValue();
                }
                int valueLength = len * 2;
                // The scan advances only when the whole value fits; a truncated value ends it with
                // the records found so far.
                if (valueStart + valueLength <= str.length()) {
                    String value = str.substring(valueStart, valueStart + valueLength);
                    tlvs.add(new String[]{tag, lenStr, value});
                    i = valueStart + valueLength;
                } else {
                    return tlvs;
                }
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }
        return tlvs;
    }

    /**
     * Writes each entry as tag, length and value, with the length computed as value.length()/2 in
     * uppercase hex, so a 12-char value gives "06". Lengths above 255 print more than two digits
     * and get no long-form prefix. Entry order follows the map's iteration order, which a HashMap
     * does not fix.
     */
    public static String encodingTLV(Map tlvMap) {
        String str = "";
        Iterator it = tlvMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String tag = (String) entry.getKey();
            String value = (String) entry.getValue();
            String len = String.format("%02X", value.length() / 2);
            str = str + tag + len + value;
        }
        return str;
    }

    /**
     * Concatenates tag, length field and value of each String[] triple exactly as stored; no
     * length is recomputed or checked.
     */
    public static String encodingTLV(List tlvList) {
        String str = "";
        for (int i = 0; i < tlvList.size(); i++) {
            String[] tlv = (String[]) tlvList.get(i);
            str = str + tlv[0] + tlv[1] + tlv[2];
        }
        return str;
    }

    /**
     * Plain concatenation; the caller must supply a length field that matches the value.
     */
    public static String encodingTLV(String Tag, String len, String Value) {
        return Tag + len + Value;
    }

    /**
     * Reads raw bytes as records with a one-byte tag and a one-byte length (0 to 255). Each record
     * is keyed by the tag as two lowercase hex digits and valued by LogUtils.hexString of its
     * value bytes: {0x5A, 0x02, 0x12, 0x34} gives key "5a" for bytes 12 34. Returns null for null
     * input or fewer than 2 bytes.
     */
    public static Map<String, String> parseTlv(byte[] data) {
        LogUtils.logFunc(TAG);
        if (data == null || data.length < 2) {
            return null;
        }
        Map<String, String> tlvs = new HashMap<>();
        int head = 0;
        // Each pass needs two bytes for tag and length, so a single trailing byte is ignored.
        while (head + 1 < data.length) {
            int tag = data[head] & 255;
            head++;
            int len = data[head] & 255;
            head++;
            // A length that runs past the end stops parsing and returns the records read so far;
            // repeated tags overwrite earlier ones.
            if (head + len > data.length) {
                return tlvs;
            }
            byte[] value = Arrays.copyOfRange(data, head, head + len);
            head += len;
            tlvs.put(String.format("%02x", Integer.valueOf(tag)), LogUtils.hexString(value));
        }
        return tlvs;
    }
}
