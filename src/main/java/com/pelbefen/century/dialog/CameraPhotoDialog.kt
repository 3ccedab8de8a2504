/*
 * Presents a choice of camera, photo or cancel and forwards each button tap to the hosting
 * activity through OnDialogSelectedListener. The listener is bound in onAttach, before initView
 * wires the clicks, and the dialog does nothing on a tap except call it.
 */
package com.pelbefen.century.dialog

import android.app.Activity

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

class CameraPhotoDialog : BaseDialog() {

    var selectedListener: OnDialogSelectedListener? = null

    override fun getLayoutId(): Int = R.layout.layout_camera_photo

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws ClassCastException if the host activity does not implement the listener,
        // and any listener assigned before attach is replaced here.
        selectedListener = activity as OnDialogSelectedListener
    }

    override fun getDialogTag(): String = CameraPhotoDialog::class.java.simpleName

    override fun initView() {
        mHelper?.setClick(R.id.take_camera){
            selectedListener?.selectedCamera()
        }
        mHelper?.setClick(R.id.take_photo){
            selectedListener?.selectedPhoto()
        }
        mHelper?.setClick(R.id.cancel_btn){
            selectedListener?.selectedCancel()
        }
    }

    interface OnDialogSelectedListener{
        fun selectedCamera()
        fun selectedPhoto()
        fun selectedCancel()
    }
}
