/*
 * Keeps the logged-in user's profile as one process-wide instance backed by SharedPreferences. The
 * first read loads it from a Gson JSON string, and later reads reuse the cached object.
 * saveUserInfo makes the given object the cached one and writes it back; setters change only
 * memory until it runs. removeUserInfo deletes the stored JSON and swaps in an empty object. All
 * three static paths set mUserData under the UserData.class lock, and getUserDataInSP never
 * returns null.
 */
package com.albeza.albeza_shop.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.albeza.albeza_shop.app.MyApplication;
import com.google.gson.Gson;

/**
 * 登录用户信息, 登录后保存在 SharedPreferences 中
 * getInstance() 和 getUserDataInSP() 返回同一个对象, 进程重启后从 SharedPreferences 读回
 */
public class UserData {

    /**
     * File name and key of the single preference entry. Changing either makes an existing install
     * lose its saved login, because the old entry is no longer read.
     */
    private static final String SP_NAME = "user_data";
    private static final String KEY_USER = "user_info";

    /**
     * Cached instance shared by every caller. It is null only before the first read and is
     * assigned only under the UserData.class lock.
     */
    private static UserData mUserData;

    private String userId;
    private String userName;
    private String merchantName;
    private String phone;    //登录手机号
    private String merStatus;    //"4" 审核通过
    private String pwd;    //RSA加密后的登录密码
    private String decPwd;    //明文登录密码
    private String merchantNo;
    private String manage;    //"2" 店员
    private String bp_type;
    private boolean pay_pwd;    //已设置支付密码
    private String showSuperPush;
    private String recommendedSource;
    private String superPushMsg;
    private String showMyCard;
    private String superPushBpId;
    private String agentNo;
    private String parentNode;
    private String cmAgentNo;
    private String agentControl;
    private String newFlag;
    private String perAgent;
    private String hpId;
    private String userCode;
    private String ally;
    private String showSuperRebate;    //"1" 可签到

    /**
     * Returns the same object as getUserDataInSP, so a field set through one is visible through
     * the other.
     */
    public static UserData getInstance() {
        return getUserDataInSP();
    }

    /**
     * 当前用户信息, 内存中没有时从 SharedPreferences 读取, 都没有时为空信息
     */
    public static synchronized UserData getUserDataInSP() {
        // Loads lazily. With no saved JSON, or JSON that Gson turns into null, an empty UserData
        // with all fields null or false is cached instead. The cached object then stays until
        // removeUserInfo or saveUserInfo replaces it.
        if (mUserData == null) {
            String json = getSP().getString(KEY_USER, null);
            if (json != null) {
                mUserData = new Gson().fromJson(json, UserData.class);
            }
            if (mUserData == null) {
                mUserData = new UserData();
            }
        }
        return mUserData;
    }

    /**
     * 清除用户信息(登录前、退出登录时)
     */
    public static synchronized void removeUserInfo() {
        // commit writes synchronously on the calling thread, so the entry is gone before the empty
        // object replaces the cache, and a later read cannot reload the old user.
        getSP().edit().remove(KEY_USER).commit();
        mUserData = new UserData();
    }

    /**
     * The object this is called on becomes the shared instance, so a fresh UserData built at login
     * replaces the old one for every later getInstance call.
     */
    public void saveUserInfo() {
        synchronized (UserData.class) {
            mUserData = this;
            // Gson serializes every instance field, pwd and decPwd included, and commit blocks
            // until the write finishes. Fields changed after this call are not stored until it is
            // called again.
            getSP().edit().putString(KEY_USER, new Gson().toJson(this)).commit();
        }
    }

    /**
     * Reads through the application object from MyApplication, so MyApplication.getInstance must
     * return the running application before the first read.
     */
    private static SharedPreferences getSP() {
        return MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters only change this object; the value survives a process restart only after
     * saveUserInfo is called.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMerStatus() {
        return merStatus;
    }

    public void setMerStatus(String merStatus) {
        this.merStatus = merStatus;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDecPwd() {
        return decPwd;
    }

    public void setDecPwd(String decPwd) {
        this.decPwd = decPwd;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getManage() {
        return manage;
    }

    public void setManage(String manage) {
        this.manage = manage;
    }

    public String getBp_type() {
        return bp_type;
    }

    public void setBp_type(String bp_type) {
        this.bp_type = bp_type;
    }

    /**
     * pay_pwd is the only primitive field, so a fresh or empty UserData reports false rather than
     * null.
     */
    public boolean isPay_pwd() {
        return pay_pwd;
    }

    public void setPay_pwd(boolean pay_pwd) {
        this.pay_pwd = pay_pwd;
    }

    public String getShowSuperPush() {
        return showSuperPush;
    }

    public void setShowSuperPush(String showSuperPush) {
        this.showSuperPush = showSuperPush;
    }

    public String getRecommendedSource() {
        return recommendedSource;
    }

    public void setRecommendedSource(String recommendedSource) {
        this.recommendedSource = recommendedSource;
    }

    public String getSuperPushMsg() {
        return superPushMsg;
    }

    public void setSuperPushMsg(String superPushMsg) {
        this.superPushMsg = superPushMsg;
    }

    public String getShowMyCard() {
        return showMyCard;
    }

    public void setShowMyCard(String showMyCard) {
        this.showMyCard = showMyCard;
    }

    public String getSuperPushBpId() {
        return superPushBpId;
    }

    public void setSuperPushBpId(String superPushBpId) {
        this.superPushBpId = superPushBpId;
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

    public String getCmAgentNo() {
        return cmAgentNo;
    }

    public void setCmAgentNo(String cmAgentNo) {
        this.cmAgentNo = cmAgentNo;
    }

    public String getAgentControl() {
        return agentControl;
    }

    public void setAgentControl(String agentControl) {
        this.agentControl = agentControl;
    }

    public String getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }

    public String getPerAgent() {
        return perAgent;
    }

    public void setPerAgent(String perAgent) {
        this.perAgent = perAgent;
    }

    public String getHpId() {
        return hpId;
    }

    public void setHpId(String hpId) {
        this.hpId = hpId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAlly() {
        return ally;
    }

    public void setAlly(String ally) {
        this.ally = ally;
    }

    public String getShowSuperRebate() {
        return showSuperRebate;
    }

    public void setShowSuperRebate(String showSuperRebate) {
        this.showSuperRebate = showSuperRebate;
    }
}
