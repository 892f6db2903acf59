package com.syritec.macbook.styleengine.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object AppUtils {
    private var isPRO = false
    fun isPRO() = isPRO
    fun setPRO(pro: Boolean) { isPRO = pro }

    /**
     * Toast needs a Looper thread, so call this from the main thread.
     */
    fun saveMediaToStorage(context: Context, bitmap: Bitmap, imageFormat: Bitmap.CompressFormat): String {
        //Generating a file name
        val filename = "SyriTec_${System.currentTimeMillis()}${if(Bitmap.CompressFormat.PNG == imageFormat) ".png" else ".jpg"}"
        // RELATIVE_PATH is relative to the volume root, so on Q and later files land in
        // Pictures/SyriTec, while the older branch writes to SyriTec at the storage root.
        val relativePathName = "${Environment.DIRECTORY_PICTURES}${File.separator}SyriTec"
        //Output stream
        var fos: OutputStream? = null

        //For devices running android >= Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //getting the contentResolver
            val resolver = context.contentResolver
            //Content resolver will process the contentvalues
            val contentValues = contentValues(imageFormat).apply {
                //putting file information in content values
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathName)
                // Keeps the entry hidden from other apps until the write finishes and the flag is
                // cleared.
                put(MediaStore.MediaColumns.IS_PENDING, true)
            }

            //finally inserting the values to the main database
            val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            // insert returns null if the provider rejects the row; then nothing is written.
            if (imageUri != null) {
                try {
                    // A null stream is ignored by saveImageToStream, and the pending flag is still
                    // cleared.
                    fos = resolver.openOutputStream(imageUri)

                    //saving the image as bitmap in th fileoutputstream
                    saveImageToStream(bitmap, fos, imageFormat)

                    //After creating the bitmap we have to convert the state of the image to not_pending after creation from pending
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                    context.contentResolver.update(imageUri, contentValues, null, null)
                } catch (ex: FileNotFoundException) {
                    // Only FileNotFoundException is handled; other exceptions reach the caller.
                    ex.printStackTrace()
                    Toast.makeText(context, "Save screenshot failed with error: ${ex.message}", Toast.LENGTH_SHORT).show()
                }
            }
        } else {//for devices with android version<Q
            //writing
            val destination = File(Environment.getExternalStorageDirectory().toString() + File.separator + "SyriTec")
            if (!destination.exists()) {//if destination doesn't exist then create a new directory
                // If mkdirs fails, the FileOutputStream below throws FileNotFoundException, which
                // is handled.
                destination.mkdirs()
            }

            //setting up th filepath
            val filepathName = File(destination, filename)

            // Null on failure, so the write and media registration below are skipped.
            fos = try{
                FileOutputStream(filepathName)
            }
            catch (ex: FileNotFoundException){
                ex.printStackTrace()
                Toast.makeText(context, "Save screenshot failed with error: ${ex.message}", Toast.LENGTH_SHORT).show()
                null
            }

            //saving the compressed bitmap to the file output stream
            fos?.apply {
                saveImageToStream(bitmap, this, imageFormat)
                if(filepathName.isAbsolute){
                    contentValues(imageFormat).apply {
                        // Registers the written file by its path so MediaStore indexes it.
                        put(MediaStore.Images.Media.DATA, filepathName.absolutePath)
                        context.contentResolver?.also {
                            it.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,this)
                        }
                    }
                }
            }
        }

        // Names the folder the image went to. A failed write throws instead; a failed open is only
        // toasted above and still returns the name.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "$relativePathName/$filename" else "SyriTec/$filename"
    }

    private fun contentValues(imageFormat: Bitmap.CompressFormat): ContentValues{
        return ContentValues().apply {
            // The MIME type matches the extension chosen for the filename.
            if(Bitmap.CompressFormat.PNG == imageFormat)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            else
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")

            // DATE_ADDED is in seconds, DATE_TAKEN in milliseconds; 12345678 ms is stored as 12345
            // s.
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)

            put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
        }
    }

    private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?, imageFormat: Bitmap.CompressFormat) {
        if (outputStream != null) {
            try {
                // Quality 100 affects only JPEG; PNG is lossless and ignores it. A failed write
                // makes compress return false.
                val written = bitmap.compress(imageFormat, 100, outputStream)
                // The stream is closed here, so callers must not reuse it.
                outputStream.close()
                if (!written) throw IOException("The image could not be written")
            } catch (e: IOException) {
                e.printStackTrace()
                // Rethrown so the caller neither publishes nor reports a partial image as saved.
                throw e
            }
        }
    }
}
