// Stand-in for the SDK's async status values.
package com.zoho.creator.ui.base.common

enum class ResourceStatus { LOADING, SUCCESS, ERROR }
