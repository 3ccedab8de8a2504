/*
 * Writes the current text length out of 5000 into the counts view on every change, for example
 * 12/5000. Null text shows null/5000 because of the string template.
 */
package com.pelbefen.century.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

internal class AudioPlayDetailNoteTextWatcher(private val counts:TextView) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        counts.text = "${s?.length}/5000"
    }
}
