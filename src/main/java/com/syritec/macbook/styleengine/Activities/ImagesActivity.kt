/*
 * Shows a three-column grid of Unsplash images, loaded one page at a time, and returns the image
 * the user picks to the calling activity as a result intent. There are two backing lists, one for
 * featured images and one for search results. currentMode chooses which list the adapter shows and
 * which list loadNextPage pages through, and the next page number comes from that list's size.
 * Scrolling to the bottom loads another page only when no load is running and the last page came
 * back full. Tapping an image, or picking one from the gallery through the FAB, builds the result
 * and finishes the activity, while tapping an author name opens that author's profile page.
 */
package com.syritec.macbook.styleengine.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.UnsplashImages.UnsplashImage
import com.syritec.macbook.styleengine.UnsplashImages.UnsplashImageManager
import com.syritec.macbook.styleengine.UnsplashImages.UnsplashSearchResult
import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel
import com.syritec.macbook.styleengine.databinding.ActivityImagesBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ImagesActivity : AppCompatActivity(), androidx.appcompat.widget.SearchView.OnQueryTextListener, OnListInteractionListener {

    /**
     * Request codes: RESULT_LOAD_IMAGE is matched in onActivityResult and PICK_FROM_GALLERY in
     * onRequestPermissionsResult.
     */
    private val RESULT_LOAD_IMAGE = 1
    private val PICK_FROM_GALLERY = 2
    /**
     * Used both by the GridLayoutManager and by the cell width calculation in onCreateViewHolder,
     * so the two always agree.
     */
    private val columnCount =  3

    private lateinit var binding: ActivityImagesBinding
    private lateinit var recycleView: RecyclerView
    private lateinit var backgroundAdapter: BackgroundAdapter
    private var searchView: SearchView? = null

    /**
     * The constant's name is put into the result under IMAGETYPE, so renaming a constant changes
     * what the caller receives.
     */
    enum class ImageType {
        Unsplash,
        CameraImage,
        GooglePhoto
    }

    /**
     * Set by loadNextPage before it enqueues a request, and cleared in both onResponse and
     * onFailure, so the scroll listener never starts a second load while one is running.
     */
    internal var IamLoadingMoreImagesForYou : Boolean = false

    /**
     * The trimmed last submitted query; it stays null until the first submit.
     */
    private var searchTerm : String? = null

    /**
     * Acts only on a real change: it points the adapter at the other backing list and redraws
     * everything, because the two lists share no rows. It needs backgroundAdapter to be set, and
     * it is only assigned from search view callbacks, which come after onCreate.
     */
    private var currentMode: ImageMode = ImageMode.Feature
        set (value) {
            if (value != field) {
                field = value
                backgroundAdapter.mValues = getItems()
                backgroundAdapter.notifyDataSetChanged()

                when(currentMode) {
                    ImageMode.Feature -> binding.toolbar.title = resources.getString(R.string.title_activity_images)

                    ImageMode.Search -> binding.toolbar.title = ""
                }
            }
        }

    private enum class ImageMode {
        Feature,
        Search
    }

    /**
     * Returns the live list itself, so appending to it changes what the adapter shows.
     */
    private fun getItems() : MutableList<UnsplashImage> {
        return when (currentMode) {
            ImageMode.Feature -> itemsFeature
            ImageMode.Search -> itemsSearch
        }
    }

    /**
     * Ceiling of size / 20. For example, 0 items gives 0 (so page 1 is requested next), 40 gives 2
     * and 45 gives 3.
     */
    private fun getCurrentPage(): Int {
        val items = getItems()
        val pages : Int = items.size / getPerPages()
        if (items.size - getPerPages() * pages == 0) {
            return pages
        } else {
            return pages + 1
        }
    }

    /**
     * True when the size is an exact multiple of 20, including 0, because a short page is taken as
     * the last one. For example, 40 items gives true and 45 gives false.
     */
    internal val hasNextPage : Boolean
        get() {
            val items = getItems()
            val pages : Int = items.size / getPerPages()
            return (items.size - pages * getPerPages()) == 0
        }

    /**
     * Kept apart so that switching modes keeps the pages already loaded in each list.
     */
    private val itemsFeature = ArrayList<UnsplashImage>()
    private val itemsSearch = ArrayList<UnsplashImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImagesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // The mode starts as Feature, so the adapter begins with itemsFeature.
        backgroundAdapter = BackgroundAdapter(getItems(), this)
        val rv =  findViewById<RecyclerView>(R.id.recycleView)
        val backgroundLayoutManager = GridLayoutManager(rv.context, columnCount)

        rv.layoutManager = backgroundLayoutManager

        rv.adapter = backgroundAdapter

        loadNextPage()
        // canScrollVertically(1) is false once the grid can't scroll further down.
        rv.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!rv.canScrollVertically(1)) {
                    if (!IamLoadingMoreImagesForYou && hasNextPage) {
                        loadNextPage()
                    }
                }
            }
        })
        // Stored so that IhaveFoundSomethingForYou can report inserted ranges.
        recycleView = rv

        // Without read permission, it asks for it and onRequestPermissionsResult opens the picker
        // once permission is granted; with permission, it opens the picker at once.
        binding.fab.setOnClickListener { view ->
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), PICK_FROM_GALLERY)
                } else {
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray) {
        when (requestCode) {
            PICK_FROM_GALLERY -> {
                // Only one permission is requested, so only the first result is checked; a denial
                // does nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE)
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RESULT_LOAD_IMAGE -> if (resultCode == RESULT_OK && data != null) {
                val selectedImage = data.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

                // The cursor is null when the picked URI is null or the query returns null; it
                // asks only for the DATA column to get a file path.
                val cursor: Cursor? = selectedImage?.let { contentResolver.query(it, filePathColumn, null, null, null) }

                // False for a null or empty cursor, so no column is read.
                val hasRow = cursor?.moveToFirst() == true

                // getColumnIndex gives -1 when the provider has no DATA column.
                val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
                val filePath: String? = if (hasRow && columnIndex != null && columnIndex >= 0)
                    cursor?.getString(columnIndex)
                else
                    null

                // Closed before either branch finishes the activity.
                cursor?.close()

                // A null file path means the provider gave no row or no DATA path. The raw content
                // URI is returned instead, tagged GooglePhoto.
                if (filePath != null) {
                    onUserSelectedImageFromGallery(filePath)
                } else if (selectedImage != null) {
                    onUserSelectedImageFromGooglePhotos(selectedImage.toString())
                }
            }
        }
    }

    /**
     * Opens the author's profile URL in WebviewActivity; if there is no URL, nothing happens.
     */
    override fun onAuthorNameClicked(item: UnsplashImage) {
        val url = item.userProfileURL
        if (url != null) {
            val i = Intent(this@ImagesActivity, WebviewActivity::class.java)
            i.putExtra(WebviewActivity.WEB_URL, url)
            this@ImagesActivity.startActivity(i)
        }
    }

    /**
     * UnsplashImageManager.triggerDownloadImage is called before the result is built and the
     * activity finishes.
     */
    override fun onImageViewClicked(item: UnsplashImage) {
        UnsplashImageManager.triggerDownloadImage(item)

        val i = Intent()
        i.putExtra(IMAGETYPE, ImageType.Unsplash.name)
        // Each entry of urls becomes an extra under its own key (for example "small"), so the
        // caller reads the size it wants by that key.
        item.urls.forEach {
            i.putExtra(it.key, it.value)
        }
        this.setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * The page size that getCurrentPage and hasNextPage assume for every full page.
     */
    private fun getPerPages(): Int { return 20 }

    companion object {
        /**
         * Extra keys shared by all three result builders.
         */
        val IMAGETYPE = "ImageType"
        val USER_IMAGE_PATH = "USER_IMAGE_PATH"
    }

    /**
     * A gallery file path is tagged CameraImage.
     */
    private fun onUserSelectedImageFromGallery(filePath: String) {
        val i = Intent()
        i.putExtra(ImagesActivity.IMAGETYPE, ImagesActivity.ImageType.CameraImage.name)
        i.putExtra(ImagesActivity.USER_IMAGE_PATH, filePath)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * The content URI string goes under the same USER_IMAGE_PATH key, so the caller must use
     * IMAGETYPE to tell a URI from a file path.
     */
    private fun onUserSelectedImageFromGooglePhotos(filePath: String) {
        val i = Intent()
        i.putExtra(ImagesActivity.IMAGETYPE, ImagesActivity.ImageType.GooglePhoto.name)
        i.putExtra(ImagesActivity.USER_IMAGE_PATH, filePath)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu)

        val searchItem = menu?.findItem(R.id.action_search)
        // The safe cast leaves searchView null if the action view is of another type, and then the
        // mode can never change.
        searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(this)

        // Closing the search returns to the featured list; returning false keeps SearchView's
        // default close behaviour.
        searchView?.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                currentMode = ImageMode.Feature
                return false
            }
        })

        // Opening search shows any earlier results again until a different term is submitted.
        searchView?.setOnSearchClickListener {
            currentMode = ImageMode.Search
        }

        return true
    }

    /**
     * A new term clears itemsSearch so paging starts again at page 1, while the same term loads
     * the next page. For example, with 20 results for "cat", submitting "cat" fetches page 2, and
     * submitting "dog" clears the list and fetches page 1.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        if (query != null) {
            val trimmedString = query.trim()
            val savedTerm = searchTerm
            if (savedTerm != null && !savedTerm.equals(trimmedString)) {
                itemsSearch.clear()
                backgroundAdapter.notifyDataSetChanged()
            }
            searchTerm = trimmedString

            loadNextPage()
        }

        // Takes focus off the field after a submit; returning true marks the submit as handled.
        searchView?.clearFocus()

        return true
    }
    /**
     * Typing sends no request; only a submit does.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    /**
     * The page number is worked out from the current mode's list, and each callback appends to the
     * list that was fixed when the request was made, not to the list shown when the response
     * arrives.
     */
    internal fun loadNextPage() {
        val page : Int = getCurrentPage() + 1
        IamLoadingMoreImagesForYou = true

        when(currentMode) {
            ImageMode.Feature -> {
                UnsplashImageManager.getFeaturedImages(page).enqueue(object : Callback<List<UnsplashImage>> {
                    override fun onResponse(call: Call<List<UnsplashImage>>, response: Response<List<UnsplashImage>>) {
                        // A null body logs the error body, and an empty body adds nothing.
                        val body = response.body()
                        if (body != null) {
                            if (!body.isEmpty())
                                IhaveFoundSomethingForYou(body, itemsFeature)
                        } else {
                            response.errorBody()?.let { Log.d("Unsplash Error", it.string()) }
                        }
                        IamLoadingMoreImagesForYou = false
                    }

                    override fun onFailure(call: Call<List<UnsplashImage>>, t: Throwable) {
                        Log.d("Unsplash", "Loading error: " + t.message)
                        IamLoadingMoreImagesForYou = false
                    }

                })
            }
            ImageMode.Search -> {
                // No search request is made before a term has been submitted.
                searchTerm?.let {
                    UnsplashImageManager.searchImages(it, page).enqueue(object: Callback<UnsplashSearchResult> {
                        override fun onResponse(call: Call<UnsplashSearchResult>, response: Response<UnsplashSearchResult>) {
                            val result = response.body()
                            // A page for an earlier term is dropped once a new term was submitted.
                            if (result != null && searchTerm == it) {
                                if (!result.results.isEmpty()) {
                                    IhaveFoundSomethingForYou(result.results, itemsSearch)
                                }
                            }
                            IamLoadingMoreImagesForYou = false
                        }

                        override fun onFailure(call: Call<UnsplashSearchResult>, t: Throwable) {
                            Log.d("Unsplash", "Loading error: " + t.message)
                            IamLoadingMoreImagesForYou = false
                        }
                    })
                }
            }
        }
    }

    /**
     * Results go to the list of the mode that requested them; the adapter is told only when that
     * list is the one shown, and switching modes redraws the other.
     */
    private fun IhaveFoundSomethingForYou(images: List<UnsplashImage>, items: MutableList<UnsplashImage>) {
        // Taken before addAll. For example, with 20 items already present and 20 new ones, the
        // range reported is (20, 20).
        val startIndex = items.size

        items.addAll(images)
        // Identity check against the list that is shown now.
        if (items === getItems()) recycleView.adapter?.notifyItemRangeInserted(startIndex, images.size)
    }

    /**
     * mValues is replaced by the currentMode setter, and one click listener serves every row.
     */
    private inner class BackgroundAdapter(
        var mValues: List<UnsplashImage>, private val mListener: OnListInteractionListener?
    ) : RecyclerView.Adapter<ImagesActivity.BackgroundAdapter.ViewHolder>() {

        private val onClickListener: View.OnClickListener

        init {

            // The item comes from the view's tag, which onBindViewHolder sets; the view's class
            // decides which callback runs.
            onClickListener = View.OnClickListener { v ->
                val item = v.tag as UnsplashImage

                when(v) {
                    is ImageView -> mListener?.onImageViewClicked(item)
                    is TextView -> mListener?.onAuthorNameClicked(item)
                }


            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Square cells: width = (screenWidth − padding/2) / columnCount − padding/2. For
            // example, with a 1080 px screen and 32 px padding, (1064 / 3) − 16 ≈ 338.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.snip_background_item, parent, false) as ViewGroup
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            val width = getScreenSizeInPixel().width
            val padding = view.context.resources.getDimensionPixelSize(R.dimen.standard_padding)
            val innerSpacing = padding / 2;
            layoutParams.setMargins(innerSpacing, innerSpacing, innerSpacing, innerSpacing)
            layoutParams.width = ((width - padding / 2.0F) / columnCount - innerSpacing).toInt()
            layoutParams.height = layoutParams.width

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Tags and listeners are set again on every bind because holders are reused for other
            // items.
            val item = mValues[position]
            holder.setImage(item)

            with(holder.imageView) {
                tag = item
                setOnClickListener(onClickListener)
            }

            with(holder.textView) {
                tag = item
                setOnClickListener(onClickListener)
            }
        }

        override fun getItemCount(): Int {
            return mValues.size
        }

        inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
            val imageView: ImageView = mView.findViewById(R.id.imageView)
            val textView: TextView = mView.findViewById(R.id.textView)

            init {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }

            /**
             * Shows the user map's "name" entry when it is a String, and loads the "small" URL
             * into the image with Picasso.
             */
            fun setImage(image: UnsplashImage) {

                val name = image.user["name"]

                if (name != null && name is String) {
                    textView.text = name
                }

                Picasso.get().load(Uri.parse(image.urls["small"])).into(imageView)
            }
        }
    }
}
