/*
 * Supplies the fragment_give layout to BaseFragment with empty init and initView hooks, so the
 * layout alone provides all content.
 */
package com.pelbefen.century.fragment.handsel

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment

class GiveFragment : BaseFragment() {

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_give
    }

}
