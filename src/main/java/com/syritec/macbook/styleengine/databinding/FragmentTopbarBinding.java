/*
 * Inflates or wraps the fragment_topbar layout and binds four required controls under a
 * LinearLayout root. Three of the controls are ImageButtons and doneButton is a plain Button. Both
 * inflate overloads end in bind, which checks each control by id in order and throws
 * NullPointerException naming the first one it cannot find.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

public final class FragmentTopbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton changeBackgroundButton;

  @NonNull
  public final ImageButton cropBackgroundButton;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final ImageButton shareButton;

  private FragmentTopbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton changeBackgroundButton, @NonNull ImageButton cropBackgroundButton,
      @NonNull Button doneButton, @NonNull ImageButton shareButton) {
    this.rootView = rootView;
    this.changeBackgroundButton = changeBackgroundButton;
    this.cropBackgroundButton = cropBackgroundButton;
    this.doneButton = doneButton;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params during inflation; attaching, when requested, is
    // done by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_topbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopbarBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before looking up, so the failure path names the first missing
    // control in the order changeBackgroundButton, cropBackgroundButton, doneButton, shareButton.
    missingId: {
      id = R.id.changeBackgroundButton;
      ImageButton changeBackgroundButton = ViewBindings.findChildViewById(rootView, id);
      if (changeBackgroundButton == null) {
        break missingId;
      }

      id = R.id.cropBackgroundButton;
      ImageButton cropBackgroundButton = ViewBindings.findChildViewById(rootView, id);
      if (cropBackgroundButton == null) {
        break missingId;
      }

      id = R.id.doneButton;
      // Typed as Button rather than ImageButton, so the view with this id must be a Button or a
      // subclass of it.
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // Reached only with all four controls present; the cast expects a LinearLayout root and
      // throws ClassCastException for any other type.
      return new FragmentTopbarBinding((LinearLayout) rootView, changeBackgroundButton,
          cropBackgroundButton, doneButton, shareButton);
    }
    // The integer id is turned into its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
