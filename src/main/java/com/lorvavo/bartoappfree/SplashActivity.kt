/*
 * Shows a splash image that grows from zero to full size with a bounce over two seconds. It then
 * opens MainTabsActivity and closes itself. Ad loading through BartoAppFree.IAds starts in
 * onCreate, before the animation begins.
 */
package com.lorvavo.bartoappfree

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Length of the animation in milliseconds.
     */
    val ANIMATION_DURATION = 2000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        // IAds must be set before this runs, or the lateinit read throws.
        BartoAppFree.IAds.Load(this)
        startAnimation()
    }

    private fun startAnimation() {
        val anim = ValueAnimator.ofFloat(0f, 1f)
        // The animator goes from 0 to 1, and the same value sets both scales, so the image keeps
        // its shape. A value of 1.0 is its natural size.
        anim.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            findViewById<ImageView>(R.id.imgSplash).scaleX = progress
            findViewById<ImageView>(R.id.imgSplash).scaleY = progress
        }

        anim.interpolator = BounceInterpolator()
        anim.duration = ANIMATION_DURATION
        val mainActivity = Intent(this, MainTabsActivity::class.java)

        anim.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    startActivity(mainActivity)
                    // finish() removes the splash, so going back from the main tabs does not
                    // return to it.
                    finish()
                }
            }
        )
        anim.start()
    }
}
