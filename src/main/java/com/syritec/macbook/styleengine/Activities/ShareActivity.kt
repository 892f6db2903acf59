/*
 * Builds the export screen: it reads the current drawing result, config and background from the
 * shared ExportHolder, renders a preview through the StyleTextEngine, and saves a render at the
 * chosen resolution and PNG or JPEG format to the gallery. setupExportSizeMode must run before the
 * size labels and preview are filled in, because it recomputes every ExportResolution size (Demo
 * included) from the background. A full-size background is then decoded from the user's photo or
 * fetched from Unsplash with Picasso; once it arrives it becomes highResolutionImage, which
 * exportImage prefers over the screen-sized background. Saving first checks Pro status, then
 * storage permission below Android Q, then writes the file, scans it into the gallery and shows a
 * completion dialog.
 */
package com.syritec.macbook.styleengine.Activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.StyleEngine.ExportHolder
import com.syritec.macbook.styleengine.StyleEngine.StyleTextEngine
import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel
import com.syritec.macbook.styleengine.databinding.ActivityShareBinding
import com.syritec.macbook.styleengine.utils.AppUtils
import kotlin.math.max
import kotlin.math.roundToInt
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File

/**
 * Screen state lives in the selected resolution and format fields; the render inputs come from
 * ExportHolder, so that holder must be filled before this activity starts.
 */
class ShareActivity : AppCompatActivity() {

    /**
     * One shared engine renders both the preview and the saved image.
     */
    private val engine = StyleTextEngine.sharedInstance()
    /**
     * Request code matched in onRequestPermissionsResult to resume a save that waited for storage
     * permission.
     */
    private val SAVE_IMAGE_PERMISSION_ACTIVITY = 1
    /**
     * Request code matched in onActivityResult to tell the UnlockActivity result apart.
     */
    private val requestCodeBuyPro = 2

    /**
     * onResolutionChanged restyles the layout of this value as the one being deselected, so the
     * first change always unborders the Medium layout.
     */
    private var resolution = ExportResolution.Medium
    /**
     * Choosing the same format again is a no-op in onCompressFormatChanged, so the first PNG tap
     * changes nothing.
     */
    private var compressType = Bitmap.CompressFormat.PNG
    /**
     * Null until the full-size background is decoded or downloaded; until then exports use
     * ExportHolder.backgroundImage.
     */
    private var highResolutionImage: Bitmap? = null

    private lateinit var binding: ActivityShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityShareBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Must come before the labels and exportDemoImage below, which read the sizes it computes.
        this.setupExportSizeMode()

        // setup UI
        this.binding.backgroundSizeTextView.text = ExportResolution.Background.toString()
        // The High label is rewritten later once the full-size background is known.
        this.binding.mediumSizeTextView.text = ExportResolution.Medium.toString()
        this.binding.highSizeTextView.text = ExportResolution.High.toString()

        // event binding
        this.binding.pngTextView.setOnClickListener {
            this.onCompressFormatChanged(Bitmap.CompressFormat.PNG)
        }
        this.binding.jpegTextView.setOnClickListener {
            this.onCompressFormatChanged(Bitmap.CompressFormat.JPEG)
        }

        this.binding.backgroundResLayout.setOnClickListener {
            this.onResolutionChanged(ExportResolution.Background)
        }
        this.binding.mediumResLayout.setOnClickListener {
            this.onResolutionChanged(ExportResolution.Medium)
        }
        this.binding.highResLayout.setOnClickListener {
            this.onResolutionChanged(ExportResolution.High)
        }

        // Rendered at ExportResolution.Demo size, which setupExportSizeMode scales so the
        // background's shorter side equals the screen width.
        val previewImage = this.exportDemoImage()

        if (previewImage != null)
            this.binding.imagePreview.setImageBitmap(previewImage)

        this.binding.saveButton.setOnClickListener {

            // show buy pro panel
            if (ExportHolder.needPurchasePro || this.resolution == ExportResolution.High) {
                val isPro = AppUtils.isPRO()
                if (!isPro) {
                    startActivityForResult(
                        Intent(this, UnlockActivity::class.java),
                        requestCodeBuyPro
                    )
                    return@setOnClickListener
                }
            }

            // let's save the image to gallery; from Q on it goes through MediaStore, which needs no permission
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The save resumes in onRequestPermissionsResult only if the user grants the
                // permission.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    SAVE_IMAGE_PERMISSION_ACTIVITY
                )
            } else {
                this.saveExportedImageToGallery()
            }
        }

        // add pro icon tag under the resolution
        val isPro = AppUtils.isPRO()
        // Pro users see neither tag; proTextView2 uses INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (!isPro) {
            this.binding.proTextView.visibility = View.VISIBLE
            this.binding.proTextView2.visibility = if (ExportHolder.needPurchasePro) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Recomputes the export sizes from the screen-sized background, then starts loading the
     * full-size background. The result may come synchronously (user photo or camera) or later
     * (Unsplash).
     */
    private fun setupExportSizeMode () {
        // try to calcuate the size
        val backgroundImage = ExportHolder.backgroundImage
        if (backgroundImage != null) {
            // update all the export resolution size after a background image changed
            for (exportResolution in ExportResolution.values())
                // The enum entries are shared singletons, so without a background they keep the
                // sizes computed on an earlier visit.
                exportResolution.updateSizeFromBackground(backgroundImage)
        }

        // load the full size background to get the high resolution size
        ExportHolder.backgroundType?.let { backgroundType ->

            when(backgroundType) {

                // calculate background image from user path
                ImagesActivity.ImageType.GooglePhoto, ImagesActivity.ImageType.CameraImage -> {
                    // A missing path returns from the whole method, leaving High at the size
                    // derived from the screen-sized background.
                    val userPath = ExportHolder.userPicturePath ?: return
                    // The photo-picker source is a content URI, a camera image a file path.
                    val userIsPhotoPicker = (backgroundType == ImagesActivity.ImageType.GooglePhoto)

                    // scaleToScreenSize is false to keep full pixel size; EXIF orientation is
                    // still fixed by the default argument.
                    val highImage = bitmapFromUserPath(
                        userPath,
                        isGooglePhoto = userIsPhotoPicker,
                        scaleToScreenSize = false
                    ) ?: return

                    // update the highest quality photo size
                    ExportResolution.High.updateSizeFromBackground(highImage)
                    // Refreshed here because onCreate set this label before the full-size image
                    // was known.
                    this.binding.highSizeTextView.text = ExportResolution.High.toString()
                    // From now on exportImage renders from this bitmap instead of the screen-sized
                    // one.
                    this.highResolutionImage = highImage
                }

                // request the Unsplash high resolution image from server
                ImagesActivity.ImageType.Unsplash -> {
                    // load the high quality image size
                    val imageURL = ExportHolder.unsplashFullURL ?: return
                    // Loads asynchronously into picassoTarget. Picasso holds targets only weakly,
                    // so the target is kept in a field. A save made before the download finishes
                    // still uses the screen-sized background.
                    Picasso.get().load(Uri.parse(imageURL)).into(this.picassoTarget)
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After a successful purchase only the Pro tags are hidden; the save that was interrupted
        // is not restarted.
        if (requestCode == this.requestCodeBuyPro && resultCode == RESULT_OK) {
            // unlock all pro function
            if (AppUtils.isPRO()) {
                this.binding.proTextView.visibility = View.GONE
                this.binding.proTextView2.visibility = View.GONE
            }
        }

        // The superclass is called in every case, including request codes this activity does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked; a denial is silently ignored and nothing is
        // saved.
        if (requestCode == this.SAVE_IMAGE_PERMISSION_ACTIVITY && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.saveExportedImageToGallery()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Renders at the selected resolution and hands the bitmap and format to
     * AppUtils.saveMediaToStorage. If there is no current result, it returns without any message.
     */
    private fun saveExportedImageToGallery () {
        val exportedImage = this.exportImage() ?: return

        try {
            val exportedImagePath = AppUtils.saveMediaToStorage(this, exportedImage, this.compressType)

            // The returned path is scanned so the gallery lists it; the completion dialog waits
            // for that scan.
            this.addPicGallery(exportedImagePath)

        } catch (e: Exception) {
            // A failed save is logged and told to the user; the completion dialog does not appear.
            e.printStackTrace()
            Toast.makeText(this, "Save screenshot failed with error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun addPicGallery(photoPath: String) {
        // The scan callback can run off the main thread, which is why the dialog is posted with
        // runOnUiThread.
        MediaScannerConnection.scanFile(
            this@ShareActivity,
            arrayOf(photoPath),
            null
        ) { _, _ ->
            this.runOnUiThread {
                AlertDialog.Builder(this)
                    .setTitle(R.string.save_complete_title)
                    .setMessage(R.string.save_complete_message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * Calculate the demo image in a bitmap
     */
    private fun exportDemoImage(): Bitmap? {
        // Without a current drawing result there is nothing to render, and no preview is set.
        val currentDrawingStep = ExportHolder.currentResult ?: return null

        // This shared exportSize is overwritten by exportImage, so it always holds the size of the
        // most recent render.
        ExportHolder.exportSize = ExportResolution.Demo.size

        // export the target preference size
        return this.engine
            .exportResult(
                currentDrawingStep,
                ExportHolder.config,
                ExportHolder.backgroundImage,
                ExportHolder.exportSize
            )
    }

    /**
     * Calculate the result image in a bitmap
     */
    private fun exportImage(): Bitmap? {
        val currentDrawingStep = ExportHolder.currentResult ?: return null

        // The size comes from the selected resolution, e.g. 1365x1024 for Medium with an 800x600
        // background.
        ExportHolder.exportSize = this.resolution.size

        // export the target preference size, from the full-size background once it is loaded
        return this.engine
            .exportResult(
                currentDrawingStep,
                ExportHolder.config,
                this.highResolutionImage ?: ExportHolder.backgroundImage,
                ExportHolder.exportSize
            )
    }

    private fun onCompressFormatChanged (format: Bitmap.CompressFormat) {
        // Returning early keeps the border styling from being reapplied.
        if (format == this.compressType) return
        this.compressType = format

        // Only PNG and JPEG have buttons; any other format would be stored without restyling
        // either button.
        when(format) {
            Bitmap.CompressFormat.PNG -> {
                this.binding.pngTextView.setBackgroundDrawablePaddingFixed(R.drawable.shape_rounded_corner_border)
                this.binding.jpegTextView.setBackgroundDrawablePaddingFixed(R.drawable.shape_rounded_corner)
            }
            Bitmap.CompressFormat.JPEG -> {
                this.binding.pngTextView.setBackgroundDrawablePaddingFixed(R.drawable.shape_rounded_corner)
                this.binding.jpegTextView.setBackgroundDrawablePaddingFixed(R.drawable.shape_rounded_corner_border)
            }
            else -> {}
        }
    }

    private fun onResolutionChanged(newResolution: ExportResolution) {
        // Reselecting the current resolution changes nothing.
        if (newResolution == this.resolution) return

        // disable the old layout
        val oldLayout = this.layoutFromResolution(this.resolution)
        // The previous layout is unbordered before the field changes, because layoutFromResolution
        // reads the resolution passed to it.
        oldLayout?.let { oldLayout.setBackgroundDrawablePaddingFixed(R.drawable.shape_rounded_corner) }

        // enable the new layout
        this.resolution = newResolution

        val newLayout = this.layoutFromResolution(this.resolution)
        newLayout?.let { newLayout.setBackgroundDrawablePaddingFixed(R.drawable.shape_rounded_corner_border) }
    }

    /**
     * Return the layout from the resolution label
     */
    private fun layoutFromResolution (resolution: ExportResolution): ViewGroup? {
        // Demo is the preview size and has no selectable layout, so it maps to null.
        return when (resolution) {
            ExportResolution.Background -> this.binding.backgroundResLayout
            ExportResolution.Medium -> this.binding.mediumResLayout
            ExportResolution.High -> this.binding.highResLayout
            ExportResolution.Demo -> null
        }
    }

    /**
     * Receives the Unsplash full-size image requested in setupExportSizeMode.
     */
    private val picassoTarget = object: Target {

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            // Stored even when null, in which case exportImage falls back to the screen-sized
            // background.
            this@ShareActivity.highResolutionImage = bitmap

            // unsplash image request success
            if (bitmap != null) {
                // update the highest quality photo size
                ExportResolution.High.updateSizeFromBackground(bitmap)
                // Only High is refreshed; the other labels keep the sizes from the screen-sized
                // background.
                this@ShareActivity.binding.highSizeTextView.text = ExportResolution.High.toString()
            }
        }

        // On failure High keeps its background-derived size, and exports use the screen-sized
        // background.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    }

    /**
     * Each entry holds a mutable target size in pixels. The entries are process-wide singletons,
     * so the sizes persist across activity instances until updateSizeFromBackground runs again.
     */
    private enum class ExportResolution(var size: CGSize) {
        /**
         * Background and Demo start at zero and get real sizes only from a background bitmap.
         */
        Background(CGSize.zero),
        Medium(CGSize(MEDIUM_SIZE, MEDIUM_SIZE)),
        High(CGSize(HIGH_SIZE, HIGH_SIZE)),
        Demo(CGSize.zero);

        override fun toString(): String {
            // Each side is rounded, e.g. 1365.33 by 1024.0 shows as "1365x1024".
            return "${size.width.roundToInt()}x${size.height.roundToInt()}"
        }

        fun updateSizeFromBackground (backgroundImage: Bitmap) {
            when(this) {
                Background -> {
                    this.size = CGSize(
                        width = backgroundImage.width.toFloat(),
                        height = backgroundImage.height.toFloat()
                    )
                }

                Medium -> {
                    // The larger ratio sets the shorter side to 1024 and keeps the aspect, scaling
                    // up or down: 800x600 gives ratios 1.28 and 1.707, so the size is about
                    // 1365.3x1024.
                    val maxRatio = max(MEDIUM_SIZE / backgroundImage.width, MEDIUM_SIZE / backgroundImage.height)

                    this.size = CGSize(
                        width = backgroundImage.width * maxRatio,
                        height = backgroundImage.height * maxRatio
                    )
                }

                High -> {
                    // Same rule with 2048, but the image is only ever enlarged: 800x600 gives
                    // 3.413, so 2730.7x2048, while 4000x3000 gives 0.683, so it stays 4000x3000.
                    val maxRatio = max(HIGH_SIZE / backgroundImage.width, HIGH_SIZE / backgroundImage.height)

                    this.size =
                        if (maxRatio > 1.0f)
                            CGSize(
                                width = backgroundImage.width * maxRatio,
                                height = backgroundImage.height * maxRatio
                            )
                        else
                            CGSize(
                                width = backgroundImage.width.toFloat(),
                                height = backgroundImage.height.toFloat()
                            )
                }

                Demo -> {
                    // The preview's shorter side is set to the screen width in pixels, keeping the
                    // aspect ratio.
                    val shareImageSize = getScreenSizeInPixel().width.toFloat()

                    val maxRatio = max(shareImageSize / backgroundImage.width, shareImageSize / backgroundImage.height)

                    this.size = CGSize(
                        width = backgroundImage.width * maxRatio,
                        height = backgroundImage.height * maxRatio
                    )
                }
            }
        }
    }
}

/**
 * Decodes a picture from a content URI (isGooglePhoto) or a file path, fixes EXIF orientation for
 * files, optionally downscales it to the screen, and returns null when decoding fails.
 */
fun AppCompatActivity.bitmapFromUserPath(picturePath: String, isGooglePhoto: Boolean, scaleToScreenSize: Boolean, fixOrientation: Boolean = true): Bitmap? {
    var pictureBitmap: Bitmap?

    try {
        if (isGooglePhoto) {
            contentResolver.openInputStream(Uri.parse(picturePath)).let {
                pictureBitmap = BitmapFactory.decodeStream(it)
            }
        } else {
            pictureBitmap = BitmapFactory.decodeFile(picturePath)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        pictureBitmap = null
    }


    pictureBitmap?.let { bitmap ->
        val matrix = Matrix().apply {
            // EXIF is read only for file paths; content-URI images keep the orientation they were
            // decoded with.
            if (!isGooglePhoto) {
                val imagePath = File(picturePath).absolutePath
                val exif = ExifInterface(imagePath)
                // A flip is a pre-scale by -1 on one axis, a rotation is a post-rotate; NORMAL and
                // any other value leave the matrix as identity.
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_NORMAL -> {
                        // normal orientation, nothing to do
                    }
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                        preScale(-1.0f, 1.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        postRotate(180.0f)
                    }
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                        preScale(1.0f, -1.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        postRotate(90.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        postRotate(270.0f)
                    }

                }
            }
        }

        // The full-size export path in setupExportSizeMode passes false, so it never takes this
        // branch.
        if (scaleToScreenSize) {
            val bounds = bitmap.width to bitmap.height
            val screenSize = getScreenSizeInPixel()
            val scale = Math.min(screenSize.width / bounds.first, screenSize.height / bounds.second)
            if (scale < 1.0f) {
                matrix.preScale(scale, scale)
            }
        }

        // A new bitmap is created only for a non-identity matrix, with filtering on; otherwise the
        // decoded bitmap itself is returned.
        pictureBitmap = if (!matrix.isIdentity) {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            bitmap
        }
    } ?: return null

    return pictureBitmap
}

/**
 * Target pixel length of the shorter side for High and Medium exports, stored as Float to keep the
 * ratio division in floating point.
 */
private const val HIGH_SIZE = 2048.0f
private const val MEDIUM_SIZE = 1024.0f



/**
 * setBackgroundResource can replace the view's padding with the drawable's own padding, so the old
 * padding is saved first and put back afterwards.
 */
fun View.setBackgroundDrawablePaddingFixed(drawableId: Int) {
    val paddingLeft = this.paddingLeft
    val paddingTop = this.paddingTop
    val paddingRight = this.paddingRight
    val paddingBottom = this.paddingBottom
    this.setBackgroundResource(drawableId)
    this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}
