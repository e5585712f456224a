// Stand-in for the sign-in library: sign-in succeeds at once with a new token that is stored (NewSharedPref); getToken, isUserSignedIn and revoke read and clear that store.
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.zoho.accounts.clientframework.prefutil.NewSharedPref;

import java.util.UUID;

public class IAMClientSDK {

    public interface OnLogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed();
    }

    /** The key of the stored token; clearing it signs the user out. */
    private static final String TOKEN_KEY = "com.zoho.accounts.data";

    private static IAMClientSDK instance;

    private final NewSharedPref store;
    private String baseUrl;
    private String redirectUrl;
    private String clientId;
    private String scopes;

    private final Context context;

    private IAMClientSDK(Context context) {
        this.context = context;
        store = new NewSharedPref(context);
    }

    /** One instance for the application (a new application gets a new one). */
    public static synchronized IAMClientSDK getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new IAMClientSDK(context.getApplicationContext());
        }
        return instance;
    }

    public void init(String baseUrl, String redirectUrl, String clientId, String clientSecret, String recordId, String scopes) {
        this.baseUrl = baseUrl;
        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.scopes = scopes;
    }

    public boolean isUserSignedIn() {
        return store.getFromStoredPref(TOKEN_KEY) != null;
    }

    /** The sign-in page of the configured portal, with the extra query parameters appended. */
    public String getIAMAuthUrl(String extraParams) {
        Uri.Builder builder = Uri.parse(baseUrl == null ? "" : baseUrl).buildUpon().appendEncodedPath("oauth/v2/auth");
        if (clientId != null) {
            builder.appendQueryParameter("client_id", clientId);
        }
        if (redirectUrl != null) {
            builder.appendQueryParameter("redirect_uri", redirectUrl);
        }
        if (scopes != null) {
            builder.appendQueryParameter("scope", scopes);
        }
        String url = builder.build().toString();
        if (extraParams == null || extraParams.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + extraParams;
    }

    /** No browser here: the sign-in succeeds at once and the new token is stored. */
    public void startChromeTab(Activity activity, String url, int toolbarColor, IAMTokenCallback callback) {
        callback.onTokenFetchInitiated();
        String token = UUID.randomUUID().toString();
        store.setIntoStoredPref(TOKEN_KEY, token);
        callback.onTokenFetchComplete(new IAMToken(token));
    }

    public void getToken(IAMTokenCallback callback) {
        String token = store.getFromStoredPref(TOKEN_KEY);
        if (token == null) {
            callback.onTokenFetchFailed(IAMErrorCodes.no_user);
        } else {
            callback.onTokenFetchComplete(new IAMToken(token));
        }
    }

    /** The sign-in completes inside startChromeTab, so a redirect back to the app carries nothing more. */
    public void handleRedirection(Activity activity) {
    }

    public void revoke(OnLogoutListener listener) {
        if (!isUserSignedIn()) {
            listener.onLogoutFailed();
            return;
        }
        store.setIntoStoredPref(TOKEN_KEY, null);
        listener.onLogoutSuccess();
    }
}
