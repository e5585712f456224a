// Stand-in for the SDK's storage helper: prepares the app's file folders and removes the folders of the old storage layout.
package com.zoho.creator.ui.base

import android.content.Context
import java.io.File

object StorageUtil {
    /** Creates the internal folders the SDK's screens write to (form media cache, downloads). */
    @JvmStatic
    fun init(context: Context) {
        File(context.cacheDir, "FormMedia").mkdirs()
        File(context.filesDir, "Downloads").mkdirs()
    }

    /** Deletes the old app folder kept in external storage by earlier versions. */
    @JvmStatic
    fun deleteOldFileDirectories(context: Context) {
        val external = context.getExternalFilesDir(null)?.parentFile ?: return
        File(external, "OldFiles").deleteRecursively()
    }
}
