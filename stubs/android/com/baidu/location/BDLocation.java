package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result (SDK not served by any registry). The stand-in
 * client makes one from the system's location and address; the getters are what the app's
 * listeners read.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private String addrStr;
    private String province;
    private String city;
    private String district;

    BDLocation(int locType, String addrStr, String province, String city, String district) {
        this.locType = locType;
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
