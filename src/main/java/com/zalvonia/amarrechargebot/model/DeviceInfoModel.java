package com.zalvonia.amarrechargebot.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What DeviceInfoCollector gathers about this phone. toJson gives the deviceInfo object posted when
 * the phone asks a server to connect. Location and address stay at 0 and "" when unknown.
 */
public class DeviceInfoModel {
    private String manufacturer = "";
    private String model = "";
    private String brand = "";
    private String device = "";
    private String osVersion = "";
    private int sdkVersion;
    private String appVersionName = "";
    private long appVersionCode;
    private String packageName = "";
    private String networkType = "";
    private String ipv4 = "";
    private String ipv6 = "";
    private String deviceId = "";
    private String androidId = "";
    private double latitude;
    private double longitude;
    private String city = "";
    private String country = "";

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", manufacturer);
            json.put("model", model);
            json.put("brand", brand);
            json.put("device", device);
            json.put("os_version", osVersion);
            json.put("sdk_version", sdkVersion);
            json.put("app_version_name", appVersionName);
            json.put("app_version_code", appVersionCode);
            json.put("package_name", packageName);
            json.put("network_type", networkType);
            json.put("ipv4", ipv4);
            json.put("ipv6", ipv6);
            json.put("device_id", deviceId);
            json.put("android_id", androidId);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("city", city);
            json.put("country", country);
        } catch (JSONException e) {
            // Only a NaN or infinite coordinate can fail here; the keys put before it are kept.
            e.printStackTrace();
        }
        return json;
    }
}
