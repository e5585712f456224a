/*
 * Supplies application hooks as extension functions on ZCreatorApplication: OAuth scope strings,
 * the build configuration, and the OAuth providers to use. @file:JvmName lets Java call these as
 * static methods of ZCreatorApplicationExtension, passing the application as the first argument.
 */
@file:JvmName("ZCreatorApplicationExtension")

package com.brinerio.ioisupport

import com.zoho.creator.framework.interfaces.BuildConfiguration

fun ZCreatorApplication.getOAuthScopes(): String {
    // This string matches the else branch of the overload below, so changing one without the other
    // makes the two overloads disagree.
    return "ZohoCreator.meta.READ,ZohoCreator.data.READ,ZohoCreator.meta.CREATE,ZohoCreator.data.CREATE,ZohoCRM.modules.READ,ZohoCRM.users.READ,zohocontacts.userphoto.READ,ZohoContacts.contactapi.READ,sheetapp.ConvertAPI.READ,aaaserver.profile.READ"
}

fun ZCreatorApplication.getOAuthScopes(type: Int): String {
    when (type) {
        // Type 2 gets a reduced list with only the Creator meta and data scopes plus profile read.
        // Every other type, including unknown values, gets the full list.
        2 -> {
            return "ZohoCreator.meta.READ,ZohoCreator.data.READ,ZohoCreator.meta.CREATE,ZohoCreator.data.CREATE,aaaserver.profile.READ"
        }
        else -> {
            return "ZohoCreator.meta.READ,ZohoCreator.data.READ,ZohoCreator.meta.CREATE,ZohoCreator.data.CREATE,ZohoCRM.modules.READ,ZohoCRM.users.READ,zohocontacts.userphoto.READ,ZohoContacts.contactapi.READ,sheetapp.ConvertAPI.READ,aaaserver.profile.READ"
        }
    }
}


/**
 * <p>Return the BuildConfiguration implementation instance</p>
 *
 */
fun ZCreatorApplication.provideBuildConfigurationInstance(): BuildConfiguration {
    // A new instance bound to this application is created on each call.
    return IndividualPortalAppBuildPropertiesImpl(this)
}

/**
 * <p>Return no separate client portal OAuth provider.</p>
 *
 */
fun ZCreatorApplication.provideClientPortalOAuthProvider(): CreatorOAuthProvider? {
    return null
}

/**
 * <p>Return the required OAuth provider as per the client's use case.</p>
 *
 */
fun ZCreatorApplication.provideOAuthProvider(): CreatorOAuthProvider
{
    // Unlike the client portal hook above, which returns null, this always returns the object from
    // ClientPortalOAuthImpl.getInstance().
    return ClientPortalOAuthImpl.getInstance()
}
