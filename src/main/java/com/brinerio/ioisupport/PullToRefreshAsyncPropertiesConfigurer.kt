/*
 * Sets AsyncProperties for pull-to-refresh: the shared progress-bar and network-error ids, loader
 * type 1000 and action id 1.
 */
package com.brinerio.ioisupport

import com.zoho.creator.ui.base.AsyncProperties

object PullToRefreshAsyncPropertiesConfigurer : (AsyncProperties) -> Unit {

    override fun invoke(asyncProperties: AsyncProperties) {
        with(asyncProperties) {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            loaderType =
                1000
            actionID = 1
        }
    }
}
