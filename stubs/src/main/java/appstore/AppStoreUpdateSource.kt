// Stand-in for the app store's update service: it offers the version that is installed, so no update is ever available.
package appstore

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppStoreUpdateSource {

    /** The version code the store offers for the given installed package. */
    fun getAvailableVersionCode(context: Context, packageName: String): Long {
        return PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageName, 0))
    }
}
