/*
 * Ties this fragment to the fragment_receive layout, handing that layout id to BaseFragment
 * through getLayoutId for inflation.
 */
package com.pelbefen.century.fragment.handsel

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment

class ReceiveFragment : BaseFragment() {

    override fun init(savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun initView(savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_receive
    }
}
