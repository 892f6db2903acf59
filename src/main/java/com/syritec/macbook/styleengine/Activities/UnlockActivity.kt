/*
 * Runs the upgrade screen. It shows a horizontal strip of pro style previews and three plan rows:
 * monthly, yearly and one-time. The rows work as one single-choice group. Plan labels get their
 * names and prices from the product details the billing manager loads. The buy button buys
 * whichever plan the `product` field holds. The checked-change listener keeps that field up to
 * date. The activity subscribes to subscriber-state changes in onCreate and unsubscribes in
 * onDestroy. A report of subscribed shows a confirmation dialog, then finishes with RESULT_OK.
 */
package com.syritec.macbook.styleengine.Activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.syritec.macbook.styleengine.Extensions.bitmapFromAssetFilePath
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItems
import com.syritec.macbook.styleengine.IAP.BillingManager
import com.syritec.macbook.styleengine.IAP.BillingManager.TYPProduct
import com.syritec.macbook.styleengine.IAP.BillingManager.TYPProduct.MONTHLY
import com.syritec.macbook.styleengine.IAP.BillingManager.TYPProduct.ONE_TIME
import com.syritec.macbook.styleengine.IAP.BillingManager.TYPProduct.YEARLY
import com.syritec.macbook.styleengine.IAP.OnSubscriberStateChanged
import com.syritec.macbook.styleengine.IAP.ProductListLoadedListener
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.databinding.ActivityUnlockBinding

class UnlockActivity : AppCompatActivity(), OnSubscriberStateChanged {
    // region Binding view
    private lateinit var binding: ActivityUnlockBinding
    // endregion
    // region Variables
    private var product = TYPProduct.YEARLY
    // endregion
    // region Class life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnlockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // init RecyclerView
        val recyclerView: RecyclerView = binding.proStyleRecycler
        with(recyclerView) {
            // use a linear layout manager
            layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // Style items come first in the strip, followed by the colour items, in one
            // concatenated list of ImageItem values.
            adapter = ProStyleAdapter(StyleItems.proStylesItems + ProColorItem.LIST)
        }
        // Registered before purchases load so that a purchase completing while this screen is open
        // is reported to onSubscriberStateChanged.
        BillingManager.getInstance().setOnSubscriberStateChangedListener(this)
        // Load product list
        val productListLoadedListener = object : ProductListLoadedListener {
            override fun onProductListDetailsLoaded(list: List<ProductDetails>) {
                // Products with other ids are skipped, and a label whose product is absent from
                // the list keeps its layout text.
                for (details: ProductDetails in list) {
                    if (details.productId == MONTHLY.id) {
                        // Subscriptions take the first pricing phase of the first offer. For
                        // example, name "Yearly" with price "9.99" gives "Yearly (9.99)". If any
                        // link in the chain is null, the label is left unchanged.
                        details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice?.let {
                            binding.monthlyTextView.text = "${details.name} ($it)"
                        }
                    } else if (details.productId == YEARLY.id) {
                        details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice?.let {
                            binding.yearlyTextView.text = "${details.name} ($it)"
                        }
                    } else if (details.productId == ONE_TIME.id) {
                        // One-time products carry their price in oneTimePurchaseOfferDetails
                        // rather than in subscription pricing phases.
                        details.oneTimePurchaseOfferDetails?.formattedPrice?.let { binding.foreverTextView.text = "${details.name} ($it)" }
                    }
                }
            }

            // On a load failure nothing happens, so all three labels keep their layout text.
            override fun onProductListDetailsLoadedFailed(billingResult: BillingResult) {}
        }
        BillingManager.getInstance().loadPurchases(productListLoadedListener)
        // Set on click listener
        binding.yearlyRadioButton.isChecked = true
        // Both listener properties are initialised when the object is constructed, before onCreate
        // runs, so they are non-null here even though they are declared further down.
        binding.monthlyContainer.setOnClickListener(onRadioButtonContainerClickListener)
        binding.yearlyContainer.setOnClickListener(onRadioButtonContainerClickListener)
        binding.foreverContainer.setOnClickListener(onRadioButtonContainerClickListener)
        binding.monthlyRadioButton.setOnCheckedChangeListener(onRadioButtonCheckedChangeListener)
        binding.yearlyRadioButton.setOnCheckedChangeListener(onRadioButtonCheckedChangeListener)
        binding.foreverRadioButton.setOnCheckedChangeListener(onRadioButtonCheckedChangeListener)
        // The `product` field is read at click time, so it buys the plan selected last.
        binding.buyNowButton.setOnClickListener { BillingManager.getInstance().purchaseProduct(product, this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing here stops later subscriber-state callbacks from reaching a destroyed
        // activity and trying to show a dialog on it.
        BillingManager.getInstance().removeOnSubscriberStateChangedListener(this)
    }
    // endregion
    // region Radio operation
    // click event to radio button container
    private val onRadioButtonContainerClickListener: View.OnClickListener =
        View.OnClickListener { v: View ->
            when (v) {
                // A tap anywhere in a plan row only checks that row's radio button. The
                // checked-change listener then clears the other rows, moves the highlight and sets
                // the product.
                binding.monthlyContainer -> {
                    binding.monthlyRadioButton.isChecked = true
                }
                binding.yearlyContainer -> {
                    binding.yearlyRadioButton.isChecked = true
                }
                binding.foreverContainer -> {
                    binding.foreverRadioButton.isChecked = true
                }
            }
        }
    // click event to radio button
    private val onRadioButtonCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { view: CompoundButton, isChecked ->
            if (isChecked) {
                // Example: checking monthly clears yearly and forever. Their callbacks arrive with
                // isChecked false and return at once, so the handlers never loop. Monthly's row
                // then gets the rounded border and `product` becomes MONTHLY.
                when (view) {
                    binding.monthlyRadioButton -> {
                        binding.yearlyRadioButton.isChecked = false
                        binding.yearlyContainer.background = null
                        binding.foreverRadioButton.isChecked = false
                        binding.foreverContainer.background = null
                        binding.monthlyContainer.background = ResourcesCompat.getDrawable(
                            resources, R.drawable.shape_rounded_corner_border, null
                        )
                        product = MONTHLY
                    }
                    binding.yearlyRadioButton -> {
                        binding.monthlyRadioButton.isChecked = false
                        binding.monthlyContainer.background = null
                        binding.foreverRadioButton.isChecked = false
                        binding.foreverContainer.background = null
                        binding.yearlyContainer.background =
                            ResourcesCompat.getDrawable(resources, R.drawable.shape_rounded_corner_border, null
                            )
                        product = YEARLY
                    }
                    binding.foreverRadioButton -> {
                        binding.yearlyRadioButton.isChecked = false
                        binding.yearlyContainer.background = null
                        binding.monthlyRadioButton.isChecked = false
                        binding.monthlyContainer.background = null
                        binding.foreverContainer.background =
                            ResourcesCompat.getDrawable(resources, R.drawable.shape_rounded_corner_border, null
                            )
                        product = ONE_TIME
                    }
                }
            }
        }
    // endregion

    // region Congrats
    override fun onSubscriberStateChanged(subscribed: Boolean) {
        // Only a purchase completes; a "not subscribed" report (such as the restore) keeps the screen.
        if (!subscribed) return
        // Posting to the UI thread builds the dialog on the main thread, whatever thread the
        // billing manager reports from.
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(R.string.purchase_complete_title)
                .setMessage(R.string.purchase_complete_message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    setResult(RESULT_OK)
                    // The result is set first so that the launching screen receives RESULT_OK when
                    // this activity closes.
                    finish()
                }
                .show()
        }
    }
    // endregion

    // RecyclerView implementation
    private class ProStyleAdapter(private val values: List<ImageItem>) :
        RecyclerView.Adapter<ProStyleAdapter.ViewHolder>() {

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // create a new view
            val imageView = ImageView(parent.context)
            // The bare ImageView gets its layout parameters from the RecyclerView when it is
            // attached.
            return ViewHolder(imageView)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            values[position].imageName?.let {
                // Items with a null imageName, or whose asset bitmap comes back null, leave the
                // recycled view with whatever bitmap it last showed.
                val imageView = holder.itemView as ImageView
                imageView.context.bitmapFromAssetFilePath(it)?.let { imageView.setImageBitmap(it) }
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = values.size

        // Provide a reference to the views for each data item
        private class ViewHolder(mView: ImageView) : RecyclerView.ViewHolder(mView)
    }
}
