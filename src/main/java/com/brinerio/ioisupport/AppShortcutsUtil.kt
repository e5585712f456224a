/*
 * Manages launcher shortcuts through ShortcutManagerCompat. pinApplicationToLauncher asks to pin
 * one shortcut per application. removeAllShortcuts drops the dynamic shortcuts and disables the
 * pinned ones with a sign-out message, and initializeAppShortcuts re-enables exactly the pinned
 * shortcuts that carry that message. The disabled-message string is the only link between the
 * disable step and the re-enable step.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Launcher shortcuts of applications. A shortcut opens the application through the launcher
 * activity with the application's address, which the deep linking resolves.
 */
object AppShortcutsUtil {

    /** Enables again the pinned shortcuts that sign-out disabled (not those removed in the shortcut settings). */
    fun initializeAppShortcuts(context: Context) {
        val signedOutMessage = context.getString(R.string.appshortcuts_message_signedout)
        // Matching is by message text, so pinned shortcuts disabled with any other message stay
        // disabled.
        val pinnedShortcuts = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)
            .filter { !it.isEnabled && it.disabledMessage?.toString() == signedOutMessage }
        if (pinnedShortcuts.isNotEmpty()) {
            ShortcutManagerCompat.enableShortcuts(context, pinnedShortcuts)
        }
    }

    /** Asks the launcher to pin a shortcut with the given icon that opens the application. */
    fun pinApplicationToLauncher(context: Context?, zcApplication: ZCApplication, iconBitmap: Bitmap, view: View?): Boolean {
        // A null context, or a launcher that cannot pin, returns false without building anything.
        if (context == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false
        }
        // For owner "owner1" and link name "app1" the address is
        // "<prefix>://<domain>/owner1/app1".
        val appUri = Uri.parse(ZOHOCreator.getPrefix() + "://" + ZOHOCreator.getCreatorServerDomain() + "/" + zcApplication.appOwner + "/" + zcApplication.appLinkName)
        val intent = Intent(Intent.ACTION_VIEW, appUri, context, SplashScreen::class.java)
        // The id joins the owner and the link name, so pinning the same application again reuses
        // the same id.
        val shortcutInfo = ShortcutInfoCompat.Builder(context, zcApplication.appOwner + "_" + zcApplication.appLinkName)
                .setShortLabel(zcApplication.appName ?: zcApplication.appLinkName ?: "")
                .setIcon(IconCompat.createWithBitmap(iconBitmap))
                .setIntent(intent)
                .build()
        // The result only says whether the request reached the launcher; the user still has to
        // confirm the pin.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)
    }

    /** Removes the dynamic shortcuts and disables the pinned ones, e.g. on sign-out. */
    fun removeAllShortcuts(context: Context) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
        // The app cannot remove pinned shortcuts, so they are disabled instead, with the message
        // that initializeAppShortcuts later looks for.
        val pinnedShortcutIds = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED).map { it.id }
        if (pinnedShortcutIds.isNotEmpty()) {
            ShortcutManagerCompat.disableShortcuts(context, pinnedShortcutIds, context.getString(R.string.appshortcuts_message_signedout))
        }
    }
}
