/*
 * Persists the SDK's user key-value pairs in a private SharedPreferences file. Setting null
 * removes the key, so getValue then returns null rather than a stale or empty string.
 */
package com.brinerio.ioisupport

import android.content.Context

import com.zoho.creator.framework.user.UserStorage

/**
 * The SDK's user storage: the signed-in user's details and token as strings in SharedPreferences.
 */
class MobileUserStorage(context: Context) : UserStorage {
    private val preferences = context.getSharedPreferences("ZOHOUserStorage", Context.MODE_PRIVATE)

    override fun getValue(key: String): String? = preferences.getString(key, null)

    override fun setValue(key: String, value: String?) {
        if (value == null) {
            // apply() writes to disk asynchronously, but the in-memory value that getValue reads
            // changes at once.
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, value).apply()
        }
    }
}
