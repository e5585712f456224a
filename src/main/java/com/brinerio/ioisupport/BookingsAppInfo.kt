package com.brinerio.ioisupport

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection

/**
 * The Bookings application details fetched in the background; refreshUI tells that its sections
 * differ from the ones shown.
 */
class BookingsAppInfo(val zcApplication: ZCApplication, val zcSetions: List<ZCSection>?, val refreshUI: Boolean)
