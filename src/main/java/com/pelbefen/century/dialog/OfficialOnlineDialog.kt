package com.pelbefen.century.dialog

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

class OfficialOnlineDialog : BaseDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_official_online

    override fun getDialogTag(): String = OfficialOnlineDialog::class.java.simpleName

    /**
     * Content height at the bottom of the screen, shown as a sheet.
     */
    override fun windowHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun gravity(): Int = Gravity.BOTTOM

    override fun initView() {

        mHelper.setClick(R.id.cancel_btn){
            dismiss()
        }

        mHelper.setClick(R.id.call_phone){
            callPhone("400 0000 000",true)

        }
    }

    /**
     * isDirect true uses ACTION_CALL, which places the call at once; Android allows this only with
     * CALL_PHONE granted, so without it, as with false, ACTION_DIAL opens the dialer with the number
     * filled in.
     */
    private fun callPhone(phoneNumber: String,isDirect:Boolean) {
        val intent: Intent = if (isDirect && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
            Intent(Intent.ACTION_CALL)
        }else{
            Intent(Intent.ACTION_DIAL)
        }
        intent.data = Uri.parse("tel:$phoneNumber")
        startActivity(intent)
    }
}
