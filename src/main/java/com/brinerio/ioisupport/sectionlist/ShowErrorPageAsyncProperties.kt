/*
 * An AsyncProperties callback that leaves the properties it receives unchanged.
 */
package com.brinerio.ioisupport.sectionlist

import com.zoho.creator.ui.base.AsyncProperties

internal object ShowErrorPageAsyncProperties : (AsyncProperties) -> Unit{
    override fun invoke(asyncProperties: AsyncProperties) {

    }

}
