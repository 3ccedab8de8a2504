/*
 * Shows the audio conversion screen; it only supplies its layout, and init sets nothing else up.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity

/*
 音频转换 界面
 */
class ConvertAudioActivity : BaseActivity() {
    override fun getContentId(): Int {
       return  R.layout.activity_convert_audio

    }

    override fun init(savedInstanceState: Bundle?) {
    }

}
