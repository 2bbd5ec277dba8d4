/*
 * Holds one server-owner record with ten text fields and three int flags, so it can be passed
 * between Android components as a Parcel and compared by a diffing layer. A Parcel carries no
 * field names, so the Parcel constructor and writeToParcel must handle the fields in the same
 * order: ten strings, then three ints. getDiffId gives userId as the record's identity.
 * getDiffHash folds every field into one value, so two copies with the same id can be checked for
 * content changes. The setters change fields in place, so a hash taken before a setter call no
 * longer matches the record.
 */
package com.zalvonia.amarrechargebot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;

import java.util.Objects;

public class AutomationServerOwnerModel implements Parcelable, DiffItem {
    private String userId;
    private String userName;
    private String userType;
    private String businessName;
    private String domainName;
    private String serverStatus;
    private String serverType;
    private String businessLogo;
    private String deviceId;
    private String deviceName;
    /**
     * The three int fields are stored, parceled and hashed as raw numbers; the class gives them no
     * meaning and checks no range.
     */
    private int status;
    private int automationService;
    private int deviceStatus;

    /**
     * Stores each argument exactly as given, with no null or range checks. Nulls are carried
     * through parceling and hashing unchanged. Most parameters are Strings, so swapping two of
     * them still compiles; callers must keep this order.
     */
    public AutomationServerOwnerModel(String userId, String userName, String userType, String businessName, String domainName, String serverStatus, String serverType, String businessLogo, String deviceId, String deviceName, int status, int automationService, int deviceStatus) {
        this.userId = userId;
        this.userName = userName;
        this.userType = userType;
        this.businessName = businessName;
        this.domainName = domainName;
        this.serverStatus = serverStatus;
        this.serverType = serverType;
        this.businessLogo = businessLogo;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.status = status;
        this.automationService = automationService;
        this.deviceStatus = deviceStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public void setBusinessLogo(String businessLogo) {
        this.businessLogo = businessLogo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAutomationService() {
        return automationService;
    }

    public void setAutomationService(int automationService) {
        this.automationService = automationService;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Rebuilds a record by reading values in exactly the order writeToParcel wrote them. A new
     * field needs its read and its write at the same position in both methods, or every later
     * value lands in the wrong field.
     */
    protected AutomationServerOwnerModel(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userType = in.readString();
        businessName = in.readString();
        domainName = in.readString();
        serverStatus = in.readString();
        serverType = in.readString();
        businessLogo = in.readString();
        deviceId = in.readString();
        deviceName = in.readString();
        status = in.readInt();
        automationService = in.readInt();
        deviceStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so empty optional
        // fields survive the round trip.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userType);
        dest.writeString(businessName);
        dest.writeString(domainName);
        dest.writeString(serverStatus);
        dest.writeString(serverType);
        dest.writeString(businessLogo);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(status);
        dest.writeInt(automationService);
        dest.writeInt(deviceStatus);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this by its exact name when unparceling, so it must stay public, static, final
     * and named CREATOR.
     */
    public static final Creator<AutomationServerOwnerModel> CREATOR = new Creator<AutomationServerOwnerModel>() {
        @Override
        public AutomationServerOwnerModel createFromParcel(Parcel in) {
            return new AutomationServerOwnerModel(in);
        }

        @Override
        public AutomationServerOwnerModel[] newArray(int size) {
            return new AutomationServerOwnerModel[size];
        }
    };

    @Override
    public String getDiffId() {
        // Two records with the same userId count as the same item even when every other field
        // differs; a null userId yields a null id.
        return this.userId;
    }

    @Override
    public String getDiffHash() {
        // Objects.hash depends on argument order and counts null as 0. The int result becomes a
        // decimal string, which may start with a minus sign. Different contents can collide, so
        // equal strings mean probably unchanged, not proven equal. A field added to the class but
        // not listed here can change without changing the hash.
        return String.valueOf(Objects.hash(
                userId,
                userName,
                userType,
                businessName,
                domainName,
                serverStatus,
                serverType,
                businessLogo,
                deviceId,
                deviceName,
                status,
                automationService,
                deviceStatus
        ));
    }
}
