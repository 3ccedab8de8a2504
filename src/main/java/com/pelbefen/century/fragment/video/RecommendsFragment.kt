/*
 * Shows recommendations for one media resource. The resource id comes from a MediaModel in the
 * arguments, and init registers on the event bus and requests recommendation content for that id.
 * The RecommendModel response arrives on the main thread and fills two WebViews and a
 * RecyclerView. Each WebView gets its HTML by inserting a fragment from the response into the
 * note.html asset template. Link clicks in either WebView are caught and sent to app screens
 * instead of loading in place. handleProtocol relies on the views that initView sets up, so
 * initView must run first.
 */
package com.pelbefen.century.fragment.video

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.MainActivity
import com.pelbefen.century.adapter.RecommendAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.IOUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class RecommendsFragment : BaseFragment() {

    private var mediaModel: RetTypes.Media.MediaModel? = null
    private lateinit var relativeRv: RecyclerView
    private var recommendAdapter: RecommendAdapter? = null
    /**
     * The pending request, which handleProtocol uses to pick out the response to this fragment's
     * own call.
     */
    private var recommendCall: Call<String>? = null
    private var mWebRecommend: WebView? = null
    private var mWebRecommend2: WebView? = null
    private var resourceId: Int? = 0


    companion object {

        const val KEY_MODEL = "model"

        @JvmStatic
        fun newInstance(model: RetTypes.Media.MediaModel?) =
            RecommendsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_MODEL, model)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommends
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The cast is to a non-null type, so a missing KEY_MODEL argument throws here instead of
        // leaving mediaModel null.
        mediaModel = arguments?.getSerializable(KEY_MODEL) as RetTypes.Media.MediaModel
        resourceId = mediaModel!!.id

        getViewHelper()?.run {
            relativeRv = getView(R.id.related_recyclerview)
            mWebRecommend = getView(R.id.recommend_web)
            configWebView(mWebRecommend)
            mWebRecommend?.webViewClient = object : WebViewClient() {
                // Only calls the default behavior.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }

                // Always returns true, so the WebView itself never navigates. URLs containing
                // "blank" are dropped, home URLs open MainActivity, and everything else goes
                // through popSpecialPageByWebUrl.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    if (url != null && !url.contains("blank")) {
                        if (url.contains("index/index-home")) {
                            MainActivity.open(context!!)
                        } else {
                            FunctionHelper.popSpecialPageByWebUrl(context!!, url)
                        }
                    }
                    return true
                }
            }

            mWebRecommend2 = getView(R.id.recommend_web2)
            configWebView(mWebRecommend2)
            mWebRecommend2?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }

                // Routes URLs the same way as the first WebView's client and also returns true for
                // every URL, so this view never navigates in place either.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    if (url != null && !url.contains("blank")) {
                        if (url.contains("index/index-home")) {
                            MainActivity.open(context!!)
                        } else {
                            FunctionHelper.popSpecialPageByWebUrl(context!!, url)
                        }
                    }
                    return true
                }
            }
        }

        relativeRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
        recommendAdapter = RecommendAdapter(context!!)
        relativeRv.adapter = recommendAdapter
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registering before the request is sent means the subscriber is in place before the
        // response can be posted.
        register_bus()
        loadRecommendData()
    }

    private fun loadRecommendData() {
         // Keeps the returned Call so the matching response can be recognised. The resource id is
         // sent as a string.
         recommendCall = Requestor.Media.getRecommendContent(
            "/cont/recommen/get/resourceId",
            resourceId.toString()
        )

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.RecommendModel) {
        if(ret.needHandle(recommendCall)){
            // The pending call is cleared once its response has been taken.
            recommendCall = null
            // Each WebView is shown only when its own HTML field is non-empty, apart from the
            // other.
            if (!TextUtils.isEmpty(ret.recommendContent)){
                mWebRecommend?.visibility = View.VISIBLE
                loadWebViewData(mWebRecommend!!,ret.recommendContent!!)
            }else{
                mWebRecommend?.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(ret.resourceRecommendContent)){
                mWebRecommend2?.visibility = View.VISIBLE
                loadWebViewData(mWebRecommend2!!,ret.resourceRecommendContent!!)
            }else{
                mWebRecommend2?.visibility = View.GONE
            }

            val list = ret.contRecommenVO2List
            // The list and its recommend_root container are shown or hidden together. clearData
            // runs before swapData so that no earlier items remain.
            if(list != null && list.size > 0){
                requireView().findViewById<RecyclerView>(R.id.related_recyclerview).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.recommend_root).visibility = View.VISIBLE
                recommendAdapter?.clearData()
                recommendAdapter?.swapData(list)
            }else{
                requireView().findViewById<RecyclerView>(R.id.related_recyclerview).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.recommend_root).visibility = View.GONE
            }

        }
    }

    private fun loadWebViewData(webView: WebView,noteContent:String){
        // Inserts noteContent before every "</body>" in the template. For example, "<body></body>"
        // with "<p>A</p>" becomes "<body><p>A</p></body>". A template without "</body>" loads
        // unchanged and the content is left out.
        var content = IOUtil.readAssetText("note.html",context?.assets)
        content = if (content.contains("</body>")) {
            content.replace("</body>", "$noteContent</body>")
        }else
            content
        // With a null base URL the WebView uses about:blank as the page's URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        // Posted so the scroll reset runs after the current message, once the WebView has its new
        // content, which leaves the scroll view at the top.
        webView.post {
            requireView().findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0,0)
        }
    }


}
