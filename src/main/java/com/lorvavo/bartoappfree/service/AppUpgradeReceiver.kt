/*
 * Posts the update-info notification for any broadcast it receives, without checking the intent's
 * action; a null context makes it return silently.
 */
package com.lorvavo.bartoappfree.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lorvavo.bartoappfree.R

class AppUpgradeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        val notification = Notification()
        val text = context.getString(R.string.updateInfo)
        notification.CreateNotification(context, text)
    }
}
