package com.torvaza.deltacorepro.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

object ImageManager {

    /**
     * Copies the picked image into the app's pictures folder under [fileName], replacing an
     * earlier copy of that name, and returns the copy's absolute path.
     */
    fun saveImageFromGallery(context: Context, uri: Uri, fileName: String): String {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
