package com.brinerio.ioisupport

/**
 * A component stored in the records database, searched by name and link name on the dashboard.
 */
class CachedComponent(val applicationID: String, val componentName: String, val componentLinkName: String)
