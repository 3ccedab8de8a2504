/*
 * Supplies a fragment that only inflates fragment_suggestions via BaseFragment, with empty init
 * and initView hooks; newInstance just attaches an empty argument Bundle before returning it.
 */
package com.pelbefen.century.fragment.customservice

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment

class SuggestionsFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
                SuggestionsFragment().apply {
                    arguments = Bundle()
                }
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_suggestions
    }
}
