package com.brinerio.ioisupport

import android.util.Log
import android.view.View
import android.widget.Toast
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the post-login work on the IO dispatcher, then opens the next screen.
suspend fun SplashScreenForOnPremise.doInitialTasksWork(isUserLoggingIn: Boolean){
    // A portal ID of 0 selects the normal-app path; any other value selects the portal path.
    val isPortal = (ZOHOCreator.getPortalID() != 0L)
    try{
        withContext(Dispatchers.IO){
            MobileUtil.setIsFromSplash(true)
            viewModel.doWorkAfterLogin(isUserLoggingIn)
        }
        CreatorJAnalyticsUtil.setUserInstanceOnlyIfAlreadySet(this@doInitialTasksWork,viewModel.zohoUser)
        if(isPortal){
            startNextActivityForPortal()
        } else {
            startNextActivityForNormalApp()
        }
    } catch (e: ZCException) {
        Log.e("Splash - On Premise", e.message)
        // The user is told and gets the input screen back to try again.
        changeViewBackToInputScreen()
        Toast.makeText(this@doInitialTasksWork, e.message, Toast.LENGTH_LONG).show()
    } finally {
        // Runs on success, on ZCException and on any other exception, so the progress bar is
        // hidden in every case.
        screenProgressBar.setVisibility(View.GONE)
    }
}
