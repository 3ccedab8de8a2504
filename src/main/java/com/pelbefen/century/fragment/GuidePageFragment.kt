/*
 * Shows one of three guide-page images, chosen by the position argument that newInstance stores in
 * the fragment's arguments.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.widget.ImageView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment

class GuidePageFragment : BaseFragment() {

    private val mPics = intArrayOf(R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3)

    /**
     * It stays -1 until initView reads the argument. Valid values are 0 to 2, the indices of
     * mPics.
     */
    private var mPosition = -1
    override fun initView(savedInstanceState: Bundle?) {
        mPosition = arguments?.getInt(KEY_POSITION, -1)!!
    }

    override fun init(savedInstanceState: Bundle?) {
        // This relies on initView having already read mPosition from the arguments; for example,
        // position 1 shows guide_page_2.
        requireView().findViewById<ImageView>(R.id.page_image).setImageResource(mPics[mPosition])
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_page
    }

    companion object {
        const val KEY_POSITION = "position"

        fun newInstance(position: Int) : GuidePageFragment {
            val fragment = GuidePageFragment()
            val args = Bundle()
            args.putInt(KEY_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }
}
