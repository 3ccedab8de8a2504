/*
 * Exposes the running application statically: attachBaseContext sets app before onCreate sets the
 * context, so getContext() throws UninitializedPropertyAccessException until onCreate has run.
 */
package com.pelbefen.century.app

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // 在这里做初始化操作
        instance = applicationContext
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        app = this
    }

    companion object {
        lateinit var app: BaseApplication

        private lateinit var instance: Context

        @JvmStatic
        fun getContext():Context = instance
    }
}
