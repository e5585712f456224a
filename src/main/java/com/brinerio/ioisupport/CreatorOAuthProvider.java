/*
 * The contract each sign-in backend fulfils: setup, a sign-in check, interactive login, token
 * fetch, redirect handling and logout. Results come back through the nested OAuthTokenCallback and
 * OAuthLogoutListener. Failures are reported as OAuthErrorCode constants, which can carry the
 * backend's raw error code.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zoho.creator.framework.exception.ZCException;

public interface CreatorOAuthProvider {
	public void initWithBaseURL(Context context, CreatorOAuthInfo creatorOAuthInfo);

	public void init(Context context);

	public boolean isUserSignedIn(Context context);

	public boolean checkAndLogout(Context context);

	public void presentAccountChooser(Activity activity, OAuthTokenCallback callback, String loginId);

	/**
	 * The return type is Object, so each backend chooses the token's form. ClientPortalOAuthImpl
	 * returns a String or null.
	 */
	public Object getToken(Context context) throws ZCException;

	public void enhanceToken(Context context, OAuthTokenCallback callback);

	public String transformURL(Context context, String url);

	public void handleRedirection(Activity activity);

	public void logOutFromApp(Context context, OAuthLogoutListener creatorOnLogoutListener);

	public void changeToCNSetup(Context context, boolean trigger);

	public void setZohoUserFromUserData(Context context);

	public String handleUnConfirmedUser(Context context) throws ZCException;


	public static interface OAuthLogoutListener {
		public void onLogoutSuccess();
	}

	public static interface OAuthTokenCallback {
		public void onTokenFetchInitiated();

		/**
		 * The bundle may be null. ClientPortalOAuthImpl always passes null.
		 */
		public void onTokenFetchComplete(Bundle bundle);

		public void onTokenFetchFailed(OAuthErrorCode err);
	}

	/**
	 * The constants are shared, so a code set through setIAMErrorCode is seen by every holder of
	 * that constant until the next set.
	 */
	public static enum OAuthErrorCode {
		NETWORK_ERROR("Network error"),
		NOT_HANDLED("Not handled"),
		USER_CANCELLED("User cancelled"),
		REFRESH_TOKEN_LIMIT_REACHED("Refresh token limit reached"),
		ONE_AUTH_TOKEN_FETCH_FAILURE("OneAuth token fetch failure"),
		INVALID_TOKEN("Invalid token"),
		UNCONFIRMED_USER("Unconfirmed user"),
		AUTHTOKEN_INVALIDATED("Authtoken Invalidated"),
		SCOPE_ALREADY_ENHANCED("Scope already enhanced");

		/**
		 * Starts as the readable message from the constructor and is replaced by the raw backend
		 * code name once setIAMErrorCode is called.
		 */
		private String iamErrorCode;
		private Throwable iamErrorTrace;

		private OAuthErrorCode(String errorMessage) {
			this.iamErrorCode = errorMessage;
		}

		public void setIAMErrorCode(String code) {
			iamErrorCode = code;
		}

		public String getIAMErrorCode() {
			return iamErrorCode;
		}

		public Throwable getIAMErrorTrace() {
			return iamErrorTrace;
		}

	}


}
