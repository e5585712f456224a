/*
 * Starts the OAuth account chooser when the activity is first created. On success it sets the
 * signed-in user and starts SplashScreen as a fresh task, carrying over this activity's extras and
 * any saved deep link. On failure it hands the error code to MobileUtil and closes.
 */
package com.brinerio.ioisupport

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The sign-in screen: opens the sign-in provider's account chooser and, once signed in, hands over
 * to SplashScreen, which loads the user and opens the next screen, or the deep link it was started for.
 */
class ZohoCreatorLogin : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the chooser is already running, so it is not presented a second time.
        if (savedInstanceState != null) return
        CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(this, object : CreatorOAuthProvider.OAuthTokenCallback {
            override fun onTokenFetchInitiated() {}

            override fun onTokenFetchComplete(bundle: Bundle?) {
                CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationContext)
                val intent = Intent(this@ZohoCreatorLogin, SplashScreen::class.java)
                // CLEAR_TASK with NEW_TASK removes this sign-in screen from the back stack, so
                // Back from SplashScreen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                // All extras from the intent that started sign-in are passed on unchanged.
                this@ZohoCreatorLogin.intent.extras?.let { intent.putExtras(it) }
                // SplashScreen opens a link only from its intent's data: the link kept through sign-in goes back there.
                this@ZohoCreatorLogin.intent.getStringExtra("DEEPLINKING_URL")?.let { intent.data = Uri.parse(it) }
                startActivity(intent)
                finish()
            }

            override fun onTokenFetchFailed(err: CreatorOAuthProvider.OAuthErrorCode) {
                MobileUtil.handleOAuthError(this@ZohoCreatorLogin, err)
                // The activity closes after any failure, whatever MobileUtil shows.
                finish()
            }
        }, null)
    }
}
