/*
 * Hands out SharedPreferences files, giving each user separate files for the names in
 * USER_PREF_LIST by suffixing "__" and userZuid once it is set. Any other name, and every name
 * while userZuid is null, opens a file named as given.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil{

    private const val USER_SHARED_PREFERENCE = "LoginPreferences"
    private const val FILE_DOWNLOAD_SERVICE_SHARED_PREFERENCE = "FileDownloadService"
    private val USER_PREF_LIST :java.util.ArrayList<String> = arrayListOf(USER_SHARED_PREFERENCE, FILE_DOWNLOAD_SERVICE_SHARED_PREFERENCE, "TranslationPrefs", "Translation")
    private var userZuid: String ?= null
    private val context : Context = ZCreatorApplication.delegate

    private fun isUserBasedSharedPreference(prefName : String) : Boolean{
        return if(userZuid != null) {
            USER_PREF_LIST.contains(prefName)
        }else{
           false
        }
    }

    fun getSharedPreferencesObj(sharedPrefName: String): SharedPreferences {
        // With userZuid "123", "LoginPreferences" opens "LoginPreferences__123", while a name
        // outside the list is used as is.
        val completePrefName = if(isUserBasedSharedPreference(sharedPrefName)) { sharedPrefName + "__" + userZuid }else{ sharedPrefName }
        return context.getSharedPreferences(completePrefName, Context.MODE_PRIVATE)
    }
}
