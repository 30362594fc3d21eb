/*
 * One row in a payment list grouped by date. The caller fills it through setters rather than by
 * parsing, and the flag chooses whether the row is a date header or a record. All fields except
 * flag are strings, so times and amounts need parsing before use.
 */
package com.albeza.albeza_shop.model;

/**
 * 收款记录列表条目(按日期分组, 手工填入)
 */
public class RecordInfo {

    /**
     * Its int default is 0, which is neither 1 nor 2, so setFlag must run before the row is used.
     */
    private int flag;    //1 日期标题行, 2 记录行
    private String id;
    private String order_no;
    private String trans_date;
    /**
     * t0Money and t1Money are text totals; this class does no summing.
     */
    private String t0Money;
    private String t1Money;
    /**
     * A string of milliseconds, so convert it with Long.parseLong before building a date.
     */
    private String trans_time;    //毫秒数
    /**
     * Amount as text, so parse it before arithmetic.
     */
    private String trans_amount;
    private String pay_method;    //1 刷卡, 2 支付宝, 3 微信, 4 快捷, 5 银联二维码
    private String pay_method_n;
    private String settlement_method;    //0 T0, 1 T1
    /**
     * Only a setter exists for settle_status; readers use settle_status_n through its getter.
     */
    private String settle_status;
    private String settle_status_n;
    private String remark;
    private String nonce_str;

    public int getFlag() {
        return flag;
    }

    /**
     * Any int is accepted here, with no check that it is 1 or 2.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public void setTrans_date(String trans_date) {
        this.trans_date = trans_date;
    }

    public String getT0Money() {
        return t0Money;
    }

    public void setT0Money(String t0Money) {
        this.t0Money = t0Money;
    }

    public String getT1Money() {
        return t1Money;
    }

    public void setT1Money(String t1Money) {
        this.t1Money = t1Money;
    }

    public String getTrans_time() {
        return trans_time;
    }

    /**
     * Expects millisecond text, because getTrans_time returns the string unchanged.
     */
    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }

    public String getTrans_amount() {
        return trans_amount;
    }

    public void setTrans_amount(String trans_amount) {
        this.trans_amount = trans_amount;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getPay_method_n() {
        return pay_method_n;
    }

    public void setPay_method_n(String pay_method_n) {
        this.pay_method_n = pay_method_n;
    }

    public String getSettlement_method() {
        return settlement_method;
    }

    public void setSettlement_method(String settlement_method) {
        this.settlement_method = settlement_method;
    }

    public void setSettle_status(String settle_status) {
        this.settle_status = settle_status;
    }

    public String getSettle_status_n() {
        return settle_status_n;
    }

    public void setSettle_status_n(String settle_status_n) {
        this.settle_status_n = settle_status_n;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }
}
