// Stand-in for the SDK's user database: the signed-in user's tables (user, apps, sandbox mapping, workspaces).
package com.zoho.creator.framework.databases.user;

import com.zoho.creator.framework.databases.AbstractZCDatabase;
import com.zoho.creator.framework.databases.common.daos.UserDao;
import com.zoho.creator.framework.databases.user.daos.SandboxAppInfoTable;
import com.zoho.creator.framework.databases.user.daos.ZCAppTable;
import com.zoho.creator.framework.databases.user.daos.ZCWorkSpaceTable;

public abstract class UserDatabase extends AbstractZCDatabase {
    public abstract UserDao getUserTable();

    public abstract ZCAppTable getZCAppTable();

    public abstract SandboxAppInfoTable getSandboxMappingTable();

    public abstract ZCWorkSpaceTable getWorkSpaceTable();
}
