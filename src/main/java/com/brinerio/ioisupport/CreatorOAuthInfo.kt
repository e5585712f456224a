package com.brinerio.ioisupport

/**
 * The data class that holds OAuth details required for authenticating the user.
 *
 * Parameters:
 * _accountsURL_: Auth Token accounts URL.
 * _clientID_: Unique id for the application in Zoho developer console.
 * _clientSecret_: Unique secret key for the application in Zoho developer console.
 */
data class CreatorOAuthInfo(
    val accountsURL: String,
    val clientID: String,
    val clientSecret: String
)
