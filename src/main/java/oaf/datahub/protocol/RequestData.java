/*
 * Pairs a command header with its payload. The getters hand back the same arrays that were passed
 * to the constructor, not copies.
 */
package oaf.datahub.protocol;

/**
 * 发给设备的一条请求：指令头与内容，经 EventBus 交给数据中心发送
 */
public class RequestData {
    private final byte[] header;
    private final byte[] content;

    public RequestData(byte[] header, byte[] content) {
        this.header = header;
        this.content = content;
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getContent() {
        return content;
    }
}
