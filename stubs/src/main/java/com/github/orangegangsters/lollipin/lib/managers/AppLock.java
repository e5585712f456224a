// Stand-in for the PIN lock library's lock: keeps a hash of the passcode under "PASSCODE" in the default SharedPreferences and checks typed passcodes against it.
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AppLock {
    /** The PIN screen types, passed to AppLockActivity as the EXTRA_TYPE extra. */
    public static final int ENABLE_PINLOCK = 0;
    public static final int CONFIRM_PIN = 3;
    public static final int UNLOCK_PIN = 4;

    public static final String EXTRA_TYPE = "type";

    private static final String PASSCODE_KEY = "PASSCODE";
    private static final String SALT_KEY = "PASSCODE_SALT";

    private final SharedPreferences preferences;
    private int logoId;

    AppLock(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public int getLogoId() {
        return logoId;
    }

    /** Stores the passcode (salted hash); null removes it, so no lock is shown any more. */
    public boolean setPasscode(String passcode) {
        if (passcode == null) {
            return preferences.edit().remove(PASSCODE_KEY).remove(SALT_KEY).commit();
        }
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
        return preferences.edit().putString(SALT_KEY, salt).putString(PASSCODE_KEY, hash(salt, passcode)).commit();
    }

    public boolean checkPasscode(String passcode) {
        String stored = preferences.getString(PASSCODE_KEY, null);
        String salt = preferences.getString(SALT_KEY, "");
        return stored != null && passcode != null && stored.equals(hash(salt, passcode));
    }

    private static String hash(String salt, String passcode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + passcode).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
