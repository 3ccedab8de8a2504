/*
 * Bottom-anchored comment editor. It shows a live character count, hands the typed text to an
 * outside OnPublishListener on publish, then clears the field and dismisses. Because the window is
 * told not to adjust for the soft keyboard, a global layout listener from KeyBoardUtil reports the
 * keyboard height and the decor view's bottom padding is set by hand to lift the input. That
 * listener is registered in initView and unregistered in onDestroy.
 */
package com.pelbefen.century.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.utils.KeyBoardUtil
import com.pelbefen.century.utils.OnSoftInputChangedListener

class WriteCommentDialog : BaseDialog() {
    companion object {
        fun newInstance(): WriteCommentDialog {
            return WriteCommentDialog()
        }
    }

    private lateinit var inputCounts: TextView
    private lateinit var etWrite: EditText
    /**
     * Kept so onDestroy can remove the same listener that initView registered.
     */
    private var globalListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun getDialogTag(): String = WriteCommentDialog::class.java.simpleName

    override fun initView() {


        mHelper?.apply {
            inputCounts = getView(R.id.input_counts) as TextView
            etWrite = getView(R.id.et_write) as EditText
            etWrite.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The counter is rebuilt from the full text length on each change; for
                    // example, 15 characters show "15/200".
                    inputCounts.text = "${s?.length}/200"
                }
            })
            setClick(R.id.close, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }

            })
            setClick(R.id.publish, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Publishing still clears the text and dismisses when no listener is set; the
                    // text is simply not delivered.
                    if (onPublishListener != null) {
                        onPublishListener?.publishComment(etWrite.text.toString())
                    }
                    etWrite.setText("")
                    dismiss()
                }

            })
            // The window is not resized or panned for the keyboard, so the padding logic below
            // positions the content instead.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            globalListener = KeyBoardUtil.registerSoftInputChangedListener(activity, object : OnSoftInputChangedListener {
                override fun onSoftInputChanged(height: Int) {
                    // Heights of 10 or less count as a hidden keyboard. Otherwise the padding is
                    // the height minus 100; for example, a 800 px keyboard gives 700 px of bottom
                    // padding.
                    if (height > 10) {
                        if (dialog?.window?.decorView != null) {
                            dialog?.window?.decorView?.setPadding(0, 0, 0, (height - 100))
                        }
                    } else {
                        // Padding is reset so the dialog returns to the bottom edge.
                        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
                    }
                }
            })
        }
    }

    /**
     * Fills the given array with the decor view's x and y screen coordinates; it does nothing
     * while the dialog or window is absent.
     */
    private fun getLocationOnScreen(dialogPos: IntArray) {
        dialog?.window?.decorView?.getLocationOnScreen(dialogPos)
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int = R.layout.dialog_write_comment

    interface OnPublishListener {
        fun publishComment(commentContent: String)
    }

    /**
     * Set by the caller before publish is tapped; it is read at click time.
     */
    var onPublishListener: OnPublishListener? = null
    override fun onDestroy() {
        super.onDestroy()
        // Runs only when initView registered a listener.
        globalListener?.let { KeyBoardUtil.unregisterSoftInputChangedListener(activity!!, globalListener!!) }
    }
}
