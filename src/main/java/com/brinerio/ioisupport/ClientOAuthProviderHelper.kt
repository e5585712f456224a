/*
 * Declares the single call a sign-in provider needs to target one portal.
 */
package com.brinerio.ioisupport

/**
 * An OAuth provider that signs in to one portal: it is told the portal's URL and id before init.
 */
interface ClientOAuthProviderHelper {
    fun setCurrentPortalId(portalUrl: String, portalId: Long)
}
