/*
 * Holds typed references to the views of the activity_images layout. inflate builds the layout and
 * hands its root to bind. bind looks up fab, recycleView and toolbar in that order, stopping at
 * the first one not found and throwing NullPointerException with that ID's name. When all three
 * are found, the private constructor stores them in final fields, so a built binding has every
 * view.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

/**
 * Binds activity_images: toolbar, photo grid and gallery button, all required.
 */
public final class ActivityImagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button fab;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityImagesBinding(@NonNull FrameLayout rootView, @NonNull Button fab,
      @NonNull RecyclerView recycleView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fab = fab;
    this.recycleView = recycleView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have nothing to build layout params from,
    // and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagesBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.fab;
      // The result is cast to Button on assignment, so a view with this ID of another class throws
      // ClassCastException here, not the missing-ID error.
      Button fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.recycleView;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivityImagesBinding((FrameLayout) rootView, fab, recycleView, toolbar);
    }
    // Example: fab found and recycleView absent leaves id at R.id.recycleView, and the message
    // ends with a name of the form package:id/recycleView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
