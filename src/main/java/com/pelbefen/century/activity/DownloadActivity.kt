/*
 * Sets up the download screen: it styles the toolbar, creates two DownloadFragment pages each
 * holding this activity, and links a ViewPager to the HTabLayout tabs. It then takes the shared
 * TXVodDownloadManager instance, points its download folder at IOUtil.getParentFile, and sets a
 * listener for download events. downloadByUrl and downloadByFileid start downloads through that
 * manager. Because downloadManager is null until init has run, calling either one earlier does
 * nothing.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.download.DownloadFragment
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.widget.HTabLayout
import com.tencent.rtmp.TXPlayerAuthBuilder
import com.tencent.rtmp.downloader.ITXVodDownloadListener
import com.tencent.rtmp.downloader.TXVodDownloadDataSource
import com.tencent.rtmp.downloader.TXVodDownloadManager
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import kotlinx.android.synthetic.main.activity_download.*

// 点播应用的 AppID，在此填入
private const val VOD_APP_ID = 0

class DownloadActivity: BaseActivity() {
    override fun getContentId(): Int = R.layout.activity_download
    private var commonPagerAdapter: CommonPagerAdapter? = null

    private var mFragmentList: List<Fragment>? = null

    private var currentSelectedPos: Int = 0
    private var downloadManager: TXVodDownloadManager? = null
    override fun init(savedInstanceState: Bundle?) {
        doOnApplyWindowInsets(toolbar_ex)
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        toolbar_ex.setTitle("下载")

        // Creates two fragments with the same arguments, one for each i in 0..1.
        mFragmentList = ArrayList<Fragment>(2).apply {
            for (i in 0..1) {
                add(
                    DownloadFragment.newInstance(
                        this@DownloadActivity,
                    )
                )
            }
        }

        val view_pager = findViewById<ViewPager>(R.id.view_pager)
        commonPagerAdapter = CommonPagerAdapter(supportFragmentManager, arrayListOf())
        view_pager.currentItem = currentSelectedPos
        // Keeps one page on each side of the visible one alive while swiping.
        view_pager.offscreenPageLimit = 1
        view_pager.adapter = commonPagerAdapter
        findViewById<HTabLayout>(R.id.h_tab_layout).setUpViewPager(view_pager)

        // getInstance returns one shared manager, so the download path and listener set below
        // apply to every user of that instance.
        downloadManager = TXVodDownloadManager.getInstance()
        // Downloads are written under the absolute path of the folder IOUtil.getParentFile returns
        // for this activity.
        downloadManager?.setDownloadPath(IOUtil.getParentFile(this).absolutePath)
        downloadManager?.setListener(object : ITXVodDownloadListener {

            override fun hlsKeyVerify(
                p0: TXVodDownloadMediaInfo?,
                p1: String?,
                p2: ByteArray?
            ): Int {
                return 0
            }

            override fun onDownloadProgress(p0: TXVodDownloadMediaInfo?) {

            }

            override fun onDownloadStart(p0: TXVodDownloadMediaInfo?) {
            }

            override fun onDownloadError(
                p0: TXVodDownloadMediaInfo?,
                p1: Int,
                p2: String?,
            ) {
            }

            override fun onDownloadFinish(p0: TXVodDownloadMediaInfo?) {

            }

            override fun onDownloadStop(p0: TXVodDownloadMediaInfo?) {

            }

        })
    }

    fun downloadByUrl(url:String){
        // Starts a download straight from the URL, with no app id or file id.
        downloadManager?.startDownloadUrl(url)
    }

    fun downloadByFileid(fileId:String){
        // When downloading by file id, the app id from VOD_APP_ID and the given file id identify
        // the media.
        val authBuilder = TXPlayerAuthBuilder()
        authBuilder.appId = VOD_APP_ID
        authBuilder.fileId = fileId

        // 预下载时可选择指定的清晰度
        val dataSource = TXVodDownloadDataSource(authBuilder, 0)
        downloadManager?.startDownload(dataSource)
    }
}
