// Stand-in for the SDK's customer portal model: the portal's id, domain, sign-in kind and the application it serves.
package com.zoho.creator.framework.model;

public class ZCPortal {

    private final long portalID;
    private final String portalDomainWithoutPrefix;
    private final String mobilePortalURL;
    private final boolean hasSAMLAuth;
    private int statusInt = 1;
    private String appOwner;
    private String appLinkName;
    private String appDisplayName;

    public ZCPortal(long portalID, String portalDomainWithoutPrefix, String mobilePortalURL, boolean hasSAMLAuth) {
        this.portalID = portalID;
        this.portalDomainWithoutPrefix = portalDomainWithoutPrefix;
        this.mobilePortalURL = mobilePortalURL;
        this.hasSAMLAuth = hasSAMLAuth;
    }

    public long getPortalID() {
        return portalID;
    }

    public String getPortalDomainWithoutPrefix() {
        return portalDomainWithoutPrefix;
    }

    public String getMobilePortalURL() {
        return mobilePortalURL;
    }

    public boolean getHasSAMLAuth() {
        return hasSAMLAuth;
    }

    /** Status of the portal lookup: 1 found, 2 no such portal. */
    public int getStatusInt() {
        return statusInt;
    }

    public void setStatusInt(int statusInt) {
        this.statusInt = statusInt;
    }

    /** The application the portal serves. */
    public void setApplication(String appOwner, String appLinkName, String appDisplayName) {
        this.appOwner = appOwner;
        this.appLinkName = appLinkName;
        this.appDisplayName = appDisplayName;
    }

    public String getAppOwner() {
        return appOwner;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }
}
