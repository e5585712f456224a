// Stand-in for the app store's install-referrer service: this install came from no referral, so it reports none.
package appstore

import android.content.Context

object AppStoreReferralSource {

    /** The referrer string the store recorded for this install; none here. */
    fun getInstallReferrer(context: Context): String? = null
}
