/*
 * Holds a merchant onboarding draft as plain fields: how the device was identified, merchant type,
 * name and address, the account holder, the settlement card and branch, and the industry. Apart
 * from sn and pasmNo, every field has a plain getter and setter. Those two can only be written
 * through setSnOrPasmNo, which also records regType. toString prints every field, including
 * identity and card numbers.
 */
package com.albeza.albeza_shop.model;

/**
 * 进件资料草稿, 由 SPUtils 保存
 */
public class IntoInfo {

    /**
     * -1 means neither identification method has been chosen yet.
     */
    private int regType = -1;       //0 机具序列号, 1 激活码(pasmNo)
    private String sn;
    private String pasmNo;
    private String agentNo;
    private String parentNode;
    private String bpId;
    private String merchantType;    //商户类型(bp_type)
    private String cardAccountNo;    //识别出的银行卡号
    private String merchantName;
    private String address;    //详细地址
    private String area;    //省-市-区
    /**
     * Holds the account holder name and ID number, which also appear in toString output.
     */
    private String account_name;
    private String id_card_no;
    private String accoun_no;    //结算卡号
    private String bank_name;
    private String zh_address;    //支行地址
    private String zh_name;    //支行名称
    private String business_type;    //MCC
    private String industryType;    //行业
    private String cnaps_no;    //联行号
    private String industryStr;    //行业名称
    private String zh_city;    //支行所在城市

    /**
     * @param type  0 机具序列号, 1 激活码
     * @param value 序列号或激活码
     */
    public void setSnOrPasmNo(int type, String value) {
        // regType takes any value given; for example, type 2 sets regType to 2 but writes neither
        // sn nor pasmNo.
        regType = type;
        // The other field is not cleared: calling with 0 and then with 1 leaves both sn and pasmNo
        // set while regType is 1.
        if (type == 0) {
            sn = value;
        } else if (type == 1) {
            pasmNo = value;
        }
    }

    /**
     * Tells which of getSn or getPasmNo is current, because both may hold values.
     */
    public int getRegType() {
        return regType;
    }

    public String getSn() {
        return sn;
    }

    public String getPasmNo() {
        return pasmNo;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public String getBpId() {
        return bpId;
    }

    public void setBpId(String bpId) {
        this.bpId = bpId;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getCardAccountNo() {
        return cardAccountNo;
    }

    public void setCardAccountNo(String cardAccountNo) {
        this.cardAccountNo = cardAccountNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }

    public String getAccoun_no() {
        return accoun_no;
    }

    public void setAccoun_no(String accoun_no) {
        this.accoun_no = accoun_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getZh_address() {
        return zh_address;
    }

    public void setZh_address(String zh_address) {
        this.zh_address = zh_address;
    }

    public String getZh_name() {
        return zh_name;
    }

    public void setZh_name(String zh_name) {
        this.zh_name = zh_name;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public String getIndustryType() {
        return industryType;
    }

    public void setIndustryType(String industryType) {
        this.industryType = industryType;
    }

    public String getCnaps_no() {
        return cnaps_no;
    }

    public void setCnaps_no(String cnaps_no) {
        this.cnaps_no = cnaps_no;
    }

    public String getIndustryStr() {
        return industryStr;
    }

    public void setIndustryStr(String industryStr) {
        this.industryStr = industryStr;
    }

    public String getZh_city() {
        return zh_city;
    }

    public void setZh_city(String zh_city) {
        this.zh_city = zh_city;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and values are printed without escaping.
        return "IntoInfo{regType=" + regType
                + ", sn='" + sn + "', pasmNo='" + pasmNo + "', agentNo='" + agentNo + "'"
                + ", parentNode='" + parentNode + "'"
                + ", bpId='" + bpId + "'"
                + ", merchantType='" + merchantType + "'"
                + ", cardAccountNo='" + cardAccountNo + "'"
                + ", merchantName='" + merchantName + "'"
                + ", address='" + address + "'"
                + ", area='" + area + "'"
                + ", account_name='" + account_name + "'"
                + ", id_card_no='" + id_card_no + "'"
                + ", accoun_no='" + accoun_no + "'"
                + ", bank_name='" + bank_name + "'"
                + ", zh_address='" + zh_address + "'"
                + ", zh_name='" + zh_name + "'"
                + ", business_type='" + business_type + "'"
                + ", industryType='" + industryType + "'"
                + ", cnaps_no='" + cnaps_no + "'"
                + ", industryStr='" + industryStr + "'"
                + ", zh_city='" + zh_city + "'" + "}";
    }
}
