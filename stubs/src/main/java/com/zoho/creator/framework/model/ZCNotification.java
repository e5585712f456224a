// Stand-in for the SDK's push notification model: what a push message carries; Parcelable for Intents.
package com.zoho.creator.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZCNotification implements Parcelable {

    private final String rfID;
    private final String appOwnerName;
    private final String title;
    private final String notificationMessage;

    public ZCNotification(String rfID, String appOwnerName, String title, String notificationMessage) {
        this.rfID = rfID;
        this.appOwnerName = appOwnerName;
        this.title = title;
        this.notificationMessage = notificationMessage;
    }

    protected ZCNotification(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rfID);
        dest.writeString(appOwnerName);
        dest.writeString(title);
        dest.writeString(notificationMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCNotification> CREATOR = new Creator<ZCNotification>() {
        @Override
        public ZCNotification createFromParcel(Parcel in) {
            return new ZCNotification(in);
        }

        @Override
        public ZCNotification[] newArray(int size) {
            return new ZCNotification[size];
        }
    };

    public String getRfID() {
        return rfID;
    }

    public String getAppOwnerName() {
        return appOwnerName;
    }

    public String getTitle() {
        return title;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }
}
