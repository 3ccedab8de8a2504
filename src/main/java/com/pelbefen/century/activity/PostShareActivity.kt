/*
 * Lets the user pick one of several materials in a scaling carousel and share it with an editable
 * caption. open passes the material list and the tapped index through the intent, and init reads
 * them and fills the caption. It also builds one card per material, each pairing the material
 * image with a shared QR code. Each time the carousel reports a centered item,
 * onCurrentItemChanged rebuilds shareInfo from that material and the caption. Caption edits are
 * copied into shareInfo's title, and the share button opens a dialog with the current shareInfo.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.MultipleCardAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.CardItem
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.widget.ToolBarEx
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class PostShareActivity : AudioBaseActivity(),
    DiscreteScrollView.OnItemChangedListener<MultipleCardAdapter.MultipleCardHolder> {

    companion object {
        @JvmStatic
        fun open(context: Context, position: Int, list: ArrayList<MaterialInfo>): Boolean {
            val intent = Intent(context, PostShareActivity::class.java)
            intent.putExtra(KEY_LIST, list)
            intent.putExtra(KEY_CLICK_POSITION, position)
            return IntentHelper.OpenIntent(context, intent)
        }

        const val KEY_LIST = "list"
        const val KEY_CLICK_POSITION = "position"
    }

    private lateinit var pickerRecycler: DiscreteScrollView
    private lateinit var textEdit: EditText
    private lateinit var shareAction: TextView
    private lateinit var multipleCardAdapter: MultipleCardAdapter
    private var materialList: ArrayList<MaterialInfo>? = null
    /**
     * This is -1 until it is read from the intent. After that it holds the index of the centered
     * card and is used to tell a real item change from a repeated report.
     */
    private var position = -1
    /**
     * Stays null until onCurrentItemChanged first builds it; the share button passes whatever it
     * holds to the dialog.
     */
    private var shareInfo: ShareInfo? = null

    override fun getContentId(): Int = R.layout.activity_post_share

    override fun init(savedInstanceState: Bundle?) {
        findViewById<ToolBarEx>(R.id.toolbar_ex).doOnApplyWindowInsets()
        materialList = intent.getSerializableExtra(KEY_LIST) as ArrayList<MaterialInfo>
        position = intent.getIntExtra(KEY_CLICK_POSITION, -1)

        mHelper?.let {
            pickerRecycler = it.getView(R.id.picker_rv)
            textEdit = it.getView(R.id.text_edit)
            shareAction = it.getView(R.id.share_action)
        }

        textEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps the share title in step with user edits. While shareInfo is still null the
                // edit is dropped, but the text is read again when shareInfo is next built.
                shareInfo?.title = s.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        if (null != materialList && materialList!!.size > 0) {
            // Fills the caption with the description of the tapped material.
            setCopyWriting(materialList!![position])
        }

        shareAction.setOnClickListener {
            val dialog = MaterialShareDialog.newInstance(
                shareInfo,
                MaterialShareDialog.ShareType.Post.ordinal
            )
            if (!dialog.isShow) {
                dialog.show(this@PostShareActivity)
            }
        }

        // Cards are built in materialList order, so adapter positions match the indexes that
        // onCurrentItemChanged looks up.
        multipleCardAdapter = MultipleCardAdapter(
            cardsItem,
            MultipleCardsShareDialog.ShareType.H5ShareCode.ordinal
        )
        pickerRecycler.adapter = multipleCardAdapter
        pickerRecycler.addOnItemChangedListener(this)
        pickerRecycler.setItemTransitionTimeMillis(150)
        // Starts on the tapped card. Card changes animate over 150 ms, and cards away from the
        // center shrink to as little as 80 percent.
        pickerRecycler.scrollToPosition(position)
        pickerRecycler.setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build()
        )
    }

    fun setCopyWriting(materialInfo: MaterialInfo) {
        textEdit.setText(materialInfo.description)
    }

    val cardsItem: ArrayList<CardItem>
        get() {
            // A single QR bitmap for the web home page is made here and shared by every card.
            val h5Url = Urls.BASE_URL_H5 + "index/index-home"
            // Converts 58 density units to pixels; at density 3.0 this gives a 174 px square.
            var qrCodeSize = (DeviceUtil.getDensity(this) * 58).toInt()

            val qrCodeBitmap: Bitmap = QrCodeUtilEx.createQRCodeBitmap(
                h5Url,
                qrCodeSize,
                qrCodeSize,
                "UTF-8",
                "H",
                "0",
                Color.BLACK,
                Color.WHITE,
                null,
                0.2f
            )
            val list: ArrayList<CardItem> = ArrayList()
            // A null list yields no cards.
            if (null != materialList) {
                for (materialInfo: MaterialInfo in materialList!!) {
                    list.add(CardItem(materialInfo.advertisingImage, qrCodeBitmap))
                }
            }
            return list
        }

    override fun onCurrentItemChanged(
        viewHolder: MultipleCardAdapter.MultipleCardHolder?,
        adapterPosition: Int
    ) {
        val materialInfo = materialList?.get(adapterPosition)
        // The caption is reset only when the centered card really changes. Edits to the current
        // item therefore survive a repeated report for the same position.
        if (position != adapterPosition) {
            position = adapterPosition
            setCopyWriting(materialInfo!!)
        }
        // Read after any reset, so a new item's title starts as its description, while an
        // unchanged item keeps the text the user typed.
        val title = textEdit.text.toString()
        val subtitle = materialInfo?.subtitle
        val resourceChapterId = materialInfo?.resourceChapterId ?: 0
        val resourceId = materialInfo?.resourceId
        val id: Int? = materialInfo?.id
        val advertisingImage = materialInfo?.advertisingImage ?: ""
        // Each forward field falls back when it is null or empty, and the elvis applies only to
        // the fallback branch. For example, an empty forwardContent with description "Hi" gives
        // "Hi", and a null description then gives an empty string.
        val forwardContent = if (!TextUtils.isEmpty(materialInfo
                ?.forwardContent)
        ) materialInfo?.forwardContent else materialInfo?.description ?: ""
        val forwardTitle = if (!TextUtils.isEmpty(materialInfo
                ?.forwardTitle)
        ) materialInfo?.forwardTitle else materialInfo?.title ?: ""
        // Missing values get defaults: -1 for resourceColumnFirId and 0 for resourceChapterId and
        // forwardType.
        val resourceColumnFirId = materialInfo?.resourceColumnFirId ?: -1
        val forwardImage = if (!TextUtils.isEmpty(materialInfo
                ?.forwardImage)
        ) materialInfo?.forwardImage else materialInfo?.advertisingImage ?: ""
        val activityCenterId = materialInfo?.activityCenterId
        val forwardType = materialInfo?.forwardType ?: 0
        val pathUrl = materialInfo?.pathUrl
        // Replaces the previous ShareInfo, so the share dialog receives the data of the most
        // recently centered item.
        shareInfo = ShareInfo(
            title,
            subtitle,
            null,
            null,
            resourceChapterId,
            resourceId,
            id,
            null,
            resourceColumnFirId,
            advertisingImage = advertisingImage,
            forwardContent = forwardContent,
            forwardTitle = forwardTitle,
            forwardImage = forwardImage,
            forwardType = forwardType,
            activityCenterId = activityCenterId,
            pathUrl = pathUrl
        )
    }
}
