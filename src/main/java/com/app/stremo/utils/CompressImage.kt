package com.app.stremo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val MAX_SIDE = 1024
private const val JPEG_QUALITY = 80

/**
 * Decodes the image at [uri], scales it to fit within MAX_SIDE pixels and writes it as JPEG: over
 * [path] when [shouldOverride], else to a file of the same name in the app's pictures folder.
 * Returns the written file's path.
 */
suspend fun compressImageFile(
    context: Context,
    path: String,
    shouldOverride: Boolean,
    uri: Uri
): String = withContext(Dispatchers.IO) {
    val bitmap = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    val scaled = createScaledBitmap(bitmap, MAX_SIDE, MAX_SIDE, ScalingLogic.FIT)
    val file = if (shouldOverride) File(path)
    else File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), File(path).name)
    file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    file.absolutePath
}

/**
 * FIT keeps the whole image inside dstWidth x dstHeight; CROP fills that box and cuts the overflow
 * from the middle. An image already smaller than the box is never enlarged.
 */
private fun createScaledBitmap(src: Bitmap, dstWidth: Int, dstHeight: Int, logic: ScalingLogic): Bitmap {
    val ratio = when (logic) {
        ScalingLogic.FIT -> minOf(dstWidth.toFloat() / src.width, dstHeight.toFloat() / src.height)
        ScalingLogic.CROP -> maxOf(dstWidth.toFloat() / src.width, dstHeight.toFloat() / src.height)
    }.coerceAtMost(1f)
    val width = (src.width * ratio).toInt().coerceAtLeast(1)
    val height = (src.height * ratio).toInt().coerceAtLeast(1)
    val outW = if (logic == ScalingLogic.CROP) minOf(width, dstWidth) else width
    val outH = if (logic == ScalingLogic.CROP) minOf(height, dstHeight) else height
    val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
    val left = (outW - width) / 2
    val top = (outH - height) / 2
    Canvas(out).drawBitmap(src, null, Rect(left, top, left + width, top + height), Paint(Paint.FILTER_BITMAP_FLAG))
    return out
}
