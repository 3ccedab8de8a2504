/*
 * Keeps a counter label showing the text length against 5000, such as "12/5000". Only
 * onTextChanged updates it.
 */
package com.pelbefen.century.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class VideoPlayNoteTextWatcher : TextWatcher {
    private var counts: TextView
    constructor(counts: TextView){
        this.counts = counts
    }
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This runs on every edit, so pasting and deleting refresh the count too.
        counts.text = "${s?.length}/5000"
    }

}
