/*
 * Bottom sheet listing playback items: newInstance stores a media list and a current index in the
 * arguments, and initView reads them back and builds a vertical RecyclerView whose adapter starts
 * from that index. The adapter reports a chosen item by calling playAudio through its
 * playListener, and playAudio forwards it to the host context captured as OnPlayCallback in
 * onAttach. updateListPosition lets the host push a new position into the adapter afterwards.
 */
package com.pelbefen.century.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlaybackListAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.model.VAMediaInfo
import com.pelbefen.century.utils.DeviceUtil

class PlaybackListDialog : BaseDialog(),
    PlaybackListAdapter.OnPlayAudioListener {

    private var vaMediaInfoList: ArrayList<VAMediaInfo>? = null
    private var currentPlayPosition = -1
    private var playbackListAdapter: PlaybackListAdapter? = null
    private var playbackList: RecyclerView? = null

    var playCallback: OnPlayCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_play_back_list
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getDialogTag(): String {
        return PlaybackListDialog::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement OnPlayCallback; otherwise this cast throws a
        // ClassCastException when the dialog attaches.
        playCallback = context as OnPlayCallback
    }

    override fun initView() {
        vaMediaInfoList = arguments?.getParcelableArrayList(KEY_DATA)
        currentPlayPosition = arguments?.getInt(KEY_POSITION)!!
        mHelper?.run {
            setClick(R.id.list_close, View.OnClickListener {
                dismiss()
            })

            playbackList = getView(R.id.playback_list)
            playbackList?.run {
                layoutManager = LinearLayoutManager(this@PlaybackListDialog.context, RecyclerView.VERTICAL, false)
                playbackListAdapter = PlaybackListAdapter(this@PlaybackListDialog.context!!, vaMediaInfoList, currentPlayPosition)
                // The dialog itself is the listener, so adapter selections flow into playAudio
                // below.
                playbackListAdapter?.playListener = this@PlaybackListDialog
                adapter = playbackListAdapter
            }
        }
    }

    fun updateListPosition(position: Int) {
        // Does nothing before initView has built the adapter, since the field is still null then.
        playbackListAdapter?.updateItemPosition(position)
    }

    override fun windowHeight(): Int {
        // Sets the sheet to 70% of the screen height, truncated: a 1920-pixel screen gives 1344.
        return (DeviceUtil.getScreenHeight(context) * 0.7).toInt()
    }

    override fun playAudio(vaMediaInfo: VAMediaInfo?, position: Int) {
        playCallback?.run {
            // If no callback is set, the selection is dropped silently.
            play(vaMediaInfo, position)
        }
    }


    interface OnPlayCallback {
        fun play(vaInfo: VAMediaInfo?, position: Int)
    }

    companion object {
        const val KEY_POSITION = "position"
        const val KEY_DATA = "data"
        const val KEY_CHANNEL_ID = "channel_id"

        @JvmStatic
        fun newInstance(
            data: ArrayList<VAMediaInfo>?,
            position: Int
        ): PlaybackListDialog {
            val fragment = PlaybackListDialog()
            val args = Bundle()
            args.putParcelableArrayList(KEY_DATA, data)
            args.putInt(KEY_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

}
