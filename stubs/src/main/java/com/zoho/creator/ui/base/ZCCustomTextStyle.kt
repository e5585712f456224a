// Stand-in for the SDK's text weights of its custom text views.
package com.zoho.creator.ui.base

enum class ZCCustomTextStyle { NORMAL, SEMI_BOLD }
