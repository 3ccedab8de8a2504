package com.pelbefen.century.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class VideoPlayMaterialTextWatcher : TextWatcher {
    private var counts: TextView
    constructor(counts: TextView){
        this.counts = counts
    }
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Shows count, the number of characters inserted by this edit, not the total length.
        // Typing one letter shows "1/5000".
        counts.text = "$count/5000"
    }

}
