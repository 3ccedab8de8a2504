/*
 * Supplies the home search bar layout through HomeViewFactory; initView binds nothing, so this
 * class gives the layout's views no listeners or data.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.factory.HomeViewFactory

class HomeSearchView(context: Context) : HomeViewFactory(context) {

    override fun getLayoutId(): Int {
        return R.layout.home_search_view
    }

    override fun initView(rootView: View?) {

    }
}
