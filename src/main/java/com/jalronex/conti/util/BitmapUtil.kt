/*
 * Offers three bitmap helpers: measuring memory size, writing a bitmap to a file in a format
 * chosen by its extension, and decoding an image file within a byte budget. compress tries
 * power-of-two sample sizes. It first grows from 4 until a decode fits. Only if 4 already fit does
 * it shrink to 2 and then 1, for as long as each larger decode still fits. getSizeInBytes is the
 * measure throughout.
 */
package com.jalronex.conti.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {
    /**
     * get bitmap size
     *
     * @param bitmap
     * @return int
     */
    fun getSizeInBytes(bitmap: Bitmap): Int {
        return try {
            // allocationByteCount can exceed byteCount for a reused bitmap; byteCount is used
            // instead if the first call throws NullPointerException.
            bitmap.allocationByteCount
        } catch (npe: NullPointerException) {
            bitmap.byteCount
        }
    }

    /**
     * save bitmap to file
     *
     * @param bitmap
     * @param pathToSave
     * @return boolean
     */
    fun saveBitmap(bitmap: Bitmap, pathToSave: String): Boolean {
        if (TextUtils.isEmpty(pathToSave)) {
            return false
        }
        // 下面主要是进行相关的安全验证
        val parentFile = File(pathToSave).parentFile ?: return false
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            return false
        }
        // Without a dot, lastIndexOf gives -1, so type becomes the whole path and the JPEG branch
        // is taken. Only a png extension, in any letter case, gives PNG.
        val type = pathToSave.substring(
            pathToSave.lastIndexOf(".") + 1
        )
        val format = if (type.equals("PNG", ignoreCase = true)) {
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }
        var outputStream: FileOutputStream?
        outputStream = try {
            FileOutputStream(pathToSave)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        try {
            // Quality 100; PNG ignores this value because it is lossless.
            if (!bitmap.compress(format, 100, outputStream)) {
                return false
            }
            outputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // 最终将创建返个文件关闭
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    /**
     * compress bitmap less than maxSizeInBytes
     *
     * @param imagePath
     * @param maxSizeInBytes
     * @return Bitmap
     */
    fun compress(imagePath: String, maxSizeInBytes: Int): Bitmap? {
        val file = File(imagePath)
        if (!file.exists()) {
            return null
        }
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = false
        opt.inSampleSize = DEFAULT_INSAMPLESIZE
        var origin: Bitmap? = null

        // decompress by DEFAULT_INSAMPLESIZE first
        while (true) {
            try {
                // A file that is no image decodes to null at every sample size.
                origin = BitmapFactory.decodeFile(imagePath, opt) ?: return null
                if (getSizeInBytes(origin) <= maxSizeInBytes) {
                    break
                }
                origin.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached after a decode that was too large or threw. Doubling the sample size halves
            // each side, so the next decode has about a quarter of the pixels.
            opt.inSampleSize *= 2
        }

        // decompress by inSampleSize to find out the closest size just less than maxSizeInBytes
        if (opt.inSampleSize <= 4) {
            var output: Bitmap? = origin
            opt.inSampleSize = opt.inSampleSize / 2
            while (opt.inSampleSize >= 1) {
                try {
                    output = BitmapFactory.decodeFile(imagePath, opt)
                    val size = getSizeInBytes(output!!)
                    // Example: with a limit of 1,000,000 bytes, a 500,000-byte decode at 4 leads
                    // to a decode at 2 of about 2,000,000 bytes. That bitmap is recycled and the
                    // sample-4 bitmap is returned.
                    if (size > maxSizeInBytes) {
                        output.recycle()
                        return origin
                    }
                    origin!!.recycle()
                    // Reached only with size at most the limit, so this returns on an exact match.
                    // Otherwise the larger bitmap becomes the new best, and the loop tries half
                    // the sample size.
                    if (size >= maxSizeInBytes) {
                        return output
                    }
                    origin = output
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                opt.inSampleSize = opt.inSampleSize / 2
            }
            return output
        }
        return origin
    }

    /**
     * default inSampleSize
     */
    private const val DEFAULT_INSAMPLESIZE = 4
}
