package com.zalvonia.amarrechargebot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;

import java.util.Objects;

/**
 * The automation device record of this phone on the server, with its connection request. It can
 * be written to a Parcel, and through DiffItem it supplies an id and a content hash.
 */
public class AutomationDeviceModel implements Parcelable, DiffItem {
    private int id;
    private String userId;
    private String userType;
    private String deviceId;
    private String deviceName;
    private String androidId;
    private String model;
    private String brand;
    private int versionCode;
    private String appVersion;
    private String ipAddress;
    private String country;
    private String city;
    private double latitude;
    private double longitude;
    private String requestTitle;
    private String requestMessage;
    private String requestStatus;
    private String serverType;
    private String serverStatus;
    private int isActive;
    private String createdAt;
    private String updatedAt;

    public AutomationDeviceModel(int id, String userId, String userType, String deviceId, String deviceName, String androidId, String model, String brand, int versionCode, String appVersion, String ipAddress, String country, String city, double latitude, double longitude, String requestTitle, String requestMessage, String requestStatus, String serverType, String serverStatus, int isActive, String createdAt, String updatedAt) {
        this.id = id;
        this.userId = userId;
        this.userType = userType;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.androidId = androidId;
        this.model = model;
        this.brand = brand;
        this.versionCode = versionCode;
        this.appVersion = appVersion;
        this.ipAddress = ipAddress;
        this.country = country;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.requestTitle = requestTitle;
        this.requestMessage = requestMessage;
        this.requestStatus = requestStatus;
        this.serverType = serverType;
        this.serverStatus = serverStatus;
        this.isActive = isActive;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AutomationDeviceModel(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        userType = in.readString();
        deviceId = in.readString();
        deviceName = in.readString();
        androidId = in.readString();
        model = in.readString();
        brand = in.readString();
        versionCode = in.readInt();
        appVersion = in.readString();
        ipAddress = in.readString();
        country = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        requestTitle = in.readString();
        requestMessage = in.readString();
        requestStatus = in.readString();
        serverType = in.readString();
        serverStatus = in.readString();
        isActive = in.readInt();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(userType);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(androidId);
        dest.writeString(model);
        dest.writeString(brand);
        dest.writeInt(versionCode);
        dest.writeString(appVersion);
        dest.writeString(ipAddress);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(requestTitle);
        dest.writeString(requestMessage);
        dest.writeString(requestStatus);
        dest.writeString(serverType);
        dest.writeString(serverStatus);
        dest.writeInt(isActive);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AutomationDeviceModel> CREATOR = new Creator<AutomationDeviceModel>() {
        @Override
        public AutomationDeviceModel createFromParcel(Parcel in) {
            return new AutomationDeviceModel(in);
        }

        @Override
        public AutomationDeviceModel[] newArray(int size) {
            return new AutomationDeviceModel[size];
        }
    };

    /**
     * The server's row id identifies the device.
     */
    @Override
    public String getDiffId() {
        return String.valueOf(id);
    }

    /**
     * Covers all fields, so a change to any of them, the request status included, gives a new
     * value.
     */
    @Override
    public String getDiffHash() {
        return String.valueOf(Objects.hash(
                id,
                userId,
                userType,
                deviceId,
                deviceName,
                androidId,
                model,
                brand,
                versionCode,
                appVersion,
                ipAddress,
                country,
                city,
                latitude,
                longitude,
                requestTitle,
                requestMessage,
                requestStatus,
                serverType,
                serverStatus,
                isActive,
                createdAt,
                updatedAt
        ));
    }
}
