/*
 * Fetches the provider's token on first use and returns the same string until clearCache runs.
 * Both methods lock the instance, so concurrent first calls fetch only once. A null result is not
 * kept, so the next call asks the provider again.
 */
package com.brinerio.ioisupport

/**
 * Keeps the OAuth token of the current sign-in provider between requests; sign-out clears it.
 */
class OAuthHelperImplementation {
    private var cachedToken: String? = null

    @Synchronized
    fun getToken(): String? {
        if (cachedToken == null) {
            cachedToken = CreatorOAuthUtil.getOAuthProvider().getToken(ZCreatorApplication.delegate)?.toString()
        }
        return cachedToken
    }

    @Synchronized
    fun clearCache() {
        cachedToken = null
    }
}
