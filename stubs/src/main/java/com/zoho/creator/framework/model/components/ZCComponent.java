// Stand-in for the SDK's component model: one form or report of an application, with its offline state; Parcelable for Intents and saved state.
package com.zoho.creator.framework.model.components;

import android.os.Parcel;
import android.os.Parcelable;

public class ZCComponent implements Parcelable {

    private final String appOwner;
    private final String appLinkName;
    private final ZCComponentType type;
    private final String componentName;
    private final String componentLinkName;
    private final int sequenceNumber;
    private final String queryString;
    private boolean componentHidden;
    private boolean notificationEnabled;
    private boolean storedInOffline;
    private long lastSyncedTime;
    private int syncStatus;
    private int offlineSetupType;
    private String appDisplayName;
    private String formZCNextUrl;

    public ZCComponent(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber) {
        this(appOwner, appLinkName, type, componentName, componentLinkName, sequenceNumber, null);
    }

    public ZCComponent(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName, int sequenceNumber, String queryString) {
        this.appOwner = appOwner;
        this.appLinkName = appLinkName;
        this.type = type;
        this.componentName = componentName;
        this.componentLinkName = componentLinkName;
        this.sequenceNumber = sequenceNumber;
        this.queryString = queryString;
    }

    protected ZCComponent(Parcel in) {
        this(in.readString(), in.readString(), ZCComponentType.valueOf(in.readString()), in.readString(), in.readString(), in.readInt(), in.readString());
        componentHidden = in.readInt() == 1;
        notificationEnabled = in.readInt() == 1;
        storedInOffline = in.readInt() == 1;
        lastSyncedTime = in.readLong();
        syncStatus = in.readInt();
        offlineSetupType = in.readInt();
        appDisplayName = in.readString();
        formZCNextUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appOwner);
        dest.writeString(appLinkName);
        dest.writeString(type.name());
        dest.writeString(componentName);
        dest.writeString(componentLinkName);
        dest.writeInt(sequenceNumber);
        dest.writeString(queryString);
        dest.writeInt(componentHidden ? 1 : 0);
        dest.writeInt(notificationEnabled ? 1 : 0);
        dest.writeInt(storedInOffline ? 1 : 0);
        dest.writeLong(lastSyncedTime);
        dest.writeInt(syncStatus);
        dest.writeInt(offlineSetupType);
        dest.writeString(appDisplayName);
        dest.writeString(formZCNextUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCComponent> CREATOR = new Creator<ZCComponent>() {
        @Override
        public ZCComponent createFromParcel(Parcel in) {
            return new ZCComponent(in);
        }

        @Override
        public ZCComponent[] newArray(int size) {
            return new ZCComponent[size];
        }
    };

    public String getAppOwner() {
        return appOwner;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public ZCComponentType getType() {
        return type;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getComponentLinkName() {
        return componentLinkName;
    }


    public String getQueryString() {
        return queryString;
    }

    /** Reports of every kind (list reports and calendars). */
    public boolean isReportComponent() {
        return type == ZCComponentType.REPORT || type == ZCComponentType.CALENDAR;
    }

    public boolean isListReportComponent() {
        return type == ZCComponentType.REPORT;
    }

    public boolean isComponentHidden() {
        return componentHidden;
    }

    public void setComponentHidden(boolean componentHidden) {
        this.componentHidden = componentHidden;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isStoredInOffline() {
        return storedInOffline;
    }

    public void setStoredInOffline(boolean storedInOffline) {
        this.storedInOffline = storedInOffline;
    }

    public long getLastSyncedTime() {
        return lastSyncedTime;
    }

    public void setLastSyncedTime(long lastSyncedTime) {
        this.lastSyncedTime = lastSyncedTime;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getOfflineSetupType() {
        return offlineSetupType;
    }

    public void setOfflineSetupType(int offlineSetupType) {
        this.offlineSetupType = offlineSetupType;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public void setAppDisplayName(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }


    public void setFormZCNextUrl(String formZCNextUrl) {
        this.formZCNextUrl = formZCNextUrl;
    }
}
