/*
 * Answers the SDK's calls for build settings, the OAuth token, URL rewriting and the
 * unconfirmed-user case. Each answer comes from the configured build settings or from the current
 * OAuth provider, with the application delegate passed as context.
 */
package com.brinerio.ioisupport

import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * The SDK's callbacks into the app: build settings, and the OAuth token and URL transform of the
 * current sign-in provider.
 */
class MobileInterfaceImplementation : ZOHOCreator.MobileInterface {
    override fun getBuildConfiguration(): BuildConfiguration = ZCAppConfiguration.buildConfiguration

    /**
     * Prefers the token cached by OAuthHelperImplementation. When the registered helper is another
     * type, or its token is null, it asks the provider directly and caches nothing.
     */
    override fun getOAuthToken(): String? =
        (ZOHOCreator.getZCOAuthHelper() as? OAuthHelperImplementation)?.getToken()
            ?: CreatorOAuthUtil.getOAuthProvider().getToken(ZCreatorApplication.delegate)?.toString()

    override fun transformURL(url: String): String =
        CreatorOAuthUtil.getOAuthProvider().transformURL(ZCreatorApplication.delegate, url)

    override fun handleUnConfirmedUser(): String? =
        CreatorOAuthUtil.getOAuthProvider().handleUnConfirmedUser(ZCreatorApplication.delegate)
}
