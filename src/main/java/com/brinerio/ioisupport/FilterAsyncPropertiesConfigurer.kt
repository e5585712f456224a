/*
 * Sets the shared progress-bar and network-error ids and action id 3 on the AsyncProperties used
 * for workspace switching.
 */
package com.brinerio.ioisupport

import com.zoho.creator.ui.base.AsyncProperties

object FilterAsyncPropertiesConfigurer : (AsyncProperties) -> Unit {

    override fun invoke(asyncProperties: AsyncProperties) {
        with(asyncProperties) {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            actionID = 3
        }
    }
}
