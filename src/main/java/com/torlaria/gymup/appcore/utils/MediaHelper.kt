/*
 * Stateless helpers around images and sounds. Decoders return null when the data or file is not an
 * image. The functions that play sounds, download or write files catch failures, log them through
 * Timber and return null or false. saveResizedImage chains the others: it decodes at a sample
 * size, scales exactly to maxSide, rotates by the file's EXIF, then compresses to JPEG.
 * rotateImageByExif and getBitmapFromDrawable can return the very bitmap they were given or that
 * the drawable holds.
 */
package com.torlaria.gymup.appcore.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.ExifInterface
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.SoundPool
import android.media.ThumbnailUtils
import android.net.Uri
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Bitmap decoding, scaling, EXIF rotation and saving, plus the sound players of the timer.
 */
object MediaHelper {

    /**
     * The ringtone at [uri] playing on [streamType]; null if it cannot be opened (missing file, no
     * access), so the caller falls back to a built-in sound.
     */
    fun getSmartRingtone(context: Context, uri: Uri, streamType: Int): Ringtone? {
        return try {
            // RingtoneManager.getRingtone returns null for a uri it cannot use, and that null
            // passes through. The legacy stream type routes the sound through that stream's
            // volume.
            RingtoneManager.getRingtone(context, uri)?.apply {
                audioAttributes = AudioAttributes.Builder().setLegacyStreamType(streamType).build()
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * With one stream, playing a new sound takes over the single slot.
     */
    fun createSoundPool(streamType: Int): SoundPool = SoundPool.Builder()
        .setMaxStreams(1)
        .setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(streamType).build())
        .build()

    /**
     * Blocks until the image at [url] is loaded; null on any failure. Call it off the main thread.
     */
    fun downloadImage(context: Context, url: String): Bitmap? {
        return try {
            // submit().get() waits on the calling thread. The application context keeps the
            // request from being tied to an activity's lifecycle.
            Glide.with(context.applicationContext).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Decodes in RGB_565 (half the memory of ARGB_8888, no alpha), for photos and thumbnails.
     * Null if the data is not an image.
     */
    fun getBitmapEconomy(bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, economyOptions())

    /** Like [getBitmapEconomy], reading [stream] to its end and closing it. */
    fun getBitmapEconomy(stream: InputStream): Bitmap? =
        stream.use { BitmapFactory.decodeStream(it, null, economyOptions()) }

    /** Like [getBitmapEconomy]; null also when the file does not exist. */
    fun getBitmapEconomy(file: File): Bitmap? =
        BitmapFactory.decodeFile(file.path, economyOptions())

    /**
     * This decodes at full size in ARGB_8888 by default, so a 4000x3000 photo takes about 48 MB.
     * It returns null if the file is missing or is not an image.
     */
    fun getBitmapByPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /**
     * Decodes the file at [path] at the largest power-of-two reduction that still covers
     * [reqWidth] x [reqHeight]; a 4000x3000 photo for 1280x720 is read at 2000x1500.
     */
    fun decodeSampledBitmapFromSD(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // Both sizes stay -1 when the file is missing or not an image, so nothing further is
        // decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null

        var inSampleSize = 1
        // Doubling stops once one more halving would take either side below its requested size.
        // For example, 1000x800 requested at 300x300 gives 2 (500x400), because 250 < 300 stops
        // the loop.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth &&
            options.outHeight / (inSampleSize * 2) >= reqHeight
        ) {
            inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = inSampleSize
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * The centre square of [bitmap] scaled to [size] x [size].
     */
    fun extractThumbnail(bitmap: Bitmap, size: Int): Bitmap =
        ThumbnailUtils.extractThumbnail(bitmap, size, size)

    /**
     * Turns [bitmap] upright by the EXIF orientation of the image file at [fullPath] (the file the
     * bitmap was decoded from). Without EXIF rotation the same bitmap is returned.
     */
    fun rotateImageByExif(bitmap: Bitmap, fullPath: String): Bitmap {
        val degrees = try {
            // A missing file makes the ExifInterface constructor throw into the catch, and a file
            // without the tag falls back to NORMAL; both cases give 0.
            when (ExifInterface(fullPath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                // Only the three pure rotations are handled, so flipped and transposed
                // orientations fall to else and are left unrotated.
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: Exception) {
            0f
        }
        if (degrees == 0f) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Longest side of the image at [path] in px, without decoding it; -1 if unreadable. */
    fun getMaxSideOfImage(path: String): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // For an unreadable file, outWidth and outHeight both stay -1, which is where the -1
        // result comes from.
        return maxOf(options.outWidth, options.outHeight)
    }

    /**
     * Writes the image at [srcPath] to [destPath] as JPEG, upright, with its longest side at most
     * [maxSide] px.
     *
     * @return false if the source could not be read or the copy written
     */
    fun saveResizedImage(srcPath: String, maxSide: Int, destPath: String): Boolean {
        // Sampling only halves while both sides stay at least maxSide, so the decoded bitmap can
        // still be nearly twice too large; it is then scaled below.
        var bitmap = decodeSampledBitmapFromSD(srcPath, maxSide, maxSide) ?: return false
        val longestSide = maxOf(bitmap.width, bitmap.height)
        if (longestSide > maxSide) {
            // For example, 4000x3000 with maxSide 1000 is decoded at 2000x1500 and scaled by 0.5
            // to 1000x750. coerceAtLeast(1) keeps a very thin image from getting a side of zero.
            val scale = maxSide.toFloat() / longestSide
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true
            )
        }
        // Rotation runs after scaling, so fewer pixels are turned. It reads srcPath because the
        // EXIF lives in the source file, not in the bitmap.
        bitmap = rotateImageByExif(bitmap, srcPath)
        return saveBitmapToFile(bitmap, File(destPath), 90)
    }

    /**
     * Writes [bitmap] to [file] as JPEG.
     *
     * @return false if the file could not be written
     */
    fun saveBitmapToFile(bitmap: Bitmap, file: File, quality: Int = 100): Boolean {
        return try {
            // compress returns false when encoding fails, and that becomes the result; use closes
            // the stream either way.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    /**
     * Writes a downloaded image body to [file] byte for byte.
     *
     * @return false if the body could not be read or the file written
     */
    fun saveImage(body: ResponseBody, file: File): Boolean {
        return try {
            body.byteStream().use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
            true
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    /** Draws [drawable] at its own size (at least 1x1) into a new bitmap. */
    fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
        // A BitmapDrawable hands back its own bitmap, so changing the result also changes the
        // drawable.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables without an intrinsic size, such as colours, report -1; coerceAtLeast(1) keeps
        // createBitmap from failing on them.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Paints the region of [targetColor] around [point] with [replaceColor]; [bitmap] must be
     * mutable.
     */
    fun floodFill(bitmap: Bitmap, point: Point, targetColor: Int, replaceColor: Int) =
        FloodFill().floodFill(bitmap, point, targetColor, replaceColor)

    private fun economyOptions() = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.RGB_565
    }
}
