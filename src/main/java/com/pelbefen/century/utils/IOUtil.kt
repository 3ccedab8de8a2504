package com.pelbefen.century.utils

import android.content.Context
import android.content.res.AssetManager
import android.os.Environment
import android.widget.ProgressBar
import java.io.File
import java.io.IOException

object IOUtil {

    /**
     * Root of the shared external storage, e.g. "/storage/emulated/0".
     */
    @JvmField
    val ROOT_PATH: String = Environment.getExternalStorageDirectory().absolutePath

    @JvmStatic
    fun isExternalStorageWritable(): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * An empty file name in dir; dir is created if needed and an older file of that name is
     * deleted, so a download always starts from byte 0.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createNewFile(dir: String, name: String): File {
        val parent = File(dir)
        if (!parent.exists() && !parent.mkdirs()) {
            throw IOException("cannot create $dir")
        }
        val file = File(parent, name)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        return file
    }

    /**
     * Folder for downloaded videos and the app package, created if needed.
     */
    @JvmStatic
    fun getParentFile(context: Context): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            ?: File(context.filesDir, Environment.DIRECTORY_MOVIES)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Shows offset of total on the bar, scaled to its max; nothing happens while total is unknown.
     */
    @JvmStatic
    fun calcProgressToView(progressBar: ProgressBar, offset: Long, total: Long) {
        if (total <= 0) return
        progressBar.progress = (offset.toDouble() / total * progressBar.max).toInt()
    }

    /**
     * The whole text of an asset file, e.g. the note.html page template; "" when it cannot be read.
     */
    @JvmStatic
    fun readAssetText(fileName: String, assets: AssetManager?): String {
        if (assets == null) return ""
        return try {
            assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
