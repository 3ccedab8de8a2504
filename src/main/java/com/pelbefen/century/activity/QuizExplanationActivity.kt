/*
 * Shows a fixed explanation page about asking questions, opened from the help row on QuizActivity
 * through open. Its only runtime work is applying window insets to the toolbar; all other content
 * comes from the layout.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.widget.ToolBarEx

class QuizExplanationActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            return IntentHelper.OpenIntent(context, Intent(context, QuizExplanationActivity::class.java))
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolbarEx.doOnApplyWindowInsets()
    }

    override fun getContentId() = R.layout.activity_quiz_explanation
}
