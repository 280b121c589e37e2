package com.baidu.location;

// Stand-in for the Baidu location SDK's request options. The stand-in does no positioning, so
// the options have no effect.

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disableCache) {
    }
}
