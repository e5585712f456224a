/*
 * Used as a function value that sets the shared progress-bar and network-error layout ids and
 * action id 3 on AsyncProperties.
 */
package com.brinerio.ioisupport

import com.zoho.creator.ui.base.AsyncProperties

object RetainInstanceAsyncPropertiesConfigurer : (AsyncProperties) -> Unit {

    override fun invoke(asyncProperties: AsyncProperties) {
        with(asyncProperties) {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            actionID = 3
        }
    }
}
