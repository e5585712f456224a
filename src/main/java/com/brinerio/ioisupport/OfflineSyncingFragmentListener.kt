/*
 * Declares the one callback that a hosting activity implements so that a component's running
 * offline download can be stopped.
 */
package com.brinerio.ioisupport

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

/**
 * Implemented by the activity that hosts the offline setup screens, so a list row can stop the
 * download running for its component.
 */
interface OfflineSyncingFragmentListener {
    fun stopDownload(zcApplication: ZCApplication, zcComponent: ZCComponent)
}
