// Stand-in for the sign-in library's preference store: string values kept in the library's SharedPreferences file.
package com.zoho.accounts.clientframework.prefutil;

import android.content.Context;
import android.content.SharedPreferences;

public class NewSharedPref {
    private final SharedPreferences preferences;

    public NewSharedPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("IAMClientSDKPrefs", Context.MODE_PRIVATE);
    }

    /** Stores the value under the key; null removes the key. */
    public void setIntoStoredPref(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    public String getFromStoredPref(String key) {
        return preferences.getString(key, null);
    }
}
