/*
 * Inflates layout_fragment_live and does nothing else, since both its init and initView are empty.
 */
package com.pelbefen.century.fragment

import android.os.Bundle

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment

class LiveFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_live
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
    }
}
