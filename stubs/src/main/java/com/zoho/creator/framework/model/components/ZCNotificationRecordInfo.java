// Stand-in for the SDK's notification record details: the application and component a notification's record belongs to; Parcelable for Intents.
package com.zoho.creator.framework.model.components;

import android.os.Parcel;
import android.os.Parcelable;

public class ZCNotificationRecordInfo implements Parcelable {

    private final String appOwnerName;
    private final String appDisplayName;
    private final String appLinkName;
    private final String compLinkName;
    private final int themeColor;

    public ZCNotificationRecordInfo(String appOwnerName, String appDisplayName, String appLinkName, String compLinkName, int themeColor) {
        this.appOwnerName = appOwnerName;
        this.appDisplayName = appDisplayName;
        this.appLinkName = appLinkName;
        this.compLinkName = compLinkName;
        this.themeColor = themeColor;
    }

    protected ZCNotificationRecordInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appOwnerName);
        dest.writeString(appDisplayName);
        dest.writeString(appLinkName);
        dest.writeString(compLinkName);
        dest.writeInt(themeColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCNotificationRecordInfo> CREATOR = new Creator<ZCNotificationRecordInfo>() {
        @Override
        public ZCNotificationRecordInfo createFromParcel(Parcel in) {
            return new ZCNotificationRecordInfo(in);
        }

        @Override
        public ZCNotificationRecordInfo[] newArray(int size) {
            return new ZCNotificationRecordInfo[size];
        }
    };

    public String getAppOwnerName() {
        return appOwnerName;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public String getCompLinkName() {
        return compLinkName;
    }

    public int getThemeColor() {
        return themeColor;
    }
}
