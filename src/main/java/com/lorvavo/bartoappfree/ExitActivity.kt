/*
 * Builds the exit screen. It shows a grid of other apps from OtherActivity.apps() through
 * ExitAdapter, plus buttons that return to MainTabsActivity, open store or social pages, or quit.
 * The store buttons try the market scheme first and fall back to the web address. The social and
 * exit handlers clear BartoAppFree.IAds.rekshow, so this screen relies on BartoAppFree.onCreate
 * having set IAds. Quitting cancels a notification, sends the task to the background and ends the
 * process.
 */
package com.lorvavo.bartoappfree

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvavo.bartoappfree.adapter.ExitAdapter
import kotlin.system.exitProcess

class ExitActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.exit_activity)
        val grid = findViewById<GridView>(R.id.grid)
        grid.adapter = ExitAdapter(this, OtherActivity.apps())
        val backBtn = findViewById<Button>(R.id.backBtn)
        val exitBtn = findViewById<Button>(R.id.exitBtn)
        val preview = findViewById<ImageView>(R.id.game_preview)
        backBtn.setOnClickListener {
            // CLEAR_TOP together with SINGLE_TOP returns to an existing MainTabsActivity and
            // finishes this screen and any others above it, instead of stacking a new copy.
            val intent = Intent(this, MainTabsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ContextCompat.startActivity(this, intent, null)
        }
        // The preview image behaves exactly like the back button.
        preview.setOnClickListener {
            val intent = Intent(this, MainTabsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ContextCompat.startActivity(this, intent, null)
        }
        val ocenkabtn: Button = findViewById(R.id.ocenkaBtn)
        // Opens this app's store page through the market scheme. If no app handles that scheme,
        // ActivityNotFoundException is caught and the same page opens over https.
        ocenkabtn.setOnClickListener {
                try {
                    this@ExitActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + this@ExitActivity.packageName)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    this@ExitActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + this@ExitActivity.packageName)
                        )
                    )
                }
        }
        val allappsbtn: Button = findViewById(R.id.allappsBtn)
        // Uses the same market-then-https fallback as the rating button, but for the developer
        // page.
        allappsbtn.setOnClickListener {
                try {
                    this@ExitActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://dev?id=0000000000000000000")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    this@ExitActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")
                        )
                    )
                }
        }
        val VkButton = findViewById<ImageView>(R.id.vkBtn)
            VkButton.setOnClickListener {
                val intent =  Intent(Intent.ACTION_VIEW,
                                Uri.parse( "https://vk.com/example-developer"))
                startActivity(intent)
                // Clears the rekshow flag once the external page is launched, as the Instagram and
                // exit handlers also do.
                BartoAppFree.IAds.rekshow = false
            }
        val instBtn = findViewById<ImageView>(R.id.instBtn)
        instBtn.setOnClickListener {
            val intent =  Intent(Intent.ACTION_VIEW,
                Uri.parse( "https://www.instagram.com/example-developer/"))
            startActivity(intent)
            BartoAppFree.IAds.rekshow = false
        }
        // Order matters here. The notification is cancelled and the task is sent to the background
        // before exitProcess ends the process, because nothing after that call would run.
        exitBtn.setOnClickListener{
            BartoAppFree.IAds.rekshow = false
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(1234)
            moveTaskToBack(true)
            exitProcess(-1)
        }
        }
        override fun onDestroy() {
            super.onDestroy()
        }

}
