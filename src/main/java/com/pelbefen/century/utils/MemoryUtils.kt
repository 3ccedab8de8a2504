package com.pelbefen.century.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter

object MemoryUtils {

    /**
     * Used and available space of the storage that holds the downloads, as display text, e.g.
     * ("20.5 GB", "43.1 GB").
     */
    fun queryWithStorageManager(context: Context): Pair<String, String> {
        val dir = context.getExternalFilesDir(null) ?: Environment.getDataDirectory()
        val stat = StatFs(dir.path)
        val total = stat.totalBytes
        val available = stat.availableBytes
        return Pair(
            Formatter.formatFileSize(context, total - available),
            Formatter.formatFileSize(context, available)
        )
    }
}
