/*
 * Shows the splash GIF, then opens either the guide or the main screen and closes itself.
 * Navigation starts only from Glide's onResourceReady, which posts a delayed task on the splash
 * image view. The delay equals the GIF's duration, so the animation plays once before the next
 * screen appears.
 */
package com.pelbefen.century.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.image.ImageUtil

class SplashActivity : BaseActivity() {
    override fun getContentId(): Int {
        return R.layout.activity_splash
    }

    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)
        // When the launch only brings an existing task to the front, the splash finishes at once
        // instead of showing again.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
        }
    }
    override fun init(savedInstanceState: Bundle?) {
        ImageUtil.setGifImage(null, this, null, findViewById(R.id.splash_image), R.drawable.splash_screen, object : RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                // Returning false leaves the failure to Glide's normal handling on the target.
                return false
            }

            override fun onResourceReady(resource: GifDrawable, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                //计算总时长
                var duration: Long = ImageUtil.getGifDuration(resource)
                // The GIF duration is the postDelayed delay in milliseconds, so a value of 3000
                // keeps the splash up for three seconds.
                findViewById<ImageView>(R.id.splash_image).postDelayed(object : Runnable {
                    override fun run() {
                        // getGuideEnable chooses the guide screen over the main one, and the
                        // splash finishes either way.
                        if (FunctorHelper.getGuideEnable()) {
                            GuideActivity.open(this@SplashActivity)
                        } else {
                            MainActivity.open(this@SplashActivity);
                        }
                        this@SplashActivity.finish()
                    }
                }, duration)
                // Returning false lets Glide still set the GIF on the image view.
                return false
            }
        })

    }

    override fun onResume() {
        super.onResume()

    }


}
