// Stand-in for the SDK's user store: the place (given by the app) where the signed-in user's details are kept as key/value strings.
package com.zoho.creator.framework.user;

public interface UserStorage {

    String getValue(String key);

    /** A null value removes the key. */
    void setValue(String key, String value);
}
