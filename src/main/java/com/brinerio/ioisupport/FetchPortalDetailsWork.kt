package com.brinerio.ioisupport

// Loads the portal details for the given mobile portal URL.
suspend fun fetchPortalDetailsWork(mobilePortalUrl: String) = CustomerPortalUtil.fetchPortalDetails(mobilePortalUrl)
