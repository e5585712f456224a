/*
 * Provides automation sign-in and access tokens through the CreatorOAuthProvider interface as one
 * shared instance. init reads the token URL and user name from the Login preferences and decides
 * whether a user is signed in. getToken loads the cached token and its timestamps into memory and
 * returns that token until its expiry, shifted by the client-server clock gap, has passed. After
 * that it fetches a new token through the framework, parses the JSON reply, and stores the result
 * in memory and in the preferences. Most other interface methods do nothing or return fixed
 * values.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AutomationOAuthProvider implements CreatorOAuthProvider {

    /**
     * Created once when the class loads; the constructor is private, so getInstance returns this
     * single object.
     */
    private static final CreatorOAuthProvider INSTANCE = new AutomationOAuthProvider();

    /**
     * Only init and clearAutomationAccessToken change this; isUserSignedIn returns it without
     * using its context.
     */
    private boolean isUserSignedIn = false;

    private String automationTokenUrl = null;
    private String automationUserName = null;
    private String automationAuthtoken = null;

    /**
     * All three are in milliseconds. The gap is the client clock minus the server clock at the
     * moment the last token was fetched.
     */
    private long tokenGeneratedTimestamp = 0;
    private long tokenExpiryTimestamp = 0;
    private long clientServerTimeGap = 0;

    private AutomationOAuthProvider(){

    }

    public static CreatorOAuthProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context mContext) {
        SharedPreferences mPrefs = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
        automationTokenUrl = mPrefs.getString("Automation_URL", "");
        automationUserName = mPrefs.getString("Automation_UserName", "");
        // Dropping the in-memory token makes the next getToken reload the token details from
        // preferences.
        automationAuthtoken = null;

        // Signed in only when both the URL and the user name are non-empty; a missing key reads as
        // "" and so counts as signed out.
        isUserSignedIn = !(automationTokenUrl.isEmpty() || (automationUserName == null) || automationUserName.isEmpty());
    }

    @Override
    public boolean isUserSignedIn(Context mContext) {
        return isUserSignedIn;
    }

    @Override
    public void presentAccountChooser(Activity context, OAuthTokenCallback clientTokenCallback, String infoMessage) {
        // AutomationOAuthProvider has no implementation for Account Chooser views
    }

    @Override
    public void initWithBaseURL(Context mContext, CreatorOAuthInfo oAuthInfo) {
    }

    @Override
    public void handleRedirection(Activity activity) {
        // AutomationOAuthProvider has no implementation of app redirection
    }

    @Override
    public String handleUnConfirmedUser(Context context) throws ZCException {
        return null;
    }
    
    @Override
    public Object getToken(Context mContext) throws ZCException {

        // If token not in memory, read from Shared prefs and load the token details to memory.
        if((automationAuthtoken == null) || (automationAuthtoken.isEmpty())) {
            SharedPreferences mPrefs = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
            automationAuthtoken = mPrefs.getString("automationAuthtoken", null);
            tokenGeneratedTimestamp = mPrefs.getLong("automationTokenGeneratedTime", 0);
            tokenExpiryTimestamp = mPrefs.getLong("automationTokenExpiryTime", 0);
            clientServerTimeGap = mPrefs.getLong("automationClientServerTimeGap", 0);
        }

        // Return a new access token if expired. or return the existing token.
        if(System.currentTimeMillis() > (tokenExpiryTimestamp + clientServerTimeGap))
            return getNewAutomationToken(mContext);
        else
            return automationAuthtoken;
    }

    @Override
    public void enhanceToken(Context mContext, OAuthTokenCallback clientTokenCallback) {
        // No token is enhanced; the callback receives null at once.
        clientTokenCallback.onTokenFetchComplete(null);
    }

    @Override
    public void logOutFromApp(Context mContext, OAuthLogoutListener logoutListener) {
        clearAutomationAccessToken();
        // The listener is told of success immediately after the in-memory fields are reset.
        logoutListener.onLogoutSuccess();
    }

    @Override
    public void setZohoUserFromUserData(Context mContext) {

        try {
            // Sets a current user built from empty strings and an empty list; a ZCException from
            // that is only logged.
            ZOHOUser.setZOHOUser(new ZOHOUser("", "", new ArrayList<>(1), "", ""));
        } catch (ZCException e) {
            Log.e("Automation AuthProvider", e.getMessage());
        }
    }

    @Override
    public String transformURL(Context mContext, String url) {
        // URLs are returned unchanged.
        return url;
    }

    @Override
    public void changeToCNSetup(Context mContext, boolean isCustomerSetup) {
    }

    @Override
    public boolean checkAndLogout(Context mContext){
        // Always reports that no logout took place.
        return false;
    }

    /**
     * Utility method to retrieve a new Automation accessTOken using configured username and authTokenURL from Portal.
     *
     * @throws ZCException
     */
    private String getNewAutomationToken(Context mContext) throws ZCException {
        try {
            ZOHOCreator ZOHOCreatorObj = ZOHOCreator.INSTANCE;

            // Uses the URL and user name loaded by init, with null as the third argument.
            String automationResponse = ZOHOCreatorObj.getAuthtokenForAutomation(automationTokenUrl, automationUserName, null);
            JSONObject responseContentObj = new JSONObject(automationResponse);

            // The first 16 characters of the oauthtoken value are dropped. A value shorter than
            // that throws StringIndexOutOfBoundsException, which neither catch below handles.
            String authTokenString = responseContentObj.getString("oauthtoken").substring(16);

            // All three timestamps use this pattern and are parsed in the device's default time
            // zone; a missing key fails as a JSONException.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Client time is read right after the response arrives, so the gap compares the two
            // clocks at about the same moment.
            long clientCurrentTime = System.currentTimeMillis();
            Date tokenExpiryDate = dateFormat.parse(responseContentObj.getString("tokenExpiryTimeStamp"));
            Date tokenGeneratedDate = dateFormat.parse(responseContentObj.getString("tokenGeneratedTimeStamp"));
            Date serverCurrentDate = dateFormat.parse(responseContentObj.getString("currentSystemTime"));;

            automationAuthtoken = authTokenString;
            tokenGeneratedTimestamp = tokenGeneratedDate.getTime();
            tokenExpiryTimestamp = tokenExpiryDate.getTime();
            // For example, a client time of 10,000 and a server time of 9,000 give a gap of 1,000.
            clientServerTimeGap = clientCurrentTime - serverCurrentDate.getTime();
            // Store the auth token details to shared prefs for persisting throughout the device storage.
            SharedPreferences prefs = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
            // apply writes in the background, but the fields above are already updated, so later
            // calls in this process don't wait on the write.
            prefs.edit().putString("automationAuthtoken", automationAuthtoken)
                    .putLong("automationTokenGeneratedTime", tokenGeneratedTimestamp)
                    .putLong("automationTokenExpiryTime", tokenExpiryTimestamp)
                    .putLong("automationClientServerTimeGap", clientServerTimeGap)
                    .apply();

            return authTokenString;
        } catch(JSONException e){
            Log.e("JSON Exception", e.getMessage());
            // Both parse failures become a ZCException with the same generic message and code 2,
            // and only the detail text differs.
            throw new ZCException(mContext.getResources().getString(R.string.commonerror_erroroccured),
                    2, "JSON Parsing exception");

        } catch(ParseException e){
            Log.e("Parse Exception", e.getMessage());
            throw new ZCException(mContext.getResources().getString(R.string.commonerror_erroroccured),
                    2, "Response value Parsing exception");
        }
    }

    private void clearAutomationAccessToken() {
        // Resets the in-memory fields only, so a later init reads the stored URL and user name
        // again.
        automationAuthtoken = null;
        tokenGeneratedTimestamp = 0;
        tokenExpiryTimestamp = 0;
        clientServerTimeGap = 0;
        automationUserName = null;
        automationTokenUrl = null;
        isUserSignedIn = false;
    }
}
