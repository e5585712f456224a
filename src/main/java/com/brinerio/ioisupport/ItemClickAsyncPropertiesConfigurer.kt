/*
 * Sets AsyncProperties for item clicks: the shared progress-bar and network-error ids, both
 * error-report flags, loader type 999 and action id 4.
 */
package com.brinerio.ioisupport

import com.zoho.creator.ui.base.AsyncProperties

object ItemClickAsyncPropertiesConfigurer : (AsyncProperties) -> Unit {

    override fun invoke(asyncProperties: AsyncProperties) {
        with(asyncProperties) {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            // Reports errors both as a crouton and an alert dialog.
            showCrouton = true
            showAlertDialogForErrorOccurredCase = true
            loaderType = 999
            actionID = 4
        }
    }
}
