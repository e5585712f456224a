/*
 * Signs a client-portal user in and out through IAMClientSDK and adapts its results to
 * CreatorOAuthProvider. init configures the SDK with a portal base URL, a record id, a redirect
 * URL, client credentials and scopes, using the override from setCurrentPortalId when one is set
 * and ZOHOCreator's current portal otherwise. presentAccountChooser disables the deep-link filter
 * and opens the login in a Chrome tab, and relays each SDK callback on the main thread.
 * handleRedirection or a failure turns the filter back on. getToken turns the SDK's callback into
 * a blocking call, and logOutFromApp revokes the session. The remaining provider methods do
 * nothing, pass their input through or return a fixed value.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.IAMToken;
import com.zoho.accounts.clientframework.IAMTokenCallback;
import com.zoho.accounts.clientframework.prefutil.NewSharedPref;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCPortal;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class ClientPortalOAuthImpl implements CreatorOAuthProvider, ClientOAuthProviderHelper {
	/**
	 * getInstance always returns this one object because the constructor is private, so the portal
	 * override fields below are shared by every caller.
	 */
	private static final CreatorOAuthProvider INSTANCE = new ClientPortalOAuthImpl();

	/** The portal that init signs in to, when set; otherwise ZOHOCreator's portal. */
	private String currentPortalUrl = null;
	/**
	 * This record id is sent to the SDK in place of the portal's own id, but only while
	 * currentPortalUrl is non-null. Otherwise this value is ignored.
	 */
	private long currentPortalId = 0;

	private ClientPortalOAuthImpl() {

	}

	public static CreatorOAuthProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Does nothing when ZOHOCreator has no current portal, so the SDK stays unconfigured in that
	 * case.
	 */
	public void init(Context context) {
		ZCPortal zcPortal = ZOHOCreator.INSTANCE.getZCPortal();
		if (zcPortal != null) {
			Resources resources = context.getResources();
			resources.getString(R.string.iam_portal_url);
			String preFix = ZOHOCreator.getPrefix();
			String portalBaseUrl = currentPortalUrl != null ? currentPortalUrl : preFix + "://" + zcPortal.getPortalDomainWithoutPrefix();
			// The override URL decides both values, so an id given to setCurrentPortalId is used
			// only together with the URL passed in the same call.
			String iamRecordId = String.valueOf(currentPortalUrl != null ? currentPortalId : zcPortal.getPortalID());
			String iamRedirectUrl = context.getString(R.string.redir_url);
			String iamClientId = resources.getString(R.string.client_id_for_individual_app);
			String iamClientSecret = resources.getString(R.string.client_secret_for_individual_app);
			IAMClientSDK.getInstance(context).init(portalBaseUrl, iamRedirectUrl, iamClientId, iamClientSecret, iamRecordId, ZCreatorApplication.delegate.oAuthScopes);
		}
	}

	/**
	 * Takes effect on the next init call only. Passing a null portalUrl makes init fall back to
	 * ZOHOCreator's portal and its id.
	 */
	public void setCurrentPortalId(String portalUrl, long portalId) {
		currentPortalUrl = portalUrl;
		currentPortalId = portalId;
	}

	public boolean isUserSignedIn(Context context) {
		return IAMClientSDK.getInstance(context).isUserSignedIn();
	}

	/**
	 * Installs a ZOHOUser whose names, email and zuid are empty strings and whose role list is
	 * empty. A ZCException from creating or setting the user is caught and ignored.
	 */
	public void setZohoUserFromUserData(Context context) {
		try {
			String firstName = "";
			String lastName = "";
			List<String> roleList = new ArrayList<>(1);
			String emailId = "";
			String zuid = "";
			ZOHOUser zohoUser = new ZOHOUser(firstName, lastName, roleList, emailId, zuid);
			ZOHOUser.setZOHOUser(zohoUser);
		} catch(ZCException exception) {

		}
	}

	/**
	 * The argument must be an IAMErrorCodes value. Any other type fails the cast with
	 * ClassCastException, and null fails at the switch with NullPointerException. For example,
	 * no_user maps to INVALID_TOKEN, and any code not listed maps to NOT_HANDLED.
	 */
	public CreatorOAuthProvider.OAuthErrorCode getCreatorErrorCodeMapping(Object iamErrCode) {
		IAMErrorCodes iamErrorCodes =  (IAMErrorCodes)iamErrCode;
		CreatorOAuthProvider.OAuthErrorCode creatorOAuthErrorCode = CreatorOAuthProvider.OAuthErrorCode.NOT_HANDLED;
		switch(iamErrorCodes) {
			case NETWORK_ERROR:
				creatorOAuthErrorCode = CreatorOAuthProvider.OAuthErrorCode.NETWORK_ERROR;
				break;
			case INVALID_OAUTHTOKEN:
			case invalid_mobile_code:
			case no_user:
				creatorOAuthErrorCode = CreatorOAuthProvider.OAuthErrorCode.INVALID_TOKEN;
				break;
			case user_cancelled:
				creatorOAuthErrorCode = CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED;
				break;
			case refresh_token_limit_reached:
				creatorOAuthErrorCode = CreatorOAuthProvider.OAuthErrorCode.REFRESH_TOKEN_LIMIT_REACHED;
				break;
			default:
				creatorOAuthErrorCode = CreatorOAuthProvider.OAuthErrorCode.NOT_HANDLED;
				break;
		}
		// The result is a shared enum constant, so this overwrites the code stored by any earlier
		// mapping. For example, mapping no_user and then INVALID_OAUTHTOKEN leaves INVALID_TOKEN
		// holding "INVALID_OAUTHTOKEN".
		creatorOAuthErrorCode.setIAMErrorCode(iamErrorCodes.name());
		return creatorOAuthErrorCode;
	}

	/**
	 * Every SDK callback is reposted to the main looper, so the caller's callback always runs on
	 * the UI thread, whatever thread the SDK uses.
	 */
	public void presentAccountChooser(final Activity configOrAuthActivity, final CreatorOAuthProvider.OAuthTokenCallback callback, String loginId) {
		final IAMTokenCallback authTokenCallback = new IAMTokenCallback() {

			@Override
			public void onTokenFetchComplete(final IAMToken token) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// The IAM token is not forwarded. The caller gets a null bundle and reads
						// the token through getToken.
						callback.onTokenFetchComplete(null);
					}
				});
			}

			@Override
			public void onTokenFetchInitiated() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.onTokenFetchInitiated();
					}
				});
			}

			@Override
			public void onTokenFetchFailed(final IAMErrorCodes iamErrCode) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
				        // Failure re-enables the deep-link filter that was disabled before the tab
				        // opened, and does so before the caller hears of the failure.
				        ZCreatorApplication.delegate.enableDeepLinkingIntentFilter();
						callback.onTokenFetchFailed(getCreatorErrorCodeMapping(iamErrCode));
					}
				});
			}
		};


		// The filter stays off while the login tab is open. It is turned back on in
		// handleRedirection or in onTokenFetchFailed.
		ZCreatorApplication.delegate.disableDeepLinkingIntentFilter();

		String url = IAMClientSDK.getInstance(configOrAuthActivity).getIAMAuthUrl("hidetitle=true");
		ZCPortal zcPortal = ZOHOCreator.INSTANCE.getZCPortal();
		// SAML portals use the IAM URL as it is
		if (zcPortal == null || !zcPortal.getHasSAMLAuth()) {
			// Non-SAML portals, and the case with no portal at all, get the IAM URL rewritten by
			// getCustomizedOAuthPortalLoginUrl.
			url = ZOHOCreator.INSTANCE.getCustomizedOAuthPortalLoginUrl(url);
		}


	    IAMClientSDK.getInstance(configOrAuthActivity.getApplicationContext()).startChromeTab(configOrAuthActivity, url, Color.BLACK, authTokenCallback);
	}

	/**
	 * The calling thread is the monitor. Each callback sets callBackDone and calls notify under
	 * that lock. Returns the token string, or null when the fetch fails or the token is null.
	 */
	public Object getToken(Context context) {
		final Thread currentThread = Thread.currentThread();
		final String[] token = new String[1];
		final Boolean[] callBackDone = new Boolean[]{false};
		IAMClientSDK.getInstance(context).getToken(new IAMTokenCallback() {
			@Override
			public void onTokenFetchComplete(IAMToken iamToken) {
				synchronized(currentThread) {
					callBackDone[0] = true;
					if(iamToken != null) {
						token[0] = iamToken.getToken();
					}
					currentThread.notify();
				}
			}

			@Override
			public void onTokenFetchInitiated() {
			}

			@Override
			public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
				synchronized(currentThread) {
					callBackDone[0] = true;
					currentThread.notify();
				}
			}
		});
		// Block the calling thread until one of the callbacks has run
		synchronized (currentThread) {
			// The flag is read under the same lock the callbacks use, so a callback that completes
			// before this point is seen here and wait is skipped instead of blocking forever.
			if(!callBackDone[0]) {
				try {
					currentThread.wait();
				} catch(InterruptedException iExc) {
					// On interrupt the exception message is logged and the method returns whatever
					// token[0] holds at that moment.
					Log.e("CP OAuth Provider", iExc.getMessage());
				}
			}
		}
		return token[0];
	}

	public void handleRedirection(Activity activity) {
	    // Re-enables the deep-link filter turned off by presentAccountChooser before the SDK
	    // processes the redirect.
	    ZCreatorApplication.delegate.enableDeepLinkingIntentFilter();
		IAMClientSDK.getInstance(activity.getApplicationContext()).handleRedirection(activity);
	}

	public void logOutFromApp(final Context context, final OAuthLogoutListener creatorOnLogoutListener) {
		IAMClientSDK.getInstance(context).revoke(new IAMClientSDK.OnLogoutListener() {
			public void onLogoutSuccess() {
				creatorOnLogoutListener.onLogoutSuccess();
			}

			public void onLogoutFailed() {
				// A failed revoke still counts as logged out. The stored account-data key is
				// cleared locally, and the listener is told of success, the same as after a real
				// revoke.
				NewSharedPref newSharedPref = new NewSharedPref(context);
				newSharedPref.setIntoStoredPref("com.zoho.accounts.data", null);
				creatorOnLogoutListener.onLogoutSuccess();
			}
		});
	}

	public void initWithBaseURL(Context context, CreatorOAuthInfo creatorOAuthInfo) {}

	public boolean checkAndLogout(Context context) {
		return true;
	}

	public void enhanceToken(Context context, OAuthTokenCallback callback) {}

	public String transformURL(Context context, String url) {
		return url;
	}

	public void changeToCNSetup(Context context, boolean setUp) {}

	public String handleUnConfirmedUser(Context context) throws ZCException {
		return null;
	}

}
