// Stand-in for the SDK's progress sink of an offline download of a component's tables.
package com.zoho.creator.ui.base

interface OfflineHelper {
    fun setProgress(tableName: String, progress: Long, isInitialDownload: Boolean)
    fun setFinished(tableName: String, isCancel: Boolean)
    fun setErrorOccurred(tableName: String?, e: Exception?)
    fun isCancelled(tableName: String): Boolean
    fun initialDownloadStarted(tableName: String, totalCount: Int, isFirstChunk: Boolean)
}
