/*
 * Lets a WebManager handle back presses before the fragment's default handling and passes
 * onDestroy on to it.
 */
package com.pelbefen.century.fragment.home

import android.os.Bundle

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.webview.manager.WebManager

class MineWebFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_mine_web
    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
    }


    private var webManager: WebManager? = null


    override fun onBackPressed(): Boolean {
        // Back is consumed when the manager returns true. A null manager or a false result falls
        // through to super.onBackPressed().
        return if (webManager?.onBackPressed() != true) {
            super.onBackPressed()
        } else true
    }

    override fun onDestroy() {
        super.onDestroy()
        webManager?.also {
            webManager?.onDestroy()
        }
    }

}
