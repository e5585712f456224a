// Stand-in for the SDK's signed-in user: names, emails and roles, kept as the current user in the app's UserStorage.
package com.zoho.creator.framework.user;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zoho.creator.framework.exception.ZCException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZOHOUser implements Parcelable {

    private static final String KEY_USER = "ZOHO_USER";
    private static final String KEY_AUTH_TOKEN = "AUTH_TOKEN";

    private static UserStorage userStorage;
    private static ZOHOUser currentUser;

    private final String firstName;
    private final String lastName;
    private final List<String> roleList;
    private final List<String> emailAddresses = new ArrayList<>();
    private final String zuid;
    private String loginName;
    private boolean userHaveInstallGalleryAppPermission;

    public ZOHOUser(String firstName, String lastName, List<String> roleList, String emailId, String zuid) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.roleList = roleList;
        this.zuid = zuid;
        if (emailId != null && !emailId.isEmpty()) {
            emailAddresses.add(emailId);
        }
        this.loginName = emailId;
    }

    public String getDisplayName() {
        return (firstName + " " + lastName).trim();
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public boolean isUserHaveInstallGalleryAppPermission() {
        return userHaveInstallGalleryAppPermission;
    }

    public void setUserHaveInstallGalleryAppPermission(boolean permission) {
        this.userHaveInstallGalleryAppPermission = permission;
    }

    /** Signs this user out: the stored user and credential are removed. */
    public void logout() {
        setUserCredentialNull();
    }

    /** A new storage: the user is read from it again. */
    public static void setUserStorage(UserStorage storage) {
        userStorage = storage;
        currentUser = null;
    }

    public static void setZOHOUser(ZOHOUser user) throws ZCException {
        currentUser = user;
        if (userStorage != null) {
            try {
                userStorage.setValue(KEY_USER, user == null ? null : user.toJson().toString());
            } catch (JSONException e) {
                throw new ZCException("The user could not be stored.", 5, e.getMessage());
            }
        }
    }

    /** The current user: the one set in this process, else the one kept in the storage. */
    public static ZOHOUser getZOHOUser() {
        if (currentUser == null && userStorage != null) {
            String json = userStorage.getValue(KEY_USER);
            if (json != null) {
                try {
                    currentUser = fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return currentUser;
    }

    public static boolean isUserLoggedIn() {
        return getZOHOUser() != null;
    }

    /** The legacy (pre-OAuth) auth token left in the storage, if any. */
    public static String getAuthTokenForOAuth() {
        return userStorage == null ? null : userStorage.getValue(KEY_AUTH_TOKEN);
    }

    public static void setUserCredentialNull() {
        currentUser = null;
        if (userStorage != null) {
            userStorage.setValue(KEY_USER, null);
            userStorage.setValue(KEY_AUTH_TOKEN, null);
        }
    }

    /** The user that was stored along with the legacy auth token. */
    public static ZOHOUser getZohoUserObjectForMigration() {
        return getAuthTokenForOAuth() == null ? null : getZOHOUser();
    }

    /** The stand-in server keeps no profile pictures, so there is none to show. */
    public static Bitmap getProfilePicImage() {
        return null;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("firstName", firstName);
        json.put("lastName", lastName);
        json.put("roles", new JSONArray(roleList));
        json.put("emails", new JSONArray(emailAddresses));
        json.put("zuid", zuid);
        json.put("loginName", loginName);
        json.put("canInstallGalleryApps", userHaveInstallGalleryAppPermission);
        return json;
    }

    private static ZOHOUser fromJson(JSONObject json) throws JSONException {
        List<String> roles = new ArrayList<>();
        JSONArray roleArray = json.getJSONArray("roles");
        for (int i = 0; i < roleArray.length(); i++) {
            roles.add(roleArray.getString(i));
        }
        ZOHOUser user = new ZOHOUser(json.getString("firstName"), json.getString("lastName"), roles, null, json.getString("zuid"));
        JSONArray emails = json.getJSONArray("emails");
        for (int i = 0; i < emails.length(); i++) {
            user.emailAddresses.add(emails.getString(i));
        }
        user.loginName = json.optString("loginName", null);
        user.userHaveInstallGalleryAppPermission = json.getBoolean("canInstallGalleryApps");
        return user;
    }

    protected ZOHOUser(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        roleList = in.createStringArrayList();
        in.readStringList(emailAddresses);
        zuid = in.readString();
        loginName = in.readString();
        userHaveInstallGalleryAppPermission = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeStringList(roleList);
        dest.writeStringList(emailAddresses);
        dest.writeString(zuid);
        dest.writeString(loginName);
        dest.writeInt(userHaveInstallGalleryAppPermission ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZOHOUser> CREATOR = new Creator<ZOHOUser>() {
        @Override
        public ZOHOUser createFromParcel(Parcel in) {
            return new ZOHOUser(in);
        }

        @Override
        public ZOHOUser[] newArray(int size) {
            return new ZOHOUser[size];
        }
    };
}
