// Stand-in for the SDK's sandbox mapping table: which sandbox environment an application is opened in.
package com.zoho.creator.framework.databases.user.daos;

public interface SandboxAppInfoTable {
    /** The sandbox environment stored for the application, or null when it runs in production. */
    String getSandboxEnvironment(String appOwner, String appLinkName);

    /** Stores the environment; null removes the mapping. */
    void setSandboxEnvironment(String appOwner, String appLinkName, String environment);
}
