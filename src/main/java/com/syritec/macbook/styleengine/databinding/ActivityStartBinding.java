/*
 * Holds references to the actionView container and to the views standing in for the three
 * fragments of activity_start. inflate builds the layout and hands its root to bind. bind looks up
 * actionView, then bottomFragment, middleFragment and topFragment. The first absent view throws
 * NullPointerException naming its ID; otherwise the private constructor keeps all four.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

/**
 * Binds activity_start: the views of its three <fragment> tags, which take the tags' IDs, and the
 * actionView container, all required.
 */
public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionView;

  @NonNull
  public final View bottomFragment;

  @NonNull
  public final View middleFragment;

  @NonNull
  public final View topFragment;

  private ActivityStartBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout actionView,
      @NonNull View bottomFragment, @NonNull View middleFragment, @NonNull View topFragment) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.bottomFragment = bottomFragment;
    this.middleFragment = middleFragment;
    this.topFragment = topFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root is returned detached and its layout_ attributes
    // produce no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.actionView;
      // Assigning to FrameLayout casts the found view, so a view of another class under this ID
      // throws ClassCastException.
      FrameLayout actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.bottomFragment;
      // The fragment fields are plain View, so no class check applies here; the only requirement
      // is that a view with this ID exists under rootView when bind runs.
      View bottomFragment = ViewBindings.findChildViewById(rootView, id);
      if (bottomFragment == null) {
        break missingId;
      }

      id = R.id.middleFragment;
      View middleFragment = ViewBindings.findChildViewById(rootView, id);
      if (middleFragment == null) {
        break missingId;
      }

      id = R.id.topFragment;
      View topFragment = ViewBindings.findChildViewById(rootView, id);
      if (topFragment == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivityStartBinding((FrameLayout) rootView, actionView, bottomFragment,
          middleFragment, topFragment);
    }
    // Example: with actionView found and bottomFragment absent, the message ends with a name of
    // the form package:id/bottomFragment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
