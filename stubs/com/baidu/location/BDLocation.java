package com.baidu.location;

// Stand-in for the Baidu location SDK's location result (only the province is known here).

public class BDLocation {

    private String province;

    public BDLocation() {
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
