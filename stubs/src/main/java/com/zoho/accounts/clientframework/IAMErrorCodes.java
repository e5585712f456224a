// Stand-in for the sign-in library's error codes.
package com.zoho.accounts.clientframework;

public enum IAMErrorCodes {
    NETWORK_ERROR,
    INVALID_OAUTHTOKEN,
    invalid_mobile_code,
    no_user,
    user_cancelled,
    refresh_token_limit_reached
}
