/*
 * Shows a title and a text passed in through newInstance. The values travel in the arguments
 * bundle, so they survive recreation. They are set on the views in onActivityCreated, after the
 * view exists.
 */
package com.lorvavo.bartoappfree

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class TextFragment(): Fragment() {

    companion object {
        fun newInstance(txt: String?, title: String?, razdel: String): Fragment {
            val fragment = TextFragment()

            val args = Bundle()
            args.putString("txt", txt)
            args.putString("title", title)
            args.putString("razdel", razdel)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.textlistitemfragment, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireArguments() throws if the fragment was made without arguments. A missing key
        // gives null, which leaves the TextView empty.
        requireView().findViewById<TextView>(R.id.textForSwipe).text = requireArguments().getString("txt")

        requireView().findViewById<TextView>(R.id.titleForSwipe).text = requireArguments().getString("title")

    }

}
