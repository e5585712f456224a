/*
 * Shows a PIN lock screen that keeps the failed-unlock count in default shared preferences under
 * "PASSCODE_ATTEMPTS", so the count survives restarts. onCreate loads the count before the base
 * lock activity starts, each failed unlock writes it back, and a successful unlock resets it to
 * zero. When a failed unlock finds the count at five or more, the user is signed out. The
 * forgot-passcode dialog clears the passcode or signs out, depending on whether a user is signed
 * in.
 */
package com.brinerio.ioisupport

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import com.github.orangegangsters.lollipin.lib.managers.AppLock
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

class CustomPinActivity : AppLockActivity() {
    lateinit var prefs:SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Loaded before super.onCreate so the inherited counter already holds the stored value
        // while the base activity sets up.
        mAttempts = prefs.getInt("PASSCODE_ATTEMPTS", 0)
        super.onCreate(savedInstanceState)
    }
    override fun showForgotDialog() {
        val forgotDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, this.resources.getString(R.string.passcodescreen_dialog_title), this.resources.getString(R.string.passcodescreen_dialog_content), this.resources.getString(R.string.ui_label_ok))
        val ok_button = ZCBaseUtil.getAlertDialogButton(forgotDialog, DialogInterface.BUTTON_POSITIVE)
        ok_button!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    // With no signed-in user there is nothing to sign out, so only the passcode is
                    // cleared and the lock screen closed.
                    if(ZOHOCreator.getZohoUser(false) == null) {
                        mLockManager.appLock.setPasscode(null)
                        forgotDialog.dismiss()
                        this@CustomPinActivity.finish()
                    } else {
                        MobileUtil.signOut(this@CustomPinActivity,false,true)
                        forgotDialog.dismiss()
                    }
                } catch (e: ZCException) {
                    // If looking up the user throws, the passcode is still cleared and the screen
                    // closed.
                    mLockManager.appLock.setPasscode(null)
                    this@CustomPinActivity.finish()
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onPinFailure(attempts: Int) {
        // Only unlock attempts are counted; other lock modes leave the stored count untouched.
        if(mType == AppLock.UNLOCK_PIN) {
            // With mAttempts at 5 or more, the user is signed out and the stored count removed
            // rather than saved, so a later launch reads 0.
            if(mAttempts >= 5) {
                MobileUtil.signOut(this,false,true)
               prefs.edit().remove("PASSCODE_ATTEMPTS").apply()
                return
            }
            // Saves the inherited mAttempts counter; the attempts argument is not used.
            prefs.edit().putInt("PASSCODE_ATTEMPTS", mAttempts).apply()
        }
    }
    override fun onPinSuccess(attempts: Int) {
        if(mType == AppLock.UNLOCK_PIN) {
            // Resetting after a success stops failures from separate unlocks adding up toward the
            // sign-out limit.
            prefs.edit().putInt("PASSCODE_ATTEMPTS", 0).apply()
        }
    }
}
