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
        // Shows the total length of the text.
        // Typing one letter into an empty field shows "1/5000".
        counts.text = "${s?.length ?: 0}/5000"
    }

}
