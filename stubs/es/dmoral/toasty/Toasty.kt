// Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: only the calls
// the app makes, each answering with a plain android Toast of the given text.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    /**
     * Ignores withIcon; a plain Toast without Toasty's info styling.
     */
    fun info(context: Context, message: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)
}
