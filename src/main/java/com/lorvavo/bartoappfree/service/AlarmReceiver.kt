/*
 * Each alarm compares whole days since the stored last-run time against a stored interval. Within
 * the interval, an update notice is posted only when the installed version code exceeds the saved
 * one, which is then saved so each upgrade is announced once. Once the interval has passed, the
 * count restarts from now, the interval becomes 30 days and a reminder is posted.
 */
package com.lorvavo.bartoappfree.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lorvavo.bartoappfree.R

import java.util.concurrent.TimeUnit

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val mPrefs =
            context?.getSharedPreferences(context.getString(R.string.bartopref), Context.MODE_PRIVATE)
        val mPrefsEdit = mPrefs?.edit()
        val lastRan = mPrefs?.getLong(context?.getString(R.string.bartolastrunpref), 0)
        val daysBetweenNotifications: Long = 7
        // A missing countDay key yields 7, so the first reminder waits a week.
        val countDay: Long = try {
            mPrefs?.getLong("countDay", daysBetweenNotifications)!!
        } catch (e: Exception) {
            daysBetweenNotifications
        }

        // Both values are days since the epoch: a last run on day 100 and now day 106 gives 6,
        // under 7, so no reminder.
        val currentDate = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
        val lastRunDate = TimeUnit.MILLISECONDS.toDays(lastRan!!)

        if (currentDate - lastRunDate < countDay) { // still within the reminder interval
            val savedVersion = mPrefs?.getInt(context?.getString(R.string.bartocurverspref), 0)
            val info = context?.packageManager?.getPackageInfo(context.packageName, 0)
            if (savedVersion!! < info!!.versionCode) {
                val notification = Notification()
                notification.CreateNotification(
                    context!!,
                    context.getString(R.string.updateInfo)
                )
                mPrefsEdit?.putInt(context.getString(R.string.bartocurverspref), info.versionCode)
                mPrefsEdit?.apply()
            }
        } else {
            // Later reminders wait at least 30 days since this one or the last launch.
            mPrefsEdit?.putLong(context?.getString(R.string.bartolastrunpref), System.currentTimeMillis())
            mPrefsEdit?.putLong("countDay", 30L)
            mPrefsEdit?.apply()
            val notification = Notification()
            notification.CreateNotification(context!!, context.getString(R.string.reminder))
        }
    }
}
