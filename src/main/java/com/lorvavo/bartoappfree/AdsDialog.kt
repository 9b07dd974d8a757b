/*
 * Shows a dialog from the adsdialog layout, closed by its done image, and reports to the host
 * activity through NoticeDialogListener. onAttach binds the activity as the listener, so the host
 * must implement the interface. Both dismiss and onDestroy call onDialogPositiveClick before the
 * superclass method runs. newInstance stores a content string in the fragment arguments.
 */
package com.lorvavo.bartoappfree

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment

class  AdsDialog : DialogFragment(){
    var mListener: NoticeDialogListener? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.adsdialog,container,false)
        view.findViewById<ImageView>(R.id.done).setOnClickListener {
            dismiss()
        }
        return view
    }
    /**
     * Calls that reach this override, including the done click, notify the listener before the
     * dialog closes.
     */
    override fun dismiss() {
        mListener?.onDialogPositiveClick(this)

        super.dismiss()
    }
    interface NoticeDialogListener {
        fun onDialogPositiveClick(dialog: DialogFragment?)
    }
    override fun onDestroy() {
        mListener?.onDialogPositiveClick(this)
        super.onDestroy()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // activity, instead of failing later at callback time.
            mListener = activity as NoticeDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement NoticeDialogListener")
        }
    }
    override fun onStart() {
        super.onStart()
    }
    companion object {
        fun newInstance(content: String): AdsDialog {
            val f = AdsDialog()
            val args = Bundle()
            args.putString("content", content)
            f.arguments = args
            return f
        }
    }
}
