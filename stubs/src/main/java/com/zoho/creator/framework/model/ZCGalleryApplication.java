// Stand-in for the SDK's gallery application model: an app chosen for install, with its install task or error; Parcelable for Intents.
package com.zoho.creator.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZCGalleryApplication implements Parcelable {

    private final String appName;
    private final String appLinkName;
    private final int themeColor;
    private final String appIconText;
    private String installationTaskId;
    private String errorMessage;

    public ZCGalleryApplication(String appName, String appLinkName, int themeColor, String appIconText) {
        this.appName = appName;
        this.appLinkName = appLinkName;
        this.themeColor = themeColor;
        this.appIconText = appIconText;
    }

    protected ZCGalleryApplication(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readString());
        installationTaskId = in.readString();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appLinkName);
        dest.writeInt(themeColor);
        dest.writeString(appIconText);
        dest.writeString(installationTaskId);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCGalleryApplication> CREATOR = new Creator<ZCGalleryApplication>() {
        @Override
        public ZCGalleryApplication createFromParcel(Parcel in) {
            return new ZCGalleryApplication(in);
        }

        @Override
        public ZCGalleryApplication[] newArray(int size) {
            return new ZCGalleryApplication[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public String getAppIconText() {
        return appIconText;
    }

    public String getInstallationTaskId() {
        return installationTaskId;
    }

    public void setInstallationTaskId(String installationTaskId) {
        this.installationTaskId = installationTaskId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
