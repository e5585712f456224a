/*
 * Chooses the OAuth provider for an app mode and keeps one as the process-wide default. The
 * no-argument getter fills the default on first use with the general provider.
 * setDefaultOAuthProvider replaces it with the provider for a given mode.
 */
package com.brinerio.ioisupport;

public class CreatorOAuthUtil {
	/**
	 * Filled lazily by getOAuthProvider(), or replaced by setDefaultOAuthProvider. Only the setter
	 * is synchronized.
	 */
	private static CreatorOAuthProvider defaultProvider = null;

	public static CreatorOAuthProvider getOAuthProvider() {
		if(defaultProvider == null) {
			defaultProvider = ZCreatorApplicationExtension.provideOAuthProvider(ZCreatorApplication.delegate);
		}
		return defaultProvider;
	}

	/**
	 * Any mode other than 3 or 2, for example 0 or 1, gets the general provider. This overload
	 * never reads or changes the cached default.
	 */
	public static CreatorOAuthProvider getOAuthProvider(int appMode) {
		CreatorOAuthProvider oAuthProvider = null;
		// 3: automation app, 2: client portal app
		if(appMode == 3) {
			oAuthProvider = AutomationOAuthProvider.getInstance();
		} else if(appMode == 2) {
			oAuthProvider = ZCreatorApplicationExtension.provideClientPortalOAuthProvider(ZCreatorApplication.delegate);
		} else {
			oAuthProvider = ZCreatorApplicationExtension.provideOAuthProvider(ZCreatorApplication.delegate);
		}
		return oAuthProvider;
	}

	public synchronized static void setDefaultOAuthProvider(int appMode) {
		defaultProvider = CreatorOAuthUtil.getOAuthProvider(appMode);
	}
}
