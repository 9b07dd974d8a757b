/*
 * Hosts a two-tab pager and keeps a daily inexact alarm broadcast scheduled. It stores the launch
 * time in shared preferences and shows or hides the ad-removal button from a stored purchase flag.
 * It also drives Play in-app updates: onCreate queries update info and starts a flexible or
 * immediate flow, onResume shows the restart snackbar again or resumes an immediate flow, and the
 * install listener reacts to install states. onResume also starts a delayed one-shot check that
 * compares the saved version code with the installed one. Back press and destruction both start
 * ExitActivity.
 */
package com.lorvavo.bartoappfree

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.lorvavo.bartoappfree.adapter.MainTabsAdapter
import com.lorvavo.bartoappfree.bill.Billing
import com.lorvavo.bartoappfree.service.AlarmReceiver
import es.dmoral.toasty.Toasty
import java.util.Calendar
import java.util.Timer
import kotlin.concurrent.schedule

class MainTabsActivity : AppCompatActivity() {
    private var alarmMgr: AlarmManager? = null
    private lateinit var alarmIntent: PendingIntent

    /**
     * Lazy, so the instance that checkForAppUpdate registers is the same one onDestroy
     * unregisters. A DOWNLOADED state offers a restart through the snackbar, and an INSTALLED
     * state detaches this listener.
     */
    private val appUpdatedListener: InstallStateUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED)
                    popupSnackbarForCompleteUpdate()
                else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    appUpdateManager.unregisterListener(this)
                }
            }
        }
    }

    private fun checkForAppUpdate() {

        // The query is asynchronous and only a success listener is attached, so a failed query
        // does nothing.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    // Flexible is preferred when both types are allowed. If neither is allowed the
                    // value is null and no flow starts.
                    val updateType: Int? =
                        if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) AppUpdateType.FLEXIBLE
                        else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) AppUpdateType.IMMEDIATE
                        else null

                    // Only the immediate branch registers the install listener.
                    if (updateType == AppUpdateType.IMMEDIATE) {
                        appUpdateManager.registerListener(appUpdatedListener)
                    }
                    if (updateType != null) {
                        // Opens the Play update UI. Its outcome comes back to onActivityResult
                        // under APP_UPDATE_REQUEST_CODE.
                        appUpdateManager.startUpdateFlowForResult(
                            info,
                            updateType,
                            this,
                            APP_UPDATE_REQUEST_CODE
                        )
                    }
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    internal val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // Any result other than RESULT_OK for the update request, including a user cancel,
            // shows an info toast.
            if (resultCode != Activity.RESULT_OK) {
                Toasty.info(this, "Обновление не удалось, попробуйте перезапустить приложение", Toast.LENGTH_SHORT).show()
            }
        }

    }

    companion object {
        /**
         * Matches update-flow results in onActivityResult. It only has to differ from other
         * request codes this activity uses.
         */
        private const val APP_UPDATE_REQUEST_CODE = 1991
    }

    internal fun popupSnackbarForCompleteUpdate() {

        // Anchored to the buttonBill view. LENGTH_INDEFINITE keeps it on screen until the action
        // is tapped or it is dismissed.
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.buttonBill),
            "Обновление было скачано.",
            Snackbar.LENGTH_INDEFINITE
        )
        // completeUpdate installs the already downloaded update and restarts the app.
        snackbar.setAction("RESTART") { view -> appUpdateManager.completeUpdate() }
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        snackbar.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tabs)

        MobileAds.initialize(this) { }

        // Daily alarm around noon
        val calendar: Calendar = Calendar.getInstance().apply {
            // Only the hour and minute are overwritten, so seconds and milliseconds keep their
            // current values. At 15:40:27 this yields today at 12:00:27, a time already past, so
            // the first alarm is due at once.
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
        }

        alarmMgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmIntent = Intent(this, AlarmReceiver::class.java).let { intent ->
            PendingIntent.getBroadcast(this, 0, intent, 0)
        }

        val prefs: SharedPreferences = getSharedPreferences(
            getString(R.string.bartopref), Context.MODE_PRIVATE)
        val rekKey = resources.getString(R.string.rek_off)

        val editor = prefs.edit()
        // Written with apply, which commits in the background without blocking onCreate.
        editor.putLong(getString(R.string.bartolastrunpref), System.currentTimeMillis())
        editor.apply()

        val repeatIntent = Intent(this, AlarmReceiver::class.java).let { intent ->
            PendingIntent.getBroadcast(this, 0, intent, 0)
        }

        // An existing alarm whose PendingIntent matches (same receiver, request code 0) is
        // replaced, so running onCreate again keeps one daily alarm rather than adding more.
        // RTC_WAKEUP can wake the device, and the system may shift the inexact time.
        alarmMgr?.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY,
            repeatIntent
        )

        // Keeps the screen on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val viewPagerAdapter = MainTabsAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.viewPagerMain)

        BartoAppFree.billing.mBillingClient.queryPurchases("rek_off")

        // A click starts the purchase only while rekOff is false. Every click also adds a refresh
        // listener that hides the button and zeroes the pager margins once rekOff becomes true.
        findViewById<Button>(R.id.buttonBill).setOnClickListener {
            if (!BartoAppFree.billing.rekOff) BartoAppFree.billing.launchBilling(
                "rek_off",
                this
            )
            Billing.RekOffChange.rekoffListeners.add(object: Billing.InterfaceRefreshList{
                override fun refreshListRequest() {
                    if (BartoAppFree.billing.rekOff){
                        findViewById<Button>(R.id.buttonBill).visibility = View.GONE
                        val param = findViewById<ViewPager>(R.id.viewPagerMain).layoutParams as ViewGroup.MarginLayoutParams
                        param.setMargins(0,0,0,0) // left,top,right, bottom
                        findViewById<ViewPager>(R.id.viewPagerMain).layoutParams = param
                    }
                }
            })
        }

        // The flag stored in preferences, false when absent, overwrites billing.rekOff before any
        // visibility decision below.
        val rekOff = prefs.getBoolean(rekKey, false)
        BartoAppFree.billing.rekOff = rekOff

        if (BartoAppFree.billing.rekOff) {
            findViewById<Button>(R.id.buttonBill).visibility = View.GONE
            // Zero margins on every side for the pager once the button is hidden.
            val param = findViewById<ViewPager>(R.id.viewPagerMain).layoutParams as ViewGroup.MarginLayoutParams
            param.setMargins(0,0,0,0) // left,top,right, bottom
            findViewById<ViewPager>(R.id.viewPagerMain).layoutParams = param
        }

        viewPager.adapter = viewPagerAdapter

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Tabs are built from the adapter's pages, so the getTabAt(0) and getTabAt(1) calls with
        // !! below throw unless the adapter supplies at least two pages.
        tabLayout.setupWithViewPager(viewPager)

        val inflater = layoutInflater
        // With a null root, the layout params on the root of tabstyle are not applied.
        val customTabView = inflater.inflate(R.layout.tabstyle, null)
        val tabName = customTabView.findViewById<TextView>(R.id.title)
        tabName.text = "АГНИЯ БАРТО"

        tabLayout.getTabAt(0)!!.customView = customTabView

        // Custom view for the second tab
        val customTabView2 = inflater.inflate(R.layout.tabstyle, null)
        val tabName2 = customTabView2.findViewById<TextView>(R.id.title)
        tabName2.text = "ЕЩЁ ПРИЛОЖЕНИЯ"

        tabLayout.getTabAt(1)!!.customView = customTabView2
        
        // Ads load only when ad removal is not active.
        if (!BartoAppFree.billing.rekOff) {
            findViewById<Button>(R.id.buttonBill).visibility = View.VISIBLE
            BartoAppFree.IAds.Load(this)
        }

        if (BartoAppFree.billing.rekOff) {
            findViewById<Button>(R.id.buttonBill).visibility = View.GONE
        }

        checkForAppUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. A download that finished while the app was away brings the restart
        // snackbar back, and an immediate update that was interrupted is restarted.
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->

            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
                popupSnackbarForCompleteUpdate()
            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        APP_UPDATE_REQUEST_CODE
                    )
                }
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }

        // Non-daemon timer thread that runs the block once after 1500 ms. The block is off the
        // main thread, which is why the toast goes through runOnUiThread.
        val versionTimer = Timer("Version", false)
        versionTimer.schedule(1500)
        {
            val prefs: SharedPreferences = getSharedPreferences(
                getString(R.string.bartopref), Context.MODE_PRIVATE
            )
            val editor = prefs.edit()
            val savedVersion = prefs.getInt(
                getString(R.string.bartocurverspref), 0)

            val info = this@MainTabsActivity.packageManager.getPackageInfo(this@MainTabsActivity.packageName, 0)
            val curVers = info.versionCode

            // Cases: saved 0 and current 12 stores 12 with no toast; saved 11 and current 12 shows
            // the update toast and stores 12; saved 12 and current 12 changes nothing.
            if (savedVersion == 0) {
                editor.putInt(
                    getString(R.string.bartocurverspref),
                    curVers
                )
                editor.apply()
            } else if (savedVersion < curVers) {

                runOnUiThread {
                    Toasty.info(
                        this@MainTabsActivity,
                        getString(R.string.updateInfo), Toast.LENGTH_LONG, true
                    ).show()
                }

                editor.putInt(
                    getString(R.string.bartocurverspref),
                    curVers
                )
                editor.apply()
            }
            // Cancelling after the single run ends the timer thread, so a new Timer on each resume
            // does not leave threads behind.
            versionTimer.cancel()

        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // ExitActivity is started both on back press and on destroy (not on a configuration change),
        // so a back press followed by destruction may start it twice.
        if (!isChangingConfigurations) startActivity(Intent(this, ExitActivity::class.java))
        // Detaches the install listener so it stops calling into this activity after destruction.
        appUpdateManager.unregisterListener(appUpdatedListener)
        super.onDestroy()
    }

    /**
     * super is not called, so a back press does not finish this activity. It only starts
     * ExitActivity.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, ExitActivity::class.java))
    }

}
