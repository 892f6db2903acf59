/*
 * Holds typed references to the preview, size boxes, format labels, pro tags and save button of
 * activity_share. inflate builds the layout and hands its root to bind. bind looks up the twelve
 * child views one by one, in the same order as the field declarations. The first missing ID ends
 * the search with a NullPointerException naming it. Otherwise the private constructor stores all
 * twelve views in final fields.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

/**
 * Binds activity_share: preview, the three size boxes, the two format labels, the save button and
 * the pro tags, all required.
 */
public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout backgroundResLayout;

  @NonNull
  public final TextView backgroundSizeTextView;

  @NonNull
  public final LinearLayout highResLayout;

  @NonNull
  public final TextView highSizeTextView;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final TextView jpegTextView;

  @NonNull
  public final LinearLayout mediumResLayout;

  @NonNull
  public final TextView mediumSizeTextView;

  @NonNull
  public final TextView pngTextView;

  @NonNull
  public final TextView proTextView;

  @NonNull
  public final TextView proTextView2;

  @NonNull
  public final Button saveButton;

  /**
   * Private, and bind calls it only after every lookup has returned non-null, so no field of a
   * built binding is null.
   */
  private ActivityShareBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout backgroundResLayout, @NonNull TextView backgroundSizeTextView,
      @NonNull LinearLayout highResLayout, @NonNull TextView highSizeTextView,
      @NonNull ImageView imagePreview, @NonNull TextView jpegTextView,
      @NonNull LinearLayout mediumResLayout, @NonNull TextView mediumSizeTextView,
      @NonNull TextView pngTextView, @NonNull TextView proTextView, @NonNull TextView proTextView2,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.backgroundResLayout = backgroundResLayout;
    this.backgroundSizeTextView = backgroundSizeTextView;
    this.highResLayout = highResLayout;
    this.highSizeTextView = highSizeTextView;
    this.imagePreview = imagePreview;
    this.jpegTextView = jpegTextView;
    this.mediumResLayout = mediumResLayout;
    this.mediumSizeTextView = mediumSizeTextView;
    this.pngTextView = pngTextView;
    this.proTextView = proTextView;
    this.proTextView2 = proTextView2;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The top view of the layout; every child field lies beneath it.
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's layout_ attributes are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    // The inflate call above passes false, so it returns the layout's own root, not the parent;
    // bind needs that root to cast it and search under it, and any attaching happens only here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when a break leaves the block it holds the ID that failed.
    int id;
    missingId: {
      id = R.id.backgroundResLayout;
      // Assigning the result to LinearLayout casts it, so a view with this ID of another type
      // throws ClassCastException instead of reporting a missing view.
      LinearLayout backgroundResLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundResLayout == null) {
        break missingId;
      }

      id = R.id.backgroundSizeTextView;
      TextView backgroundSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundSizeTextView == null) {
        break missingId;
      }

      id = R.id.highResLayout;
      LinearLayout highResLayout = ViewBindings.findChildViewById(rootView, id);
      if (highResLayout == null) {
        break missingId;
      }

      id = R.id.highSizeTextView;
      TextView highSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (highSizeTextView == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      // A missing preview is reported only if every lookup before it succeeded; when several views
      // are absent, the message names only the first in this order.
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.jpegTextView;
      TextView jpegTextView = ViewBindings.findChildViewById(rootView, id);
      if (jpegTextView == null) {
        break missingId;
      }

      id = R.id.mediumResLayout;
      LinearLayout mediumResLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediumResLayout == null) {
        break missingId;
      }

      id = R.id.mediumSizeTextView;
      TextView mediumSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (mediumSizeTextView == null) {
        break missingId;
      }

      id = R.id.pngTextView;
      TextView pngTextView = ViewBindings.findChildViewById(rootView, id);
      if (pngTextView == null) {
        break missingId;
      }

      id = R.id.proTextView;
      TextView proTextView = ViewBindings.findChildViewById(rootView, id);
      if (proTextView == null) {
        break missingId;
      }

      id = R.id.proTextView2;
      TextView proTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (proTextView2 == null) {
        break missingId;
      }

      id = R.id.saveButton;
      // Passing this last check means all twelve lookups found a view.
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityShareBinding((LinearLayout) rootView, backgroundResLayout,
          backgroundSizeTextView, highResLayout, highSizeTextView, imagePreview, jpegTextView,
          mediumResLayout, mediumSizeTextView, pngTextView, proTextView, proTextView2, saveButton);
    }
    // Example: with everything present except saveButton, id is R.id.saveButton and the message
    // ends with a name of the form package:id/saveButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
