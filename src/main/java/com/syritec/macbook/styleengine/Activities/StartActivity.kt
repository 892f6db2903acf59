/*
 * Hosts the style-text editor: it loads a style plist from assets into a StyleTextEngine, turns
 * the current text and author into a GroupDrawingStep sized to the middle fragment and background
 * image, and hands that result to ImageViewFragment. Top, bottom and action-panel fragments report
 * user input through the listener interfaces the activity implements, and most handlers either
 * mutate the shared StyleDrawingConfig or the view's currentConfig and then ask StyleTextImageView
 * to redisplay. Text editing, background choice and cropping run in other activities started for a
 * result, and sharing copies the current state into ExportHolder before ShareActivity opens.
 * onCreate must set up the engine before the first generateSteps call.
 */
package com.syritec.macbook.styleengine.Activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListParser
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.Extensions.aspectFillToSize
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.BottomFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorPickerFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.GradientFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItemType
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItems
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectType
import com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Rotation.LayerEdittingRotationFragment
import com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Size.LayerEdittingSizeFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Rotate3D.Rotate3DFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.fragments.StyleItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItem
import com.syritec.macbook.styleengine.Fragments.middleview.ImageViewFragment
import com.syritec.macbook.styleengine.Fragments.topview.TopBarFragment
import com.syritec.macbook.styleengine.IAP.BillingManager
import com.syritec.macbook.styleengine.IAP.OnSubscriberStateChanged
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.StyleEngine.ExportHolder
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.StyleEngine.StyleTextEngine
import com.syritec.macbook.styleengine.Views.ColorPickerMode
import com.syritec.macbook.styleengine.Views.StyleTextImageView
import com.syritec.macbook.styleengine.Views.StyleTextImageViewEventCapture
import com.syritec.macbook.styleengine.Views.StyleTextMode
import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel
import com.syritec.macbook.styleengine.databinding.ActivityStartBinding

import java.io.IOException
import java.io.InputStream

import kotlin.math.min

/**
 * Single coordinator for every editor fragment and for the StyleTextImageView; no fragment talks
 * to another directly, so any cross-fragment UI update (mode changes, layout height, colour
 * routing) goes through the methods below.
 */
class StartActivity : AppCompatActivity(),
    ImageViewFragment.OnFragmentInteractionListener,
    BottomFragment.BottomFragmentInteractionListener,
    ColorItemFragment.OnListFragmentInteractionListener,
    TopBarFragment.OnFragmentInteractionListener,
    StyleTextImageViewEventCapture,
    Rotate3DFragment.OnFragmentInteractionListener,
    StyleItemFragment.OnListFragmentInteractionListener,
    EffectItemFragment.OnListFragmentInteractionListener,
    LayerEdittingRotationFragment.OnFragmentInteractionListener,
    LayerEdittingSizeFragment.OnFragmentInteractionListener,
    GradientFragment.OnFragmentInteractionListener,
    ColorPickerFragment.OnFragmentInteractionListener,
    OnSubscriberStateChanged {
    /**
     * Only logs the subscription state; the pro check at share time uses isProStyle and the config
     * flags instead.
     */
    override fun onSubscriberStateChanged(subscribed: Boolean) {
        Log.d("DEBUG", "subscribed $subscribed")
    }

    /**
     * View binding inflated in onCreate; its root is both the content view and the scene root for
     * the bottom height animation.
     */
    private lateinit var binding: ActivityStartBinding
    /**
     * The three panel fragments are declared in the layout and looked up by id in onCreate, so
     * every handler below assumes onCreate has already run.
     */
    private lateinit var topViewFragment: TopBarFragment
    private lateinit var imageViewFragment: ImageViewFragment
    private lateinit var bottomViewFragment: BottomFragment
    /**
     * Container that showAction fills with the gradient or colour-picker fragment and resizes to
     * the fragment's preferred height.
     */
    private lateinit var actionView: ViewGroup
    /**
     * Lazily created by getGradientFragment and then reused for every later showAction call.
     */
    private var gradientFragment: GradientFragment? = null
    private var colorPickerFragment: ColorPickerFragment? = null
    /**
     * Read through the middle fragment on each access, so it is only usable once imageViewFragment
     * is assigned.
     */
    private val styleImageView: StyleTextImageView
        get() = imageViewFragment.styleImageView

    /**
     * Assigned in setupStyleEngine; generateSteps and onStyleChanged both need it to exist.
     */
    private lateinit var engine: StyleTextEngine

    /**
     * Settings object handed to engine.generateSteps; the colour, tint and size handlers write to
     * it in place.
     */
    private val config = StyleDrawingConfig.sharedConfig

    /**
     * Set from the selected style item and used only to decide ExportHolder.needPurchasePro when
     * sharing.
     */
    private var isProStyle = false

    /**
     * Passed to the engine when it is obtained in setupStyleEngine.
     */
    private var debugFrame = false

    /**
     * File name of the active style inside the assets "styles/" folder; onStyleChanged compares
     * against it to skip reparsing.
     */
    private var currentStyle = "Style012.plist"

    private var currentText: String = "Double tap me to change the text"
    /**
     * Null means no author line; onActivityResult stores empty input as null so it is not sent
     * back to TextActivity.
     */
    private var author: String? = null

    /**
     * Request codes matched in onActivityResult; CROP_ACTIVITY is passed when starting
     * CropActivity but has no branch there.
     */
    private val BACKGROUND_ACTIVITY = 1
    private val INPUT_TEXT_ACTIVITY = 2
    private val CROP_ACTIVITY = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartBinding.inflate(layoutInflater)

        // The content view must be set before findFragmentById, because the layout creates the
        // child fragments.
        setContentView(binding.root)


        //grab child fragment
        topViewFragment = supportFragmentManager.findFragmentById(R.id.topFragment) as TopBarFragment
        imageViewFragment =
            supportFragmentManager.findFragmentById(R.id.middleFragment) as ImageViewFragment
        bottomViewFragment =
            supportFragmentManager.findFragmentById(R.id.bottomFragment) as BottomFragment
        actionView = findViewById(R.id.actionView)

        // Engine setup comes first since generateSteps below dereferences the lateinit engine.
        setupStyleEngine()

        // The bundled background is passed to the middle fragment before the first generateSteps,
        // which reads styleImageView.currentImage to fit the text to the image.
        backgroundBitmap?.let { bitmap ->
            imageViewFragment.updateImage(bitmap)
        }

        generateSteps()

        // The listener is registered before updateState and queryPurchasedProduct so their
        // callbacks can reach onSubscriberStateChanged; onDestroy removes it.
        BillingManager.getInstance().setOnSubscriberStateChangedListener(this)
        BillingManager.getInstance().updateState()
        BillingManager.getInstance().queryPurchasedProduct()


    }

    override fun onBackPressed() {
        // A non-empty back stack means an action fragment from showAction is open, and the else
        // branch pops it.
        if (supportFragmentManager.backStackEntryCount <= 0) {
            // In Layer mode back returns to Main mode instead of leaving the screen.
            if (styleImageView.mode == StyleTextMode.Layer) {
                // pressing back at mode layer will submit the layer
                onDoneButtonClicked()
            } else {
                // The negative button is the exit action and calls the activity's default back
                // handling; the positive "no" button just dismisses the dialog.
                AlertDialog.Builder(this)
                    .setTitle(R.string.exit_confirm)
                    .setMessage(R.string.exit_message)
                    .setCancelable(true)
                    .setNegativeButton(
                        R.string.dialog_exit
                    ) { _, _ -> super.onBackPressed() }
                    .setPositiveButton(R.string.dialog_no, null)
                    .show()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Background picker result: the image type travels as an enum name string, and valueOf
        // throws if it is not an exact ImageType constant name.
        if (requestCode == BACKGROUND_ACTIVITY && resultCode == Activity.RESULT_OK) {
            data?.let { data ->
                data.getStringExtra(ImagesActivity.IMAGETYPE)?.let { imageTypeString ->
                    val type: ImagesActivity.ImageType =
                        ImagesActivity.ImageType.valueOf(imageTypeString)
                    when (type) {
                        // Gallery and camera images arrive as a file path; the boolean tells the
                        // loader whether the path came from the photo picker.
                        ImagesActivity.ImageType.GooglePhoto, ImagesActivity.ImageType.CameraImage ->
                            data.getStringExtra(ImagesActivity.USER_IMAGE_PATH)?.let {
                                onUserSelectImageFromUserPath(it, type == ImagesActivity.ImageType.GooglePhoto)
                            }

                        ImagesActivity.ImageType.Unsplash -> onUserSelectImageFromUnsplash(data)
                        else -> {}
                    }
                }
            }
        } else if (requestCode == INPUT_TEXT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            data?.let { data ->
                data.getStringExtra(TextActivity.USER_INPUT)?.let {
                    currentText = it
                    data.getStringExtra(TextActivity.AUTHOR_INPUT).let {
                        // Empty author text counts as no author, so a cleared field removes the
                        // author line.
                        if (it.isNullOrEmpty()) {
                            author = null
                        } else {
                            author = it
                        }
                    }
                    config.autoLineBreak = data.getBooleanExtra(TextActivity.AUTO_LINE_BREAKS, true)
                    // Regenerating right away applies the new text, author and line-break setting.
                    generateSteps()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Cancels any pending background download so onBitmapLoaded cannot touch the image view
        // after destroy.
        Picasso.get().cancelRequest(picassoTarget)
        super.onDestroy()
        BillingManager.getInstance().removeOnSubscriberStateChangedListener(this)
    }

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target; a local object
     * could be collected before the image arrives.
     */
    private val picassoTarget = object : Target {
        // A null bitmap is ignored, and failures and placeholders are no-ops, so a failed download
        // keeps the previous background.
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            bitmap?.let {
                styleImageView.setImageBitmap(it)
            }
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    }

    /**
     * Each preview URL present ("small", then "regular") is loaded into the same target, and every
     * bitmap that arrives replaces the background; "full" and "raw" are only stored for export.
     */
    private fun onUserSelectImageFromUnsplash(data: Intent) {

        data.getStringExtra("small")?.let {
            Picasso.get()
                .load(Uri.parse(it))
                .into(picassoTarget)
        }

        data.getStringExtra("regular")?.let {
            Picasso.get()
                .load(Uri.parse(it))
                .into(picassoTarget)
        }

        ExportHolder.backgroundType = ImagesActivity.ImageType.Unsplash

        data.getStringExtra("full")?.let {
            ExportHolder.unsplashFullURL = it
        }

        data.getStringExtra("raw")?.let {
            ExportHolder.unsplashRawURL = it
        }
    }

    private fun onUserSelectImageFromUserPath(picturePath: String, isGooglePhoto: Boolean) {
        // Decodes the picked file for display; when decoding returns null the view keeps its old
        // image, but ExportHolder still records the new path and type.
        val bitmap = bitmapFromUserPath(
            picturePath,
            isGooglePhoto,
            true,
            true
        )
        bitmap?.let {
            styleImageView.setImageBitmap(it)
        }

        ExportHolder.userPicturePath = picturePath

        if (isGooglePhoto) {
            ExportHolder.backgroundType = ImagesActivity.ImageType.GooglePhoto
        } else {
            ExportHolder.backgroundType = ImagesActivity.ImageType.CameraImage
        }
    }

    /**
     * ActionView
     */
    private enum class BottomActionType {
        /**
         * Selects which fragment showAction places in the action container.
         */
        Gradient,
        AnyColorPicker
    }

    /**
     * Builds or reuses the requested fragment, sizes the container, then swaps the fragment in
     * with slide animations and a back stack entry so back or a pop closes it.
     */
    private fun showAction(type: BottomActionType) {
        val fragment = when (type) {
            BottomActionType.AnyColorPicker -> {
                getColorPickerFragment()
            }
            BottomActionType.Gradient -> {
                getGradientFragment()
            }
        }

        actionView.visibility = View.VISIBLE
        // Fragments that declare their own height win; otherwise the container matches the bottom
        // panel's preferred height.
        if (fragment is PreferHeightDelegate) {
            actionView.layoutParams.height = fragment.preferHeight
        } else {
            actionView.layoutParams.height = bottomViewFragment.preferHeight
        }

        val transition: FragmentTransaction = supportFragmentManager.beginTransaction()
        transition.setCustomAnimations(
            R.anim.enter_from_bottom,
            R.anim.exit_to_bottom,
            R.anim.enter_from_bottom,
            R.anim.exit_to_bottom
        )

        transition.replace(R.id.actionView, fragment)
        transition.addToBackStack(fragment.tag)
        transition.commit()
    }

    /**
     * The same instance is returned after first creation, so reopening the gradient panel reuses
     * that fragment object.
     */
    private fun getGradientFragment(): GradientFragment {
        var result = gradientFragment
        if (result == null) {
            result = GradientFragment.newInstance()
            gradientFragment = result
        }
        return result
    }

    private fun getColorPickerFragment(): ColorPickerFragment {
        var result = colorPickerFragment
        if (result == null) {
            result = ColorPickerFragment.newInstance()
            colorPickerFragment = result
        }
        return result
    }

    /**
     * Re-opens and decodes the bundled asset on every read; an IOException or a missing context
     * gives null, and use closes the stream after decoding.
     */
    private val backgroundBitmap: Bitmap?
        get() {
            var ims: InputStream? = null
            try {
                ims = applicationContext?.assets?.open("images/bg3.jpg")
            } catch (ex: IOException) {
            }

            if (ims != null) {
                return ims.use { BitmapFactory.decodeStream(it) }
            }
            return null
        }

    /**
     * Connects the engine, gives the config a first target size and loads the current style plist
     * into the engine.
     */
    private fun setupStyleEngine() {
        engine = StyleTextEngine.sharedInstance(applicationContext, debugFrame)

        val maxSize = getScreenSizeInPixel()
        // A square of 90 % of the screen width, e.g. 1080 px wide gives 972 x 972; generateSteps
        // replaces it once real view and image sizes are known.
        config.optimizeForSize = CGSize(
            maxSize.width * 0.9f,
            maxSize.width * 0.9f
        )


        applicationContext.assets.open("styles/$currentStyle").use {
            // The plist root must be a dictionary; the cast throws ClassCastException otherwise.
            val dict =
                PropertyListParser.parse(it) as NSDictionary
            engine.setupFromDictionary(dict)
        }
    }

    /**
     * Chooses a target size and asks the engine to lay out currentText and author within it.
     */
    private fun generateSteps() {
        val maxSize = getScreenSizeInPixel()
        var optimizeForSize: CGSize =
            CGSize.zero
        // The middle fragment's view size is preferred, but before layout it is 0 x 0, or the view
        // is null, so the screen size is used instead.
        imageViewFragment.view?.let { imageView ->
            optimizeForSize = CGSize(
                imageView.width.toFloat(),
                imageView.height.toFloat()
            )
        }

        if (optimizeForSize.width == 0f || optimizeForSize.height == 0f) {
            optimizeForSize = CGSize(
                maxSize.width,
                maxSize.height
            )
        }
        // With a background image the target keeps the image's aspect ratio at 90 % of the fitting
        // scale: a 1000 x 800 area and a 2000 x 1000 image give min(0.5, 0.8) * 0.9 = 0.45, so 900
        // x 450.
        config.optimizeForSize = if (styleImageView.currentImage != null) {
            val ratio = min(
                optimizeForSize.width / styleImageView.currentImage!!.width.toFloat(),
                optimizeForSize.height / styleImageView.currentImage!!.height.toFloat()
            ) * 0.9f
            CGSize(
                width = ratio * styleImageView.currentImage!!.width.toFloat(),
                height = ratio * styleImageView.currentImage!!.height.toFloat()
            )
        } else {
            optimizeForSize * 0.9f
        }
        // A null group from the engine leaves the previously displayed result unchanged.
        val group: GroupDrawingStep? = engine.generateSteps(currentText, author, config)
        group?.let {
            imageViewFragment.updateResult(it)
        }
    }

    /**
     * Sends the current text, optional author and line-break flag to TextActivity; its result
     * returns through the INPUT_TEXT_ACTIVITY branch of onActivityResult.
     */
    override fun onDoubleTap() {
        // call for activity to change string
        val intent = Intent(this, TextActivity::class.java)
        intent.putExtra(TextActivity.USER_INPUT, currentText)
        if (author != null) {
            intent.putExtra(TextActivity.AUTHOR_INPUT, author)
        }
        intent.putExtra(TextActivity.AUTO_LINE_BREAKS, config.autoLineBreak)
        startActivityForResult(intent, INPUT_TEXT_ACTIVITY)
    }

    /**
     * Brings the bottom panel and top bar in line after the image view itself switched to Layer
     * mode.
     */
    override fun hasChangedModeToLayer() {
        bottomViewFragment.updateLayoutToStyleMode(StyleTextMode.Layer)
        topViewFragment.updateStyleTextState()
    }

    override fun onLayerSelectedChanged() {
        bottomViewFragment.onLayerSelectedChanged()
    }

    override fun onSharedButtonClicked() {
        // Output data is refreshed before the snapshot so ExportHolder gets the view's latest
        // state.
        styleImageView.sectionView.updateOutputData()

        ExportHolder.currentResult = styleImageView.currentResult
        ExportHolder.config = styleImageView.currentConfig
        ExportHolder.backgroundImage = styleImageView.currentImage
        // Export needs the pro purchase when the style is marked pro or a texture or gradient
        // colour is active.
        ExportHolder.needPurchasePro =
            isProStyle || config.isColorTexture || config.isGradientColor

        val intent = Intent(this, ShareActivity::class.java)
        startActivity(intent)
    }

    /**
     * Called by the done button and by back in Layer mode; the view mode is set first, then both
     * panels are updated to match.
     */
    override fun onDoneButtonClicked() {
        styleImageView.mode = StyleTextMode.Main
        bottomViewFragment.updateLayoutToStyleMode(StyleTextMode.Main)
        topViewFragment.updateStyleTextState()
    }

    override fun onChangeBackgroundButtonClicked() {
        val intent = Intent(this, ImagesActivity::class.java)
        startActivityForResult(intent, BACKGROUND_ACTIVITY)
    }

    override fun onCropBackgroundButtonClicked() {
        startActivityForResult(Intent(this, CropActivity::class.java), CROP_ACTIVITY)
    }

    override val currentStyleTextMode: StyleTextMode
        get() = styleImageView.mode

    /**
     * Bottom Fragment
     */
    private fun updateLayout() {
        bottomViewFragment.view?.let {
            if (bottomViewFragment.preferHeight != it.layoutParams.height) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The delayed transition must start before layoutParams change so the height
                    // change animates.
                    TransitionManager.beginDelayedTransition(binding.root)
                }
                it.layoutParams.height = bottomViewFragment.preferHeight
            }
        }
    }

    /**
     * Every bottom panel switch may change the preferred height, so the layout is rechecked.
     */
    override fun onBottomFragmentChanged(currentFragment: Fragment?) {
        updateLayout()
    }

    /**
     * Generating again with the same text and config, which is all the random button does here.
     */
    override fun onRandomButtonClick() {
        generateSteps()
    }

    /**
     * Style Tool
     */
    override fun onStyleChanged(item: StyleItem) {
        // Picking the active style again only regenerates; a different one reparses its plist into
        // the engine first.
        if (item.plistFile == currentStyle) {
            generateSteps()
        } else {
            currentStyle = item.plistFile
            applicationContext.assets.open("styles/${item.plistFile}").use {
                val dict =
                    PropertyListParser.parse(it) as NSDictionary
                engine.setupFromDictionary(dict)
                generateSteps()
            }
        }

        // Updated on every pick, including a repeat of the current style.
        isProStyle = item.proVersionResName != null
    }

    /**
     * Color Tool
     */
    override fun onColorChanged(item: ColorItems.ColorItem) {
        // "Any colour" opens the free picker in solid-colour mode instead of applying a preset.
        if (item.type == ColorItemType.AnyColor) {
            showAction(BottomActionType.AnyColorPicker)
            styleImageView.colorMode = ColorPickerMode.SolidColor
        } else {
            // With tint selected in the bottom panel, only the preset's first colour is applied as
            // the tint, whatever the item type.
            if (bottomViewFragment.isTintColorSelected) {
                item.colorArr.firstOrNull()?.let { newColor ->
                    onTintColorChangeTo(newColor)
                }
            } else {
                when (styleImageView.mode) {
                    StyleTextMode.Main -> {
                        when (item.type) {
                            ColorItemType.SolidColor -> {
                                // A solid preset clears all earlier colour settings and then adds
                                // every colour in the item.
                                config.resetAllColors()
                                config.mainColors.addAll(item.colorArr)
                            }
                            ColorItemType.TextureColor -> {
                                config.resetTextureColors()

                                // Any failure opening or decoding the texture asset leaves bitmap
                                // null, and then colorTexture is left unchanged.
                                var bitmap: Bitmap? = null
                                bitmap = try {
                                    item.texture?.let { bitmapPath ->
                                        applicationContext.assets.open(bitmapPath).use {
                                            BitmapFactory.decodeStream(it)
                                        }
                                    }
                                } catch (ex: Exception) {
                                    null
                                }

                                bitmap?.let {
                                    // The texture is aspect-filled to the image view's current
                                    // pixel size.
                                    config.colorTexture = it.aspectFillToSize(
                                        CGSize(
                                            styleImageView.width.toFloat(),
                                            styleImageView.height.toFloat()
                                        )
                                    )
                                }
                            }
                            ColorItemType.GradientColor -> {
                                // Opens the gradient panel and, when no start colour is set yet,
                                // fills both ends with the default gradient colours.
                                config.resetTextureColors()
                                showAction(BottomActionType.Gradient)
                                if (styleImageView.currentConfig.gradStartColor == null) {
                                    styleImageView.currentConfig.gradStartColor =
                                        StyleDrawingConfig.gradientDefaultStartColor
                                    styleImageView.currentConfig.gradEndColor =
                                        StyleDrawingConfig.gradientDefaultEndColor
                                }
                            }
                            else -> {}
                        }
                        // After any Main-mode change the existing result is recoloured from the
                        // view's config instead of regenerating the layout.
                        styleImageView.currentResult?.changeColorFromConfig(styleImageView.currentConfig)
                        styleImageView.redisplayOnColorChanged()
                    }
                    StyleTextMode.Layer -> {
                        // For solid colours only the selected layer's colour changes; otherwise
                        // texture colours are cleared and the whole result recoloured from config
                        // before the layer takes the preset's first colour.
                        if (config.isSolidColor) {
                            styleImageView.layerChangeColorTo(item.colorArr.first().toInt())
                        } else {
                            config.resetTextureColors()
                            val result = styleImageView.currentResult
                            result?.changeColorFromConfig(styleImageView.currentConfig)

                            styleImageView.layerChangeColorTo(item.colorArr.first().toInt())
                            styleImageView.redisplayOnColorChanged()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Tint changes only need the tint redisplay path, not regeneration or recolouring.
     */
    private fun onTintColorChangeTo(color: Int) {
        config.tintColor = color
        styleImageView.redisplayOnTintColorChanged()
    }

    private fun onTintAlphaChanged(alpha: Float) {
        config.tintAlpha = alpha
        styleImageView.redisplayOnTintColorChanged()
    }

    /**
     * The alpha slider serves either the tint or the text colour, chosen by whether tint is
     * selected in the bottom panel; onColorAlphaChanged routes writes the same way.
     */
    override fun getCurrentAlphaValue(): Float {
        if (bottomViewFragment.isTintColorSelected) {
            return config.tintAlpha
        } else {
            return styleImageView.getUserAlpha()
        }
    }

    override fun onColorAlphaChanged(value: Float) {
        if (bottomViewFragment.isTintColorSelected) {
            onTintAlphaChanged(value)
        } else {
            styleImageView.setUserAlpha(value)
        }
    }

    /**
     * Effect Tool
     */
    override val currentTextEffectType: EffectType get() {
        return styleImageView.currentConfig.textEffect
    }

    /**
     * Redisplays only when the effect actually differs, so reselecting the current effect does
     * nothing.
     */
    override fun onListFragmentInteraction(item: EffectType) {
        if (item != styleImageView.currentConfig.textEffect) {
            styleImageView.currentConfig.textEffect = item
            styleImageView.redisplayOnTextEffectChanged()
        }
    }

    /**
     * Layer Rotate Tool
     */
    override fun onLayerRotateBegan() {
        styleImageView.onLayerRotateBegan()
    }

    override fun onLayerRotateChanged(value: Float) {
        styleImageView.onLayerRotateChanged(value)
    }

    override fun onLayerRotateEnd() {
        styleImageView.onLayerRotateEnd()
    }

    /**
     * Read from the section view so the rotation tool starts from the selected layer's current
     * angle.
     */
    override fun getCurrentRotate(): Float {
        return styleImageView.sectionView.getCurrentLayerRotate()
    }

    /**
     * Layer Scale Tool
     */
    override fun onLayerScaleBegan() {
        styleImageView.onLayerScaleBegan()
    }

    override fun onLayerScaleChanged(value: Float) {
        styleImageView.onLayerScaleChanged(value)
    }

    override fun onLayerScaleEnd() {
        styleImageView.onLayerScaleEnd()
    }

    /**
     * Lets the scale tool show the selected layer's current scale.
     */
    override fun getCurrentLayerScale(): Float {
        return styleImageView.sectionView.getCurrentLayerScale()
    }

    /**
     * Layer translate
     */
    override fun onLayerTranslate(trans: CGPoint) {
        styleImageView.onLayerTranslate(trans)
    }

    /**
     * 3D Rotation tool
     */
    override fun rotate3DReset() {
        styleImageView.reset3DRotation()
    }

    override fun rotate3DHorizontal(progress: Float) {
        styleImageView.rotate3DHorizontal(progress)
    }

    override fun rotate3DVertical(progress: Float) {
        styleImageView.rotate3DVertical(progress)
    }

    override fun rotate3DBegan() {
        styleImageView.rotate3DBegan()
    }

    override fun rotate3DEnd() {
        styleImageView.rotate3DEnd()
    }

    /**
     * Gradient
     */
    override fun onChangeBeginColorClicked() {
        styleImageView.colorMode = ColorPickerMode.GradientStart
        showAction(BottomActionType.AnyColorPicker)
    }

    override fun onChangeEndColorClicked() {
        styleImageView.colorMode = ColorPickerMode.GradientEnd
        showAction(BottomActionType.AnyColorPicker)
    }

    /**
     * Gradient stops are copied in place only when the count matches the config's array; a
     * different count is ignored with no redisplay.
     */
    override fun onChangeColorLocation(positions: FloatArray) {
        if (styleImageView.currentConfig.gradLocation.size == positions.size) {
            for (i in positions.indices) {
                styleImageView.currentConfig.gradLocation[i] = positions[i]
            }
            styleImageView.redisplayOnGradientColorChanged()
        }
    }

    /**
     * The angle value is stored as given and the gradient redrawn.
     */
    override fun onGradientDirectionChanged(value: Float) {
        styleImageView.currentConfig.gradAngle = value
        styleImageView.redisplayOnGradientColorChanged()
    }

    /**
     * The gradient panel gets the default colours while none have been set, matching the defaults
     * written in onColorChanged.
     */
    override val gradientStartColor: Int
        get() = styleImageView.currentConfig.gradStartColor ?: StyleDrawingConfig.gradientDefaultStartColor

    override val gradientEndColor: Int
        get() = styleImageView.currentConfig.gradEndColor ?: StyleDrawingConfig.gradientDefaultEndColor

    /**
     * Color picker
     */
    override fun colorDidChangedTo(hue: Float, saturation: Float, brightness: Float) {
        // HSVToColor without an alpha gives an opaque ARGB int; hue is in degrees and saturation
        // and value in 0..1, e.g. (120, 1, 1) gives 0xFF00FF00.
        val color: Int = Color.HSVToColor(
            floatArrayOf(
                hue, saturation, brightness
            )
        )
        // As with presets, picker colours become the tint when tint is selected, otherwise the
        // view applies them according to its colorMode.
        if (bottomViewFragment.isTintColorSelected) {
            onTintColorChangeTo(color)
        } else {
            styleImageView.setColorFromPicker(color)
        }
    }

    /**
     * The picker's starting colour comes from the view, so it reflects whichever target colorMode
     * selected.
     */
    override fun getInitColor(): Int = styleImageView.getCurrentColorForPicker()
}
