/*
 * Wraps the system clipboard for plain text: copying a string, reading the first item of the
 * current clip, and clearing it. Each access to cmb asks the AndroidKit context for the clipboard
 * service again, so copy and clearClipboard do nothing, and getClipContent returns an empty
 * string, while there is no context.
 */
package com.pelbefen.century.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.pelbefen.century.helper.AndroidKit
import java.lang.Exception

object ClipboardUtil {

    // The system clipboard; null before the app context is set.
    private val cmb: ClipboardManager?
        get() = AndroidKit.getContext()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    fun copy(content: String) {
        // Empty text is ignored, so copying "" keeps the previous clip.
        if (!TextUtils.isEmpty(content) && cmb != null) {
            cmb!!.text = content.trim()
            val clip = ClipData.newPlainText(null, content)
            cmb!!.setPrimaryClip(clip)
        }
    }

    fun getClipContent(): String {
        if (cmb != null && cmb!!.hasPrimaryClip() && cmb!!.primaryClip!!.itemCount > 0) {
            // A first item whose text is null yields "", the same result as an empty or missing
            // clip.
            val addedText = cmb!!.primaryClip!!.getItemAt(0).text?.toString() ?: ""
            if (!TextUtils.isEmpty(addedText)) {
                return addedText
            }
        }
        return ""
    }

    fun clearClipboard() {
        if (cmb != null) {
            try {
                cmb!!.setPrimaryClip(cmb!!.primaryClip!!)
                cmb!!.text = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun listen() {
        cmb!!.addPrimaryClipChangedListener { }
    }

}
