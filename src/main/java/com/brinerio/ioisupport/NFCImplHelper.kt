package com.brinerio.ioisupport

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.NfcF

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * Wraps NFC foreground dispatch for one activity. Call initialize() before the pause, resume or
 * focus callbacks. Until then the adapter is null and they do nothing.
 */
class NFCImplHelper
/**
 * Instantiates a new nfc impl helper.
 *
 * @param activity the activity receiving the NFC events
 */
(
    private val activity: ZCBaseActivity
) {
    private var mNfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    private var intentFiltersArray: Array<IntentFilter>? = null
    private var techListsArray: Array<Array<String>>? = null


    /**
     * Initialize nfc objects.
     */
    fun initialize() {
        // Any failure leaves the fields unset. The callbacks then skip silently.
        try {
            val intent = Intent(this.activity, this.activity.javaClass)
            // SINGLE_TOP hands tag intents to the running activity instead of creating a new
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            this.pendingIntent =
                PendingIntent.getActivity(this.activity, 0, intent, 0)
            val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            // Matches NDEF tags of any MIME type.
            ndef.addDataType("*/*")
            this.intentFiltersArray = arrayOf(ndef)
            this.techListsArray =
                arrayOf(arrayOf(NfcF::class.java.name))
            // Null on devices without NFC, which makes every callback a no-op.
            this.mNfcAdapter = NfcAdapter.getDefaultAdapter(this.activity)
        } catch (e: Exception) {
        }
    }

    /**
     * Disable foregroundDispatch() and stops event receive
     */
    fun onPauseCallback() {
        try {
            this.mNfcAdapter?.disableForegroundDispatch(this.activity)
        } catch (e: Exception) {
        }
    }

    /**
     * Enable foregroundDispatch() and All the NDEF messages will be delivered to activity
     */
    fun onResumeCallback() {
        try {
            this.mNfcAdapter?.enableForegroundDispatch(
                this.activity,
                this.pendingIntent,
                this.intentFiltersArray,
                this.techListsArray
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Enables or disables receives promised ndef messages.
     *
     * @param hasFocus the has focus
     */
    fun onWindowFocusChangedCallback(hasFocus: Boolean) {
        try {
            // Dispatch follows window focus as well as resume and pause. Errors such as enabling
            // while the activity is not in the foreground are swallowed.
            if (hasFocus) {
                this.mNfcAdapter?.enableForegroundDispatch(
                    this.activity,
                    this.pendingIntent,
                    this.intentFiltersArray,
                    this.techListsArray
                )
            } else {
                this.mNfcAdapter?.disableForegroundDispatch(this.activity)
            }
        } catch (e: Exception) {
        }
    }
}
