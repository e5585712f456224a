/*
 * Sets the loader type of the given AsyncProperties to 999 and changes nothing else.
 */
package com.brinerio.ioisupport.sectionlist

import com.zoho.creator.ui.base.AsyncProperties

internal object ExecuteTranslationChangesAsyncProperties : (AsyncProperties) -> Unit{
    override fun invoke(asyncProperties: AsyncProperties) {
        asyncProperties.loaderType = 999
    }

}
