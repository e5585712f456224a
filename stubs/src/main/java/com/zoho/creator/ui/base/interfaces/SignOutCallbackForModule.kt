// Stand-in for the SDK's sign-out hook that each module implements.
package com.zoho.creator.ui.base.interfaces

import android.content.Context
import com.zoho.creator.framework.user.ZOHOUser

interface SignOutCallbackForModule {
    fun handleAppSignOut(context: Context, user: ZOHOUser?)
    fun afterAllModulesCleared(context: Context)
}
