/*
 * Runs a background thread that animates a loading label until it is stopped. Every 400 ms it
 * pushes the text with zero to three trailing dots to the current dashboard fragment.
 */
package com.brinerio.ioisupport

class LoadingTextViewThread(private val text: String) : Thread() {
    private var isInteruptionOcuured = false

    override fun run() {
        try {
            // The stop flag is checked only after a full four-step cycle, so stopping can take
            // about 1.6 seconds. An interrupt during sleep ends the thread through the catch.
            while (!this.isInteruptionOcuured) {
                var i = 0
                while (i < 4) {
                    if (i == 0) {
                        sendTextToUI(this.text)
                    } else if (i == 1) {
                        sendTextToUI(this.text + ".")
                    } else if (i == 2) {
                        sendTextToUI(this.text + "..")
                    } else if (i == 3) {
                        sendTextToUI(this.text + "...")
                    }
                    sleep(400)
                    i++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendTextToUI(text: String) {
        val creatorDashboardFragment = CreatorDashboardFragment.fragmentInstance
        // Updates are dropped while no fragment instance exists or while it is not added.
        if (creatorDashboardFragment != null && creatorDashboardFragment.isAdded()) {
            creatorDashboardFragment.setTextToLoading(text)
        }
    }

    fun stopThread() {
        this.isInteruptionOcuured = true
    }
}
