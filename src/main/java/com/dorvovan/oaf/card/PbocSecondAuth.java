/*
 * Holds the host reply data for the second card-authorisation step and encodes it with getTLVData.
 * The output is tag 8a with the response code, tag 89 with the authorisation code only when one is
 * set, then tag 91 with the authentication data. authenticate is stored already trimmed:
 * setAuthenticate and the default constructor drop its first four characters, while the
 * five-argument constructor stores it as given.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

public class PbocSecondAuth {

    /**
     * These defaults give response code "3030" and an empty authorisation code, so getTLVData
     * emits only tags 8a and 91.
     */
    public PbocSecondAuth() {
        authorizationResponse = "3030";
        authorizationCode = "";
        script1 = "";
        script2 = "";
        // This default gets the same 4-character cut that setAuthenticate applies.
        authenticate = "0012910AB8FFD0E6C054917E3030".substring(4);
    }

    /**
     * Stores every argument as given: authenticate must already lack the four leading characters
     * that setAuthenticate would remove, and a null authorizationCode would make getTLVData throw
     * at its equals check.
     */
    public PbocSecondAuth(String authorizationResponse, String authorizationCode, String script1, String script2, String authenticate) {
        this.authorizationResponse = authorizationResponse;
        this.authorizationCode = authorizationCode;
        this.script1 = script1;
        this.script2 = script2;
        this.authenticate = authenticate;
    }

    /**
     * 交易结果
     */
    private String authorizationResponse;
    /**
     * 授权码
     */
    private String authorizationCode;
    private String script1;
    private String script2;
    /**
     * 联机鉴权
     */
    private String authenticate;

    private final String authorizationResponseTag = "8a";
    private final String authorizationCodeTag = "89";
    private final String scriptTag1 = "71";
    private final String scriptTag2 = "72";
    private final String authenticateTag = "91";


    public String getAuthorizationResponse() {
        return authorizationResponse;
    }

    public void setAuthorizationResponse(String authorizationResponse) {
        this.authorizationResponse = authorizationResponse;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getAuthenticate() {
        return authenticate;
    }

    /**
     * 去掉前4个字符后保存
     */
    public void setAuthenticate(String authenticate) {
        // A string shorter than four characters makes substring throw.
        this.authenticate = authenticate.substring(4);
    }

    /**
     * 根据tag，组成tlv
     *
     * @return byte[] 组成好的tlv
     */
    public byte[] getTLVData() {
        // Appends tag bytes, one length byte and value bytes into a 1024-byte scratch buffer,
        // advancing tlvLen, then returns a copy of just the tlvLen bytes written.
        int tlvLen = 0;
        byte[] tlv = new byte[1024];
        byte[] authorizationResponseTag0 = ByteUtils.hexString2ByteArray(authorizationResponseTag);
        byte[] authorizationResponse0 = ByteUtils.hexString2ByteArray(authorizationResponse);

        System.arraycopy(authorizationResponseTag0, 0, tlv, tlvLen, authorizationResponseTag0.length);
        tlvLen += authorizationResponseTag0.length;
        // With the default "3030" and two hex digits per byte, this part writes 8a 02 30 30.
        tlv[tlvLen++] = (byte) authorizationResponse0.length;
        System.arraycopy(authorizationResponse0, 0, tlv, tlvLen, authorizationResponse0.length);
        tlvLen += authorizationResponse0.length;
        //authorizationCode不为空时，组装的时候才有tag
        if (!authorizationCode.equals("")) {
            byte[] authorizationCodeTag0 = ByteUtils.hexString2ByteArray(authorizationCodeTag);
            byte[] authorizationCode0 = ByteUtils.hexString2ByteArray(authorizationCode);

            System.arraycopy(authorizationCodeTag0, 0, tlv, tlvLen, authorizationCodeTag0.length);
            tlvLen += authorizationCodeTag0.length;
            tlv[tlvLen++] = (byte) authorizationCode0.length;
            System.arraycopy(authorizationCode0, 0, tlv, tlvLen, authorizationCode0.length);
            tlvLen += authorizationCode0.length;
        }

        byte[] authenticateTag0 = ByteUtils.hexString2ByteArray(authenticateTag);
        // authenticate is hex text converted here; its byte count becomes the single length byte
        // after tag 91.
        byte[] authenticate0 = ByteUtils.hexString2ByteArray(authenticate);
        System.arraycopy(authenticateTag0, 0, tlv, tlvLen, authenticateTag0.length);
        tlvLen += authenticateTag0.length;
        tlv[tlvLen++] = (byte) authenticate0.length;
        System.arraycopy(authenticate0, 0, tlv, tlvLen, authenticate0.length);
        tlvLen += authenticate0.length;

        byte[] returntlv = new byte[tlvLen];
        System.arraycopy(tlv, 0, returntlv, 0, tlvLen);

        return returntlv;
    }

    public String getScript1() {
        return script1;
    }

    public void setScript1(String script1) {
        this.script1 = script1;
    }

    public String getScript2() {
        return script2;
    }

    public void setScript2(String script2) {
        this.script2 = script2;
    }

}
