/*
 * Covers the daily noon alarm, the reminder and update notifications raised by AlarmReceiver, the
 * receivers for boot and package replacement, and the version toast from MainTabsActivity. State
 * passes through "bartopref": "bartolastrunpref" is the last run time, "countDay" a number of days
 * and "bartocurverspref" the last versionCode handled. Notifications are read back by id 1234 and
 * alarms from the shadow AlarmManager.
 */
package com.lorvavo.bartoappfree

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.lorvavo.bartoappfree.ads.InterAds
import com.lorvavo.bartoappfree.service.AlarmReceiver
import com.lorvavo.bartoappfree.service.AppUpgradeReceiver
import com.lorvavo.bartoappfree.service.SampleBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The daily reminders and update notices, and the version toast. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("bartopref", Context.MODE_PRIVATE)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private val alarms get() = app.getSystemService(AlarmManager::class.java)

    /**
     * Returns the text of notification 1234 with a null tag, or null when none is posted.
     */
    private fun notice() = shadowOf(notifications).getNotification(null, 1234)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /**
     * The next alarm must wake the device, repeat daily, fire at 12:00 local time and reach
     * AlarmReceiver through its PendingIntent.
     */
    private fun assertNoonAlarm() {
        val alarm = shadowOf(alarms).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val noon = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, noon.get(Calendar.MINUTE))
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun tabsAndBootSetTheNoonAlarm() {
        InterAds.mInterstitialAd = null
        Robolectric.buildActivity(MainTabsActivity::class.java).setup()
        assertNoonAlarm()

        // A receiver call with any action other than BOOT_COMPLETED schedules nothing;
        // BOOT_COMPLETED sets the same noon alarm.
        SampleBootReceiver().onReceive(app, Intent("android.intent.action.SCREEN_ON"))
        assertNull(shadowOf(alarms).nextScheduledAlarm)
        SampleBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNoonAlarm()
    }

    @Test
    fun alarmRemindsAfterCountDayElseTellsOfAnUpdateOnce() {
        val day = TimeUnit.DAYS.toMillis(1)
        // With the last run eight days ago and no countDay stored, the alarm posts the reminder
        // and stores a countDay of 30.
        prefs.edit().putLong("bartolastrunpref", System.currentTimeMillis() - 8 * day).commit()
        AlarmReceiver().onReceive(app, Intent())
        assertEquals(app.getString(R.string.reminder), notice())
        assertEquals(30L, prefs.getLong("countDay", 0))

        // Within countDay: the update notice, once for a higher versionCode.
        notifications.cancelAll()
        // Eight days is now less than countDay, so the alarm posts the update notice and leaves
        // the stored last run time unchanged.
        val lastRun = System.currentTimeMillis() - 8 * day
        prefs.edit().putLong("bartolastrunpref", lastRun).commit()
        AlarmReceiver().onReceive(app, Intent())
        assertEquals(app.getString(R.string.updateInfo), notice())
        assertEquals(lastRun, prefs.getLong("bartolastrunpref", 0)) // the days keep counting
        assertEquals(1, prefs.getInt("bartocurverspref", 0))
        // The stored versionCode now equals the installed one, so the next alarm posts nothing.
        notifications.cancelAll()
        AlarmReceiver().onReceive(app, Intent())
        assertNull(notice())

        // A package replacement posts the update notice even though the stored version already
        // matches.
        AppUpgradeReceiver().onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(app.getString(R.string.updateInfo), notice())
    }

    /** The check runs on a Timer thread 1.5 s after onResume. */
    private fun resumeAndWait(done: () -> Boolean) {
        // Builds the tabs, then polls for up to 5 s of real time, draining the main looper every
        // 50 ms so that what the Timer thread posts gets run.
        InterAds.mInterstitialAd = null
        Robolectric.buildActivity(MainTabsActivity::class.java).setup()
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    @Test
    fun versionToastOnlyAfterAnUpgrade() {
        // The first check only stores version 1 and shows no toast.
        resumeAndWait { prefs.getInt("bartocurverspref", 0) == 1 }
        assertNull(ShadowToast.getLatestToast())

        // Raising the installed versionCode to 2 makes the next check toast the update text and
        // store 2.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        resumeAndWait { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.updateInfo), ShadowToast.getTextOfLatestToast())
        assertEquals(2, prefs.getInt("bartocurverspref", 0))
    }
}
