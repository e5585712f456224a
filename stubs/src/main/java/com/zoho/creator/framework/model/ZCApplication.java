// Stand-in for the SDK's application model: one application of the user's workspaces with its theme, icon, category and offline state; Parcelable for Intents and saved state.
package com.zoho.creator.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZCApplication implements Parcelable {

    private final String appOwner;
    private final String appName;
    private final String appLinkName;
    private final boolean isPublic;
    private final Date createdTime;
    private String applicationID;
    private int appCategory;
    private String appSharedGroupName;
    private String workspaceId;
    private int themeColor;
    private int themeColorFromResponse;
    private int actualThemeColor;
    private int appIconType;
    private String appIconText;
    private String installationTaskId;
    private boolean offlineSupported;
    private int sectionListLayoutType;
    private String font;
    private List<ZCComponent> offlineComponentList;
    private List<String> languages = new ArrayList<>();

    public ZCApplication(String appOwner, String appName, String appLinkName, boolean isPublic, Date createdTime) {
        this.appOwner = appOwner;
        this.appName = appName;
        this.appLinkName = appLinkName;
        this.isPublic = isPublic;
        this.createdTime = createdTime;
    }

    protected ZCApplication(Parcel in) {
        appOwner = in.readString();
        appName = in.readString();
        appLinkName = in.readString();
        isPublic = in.readInt() == 1;
        long time = in.readLong();
        createdTime = time == -1 ? null : new Date(time);
        applicationID = in.readString();
        appCategory = in.readInt();
        appSharedGroupName = in.readString();
        workspaceId = in.readString();
        themeColor = in.readInt();
        themeColorFromResponse = in.readInt();
        actualThemeColor = in.readInt();
        appIconType = in.readInt();
        appIconText = in.readString();
        installationTaskId = in.readString();
        offlineSupported = in.readInt() == 1;
        sectionListLayoutType = in.readInt();
        font = in.readString();
        in.readStringList(languages);
        if (in.readInt() == 1) {
            offlineComponentList = new ArrayList<>();
            in.readTypedList(offlineComponentList, ZCComponent.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appOwner);
        dest.writeString(appName);
        dest.writeString(appLinkName);
        dest.writeInt(isPublic ? 1 : 0);
        dest.writeLong(createdTime == null ? -1 : createdTime.getTime());
        dest.writeString(applicationID);
        dest.writeInt(appCategory);
        dest.writeString(appSharedGroupName);
        dest.writeString(workspaceId);
        dest.writeInt(themeColor);
        dest.writeInt(themeColorFromResponse);
        dest.writeInt(actualThemeColor);
        dest.writeInt(appIconType);
        dest.writeString(appIconText);
        dest.writeString(installationTaskId);
        dest.writeInt(offlineSupported ? 1 : 0);
        dest.writeInt(sectionListLayoutType);
        dest.writeString(font);
        dest.writeStringList(languages);
        dest.writeInt(offlineComponentList == null ? 0 : 1);
        if (offlineComponentList != null) {
            dest.writeTypedList(offlineComponentList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCApplication> CREATOR = new Creator<ZCApplication>() {
        @Override
        public ZCApplication createFromParcel(Parcel in) {
            return new ZCApplication(in);
        }

        @Override
        public ZCApplication[] newArray(int size) {
            return new ZCApplication[size];
        }
    };

    public String getAppOwner() {
        return appOwner;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    /** The application's font name, as the server gives it (null: the default font). */
    public String getFont() {
        return font;
    }



    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public int getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(int appCategory) {
        this.appCategory = appCategory;
    }

    public String getAppSharedGroupName() {
        return appSharedGroupName;
    }

    public void setAppSharedGroupName(String appSharedGroupName) {
        this.appSharedGroupName = appSharedGroupName;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public int getThemeColorFromResponse() {
        return themeColorFromResponse;
    }

    public void setThemeColorFromResponse(int themeColorFromResponse) {
        this.themeColorFromResponse = themeColorFromResponse;
    }

    public int getActualThemeColor() {
        return actualThemeColor;
    }

    public void setActualThemeColor(int actualThemeColor) {
        this.actualThemeColor = actualThemeColor;
    }

    public int getAppIconType() {
        return appIconType;
    }

    public void setAppIconType(int appIconType) {
        this.appIconType = appIconType;
    }

    public String getAppIconText() {
        return appIconText;
    }

    public void setAppIconText(String appIconText) {
        this.appIconText = appIconText;
    }

    public String getInstallationTaskId() {
        return installationTaskId;
    }

    public void setInstallationTaskId(String installationTaskId) {
        this.installationTaskId = installationTaskId;
    }

    public boolean isOfflineSupported() {
        return offlineSupported;
    }

    public void setOfflineSupported(boolean offlineSupported) {
        this.offlineSupported = offlineSupported;
    }

    public int getSectionListLayoutType() {
        return sectionListLayoutType;
    }

    public void setSectionListLayoutType(int sectionListLayoutType) {
        this.sectionListLayoutType = sectionListLayoutType;
    }

    /** Offline components of this application (null when none were read). */
    public List<ZCComponent> getOfflineComponentList() {
        return offlineComponentList;
    }

    public void setOfflineComponentList(List<ZCComponent> offlineComponentList) {
        this.offlineComponentList = offlineComponentList;
    }

    /** Adds a component to the offline component list, creating the list when there is none. */
    public void addOfflineComponent(ZCComponent component) {
        if (offlineComponentList == null) {
            offlineComponentList = new ArrayList<>();
        }
        offlineComponentList.add(component);
    }

    /** Language codes (e.g. "en", "pt_BR") the application is translated into. */
    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }
}
