package com.brinerio.ioisupport

import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.start
import com.brinerio.ioisupport.TestSupport.texts
import com.zoho.creator.framework.user.ZOHOUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartSignInTest {

    @Test
    fun launchShowsSignIn() {
        val splash = start(SplashScreen::class.java).get()
        assertTrue(texts(splash.window.decorView).toString(), texts(splash.window.decorView).contains("Sign in"))
    }

    @Test
    fun signInOpensDashboardWithUser() {
        val next = signIn()
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, next.component!!.className)
        val user = next.getParcelableExtra<ZOHOUser>("ZOHOUSER")
        assertNotNull(user)
    }
}
