/*
 * Inflates or wraps the fragment_layer_editting_rotation layout, a LinearLayout root holding one
 * required SeekBar, seekBarRotate. The inflate overloads funnel into bind, which either wraps both
 * views or throws naming the missing id.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

public final class FragmentLayerEdittingRotationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar seekBarRotate;

  private FragmentLayerEdittingRotationBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar seekBarRotate) {
    this.rootView = rootView;
    this.seekBarRotate = seekBarRotate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLayerEdittingRotationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLayerEdittingRotationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach, so the parent only supplies layout params; when attachToParent is
    // true the view is added afterward, and a null parent then throws.
    View root = inflater.inflate(R.layout.fragment_layer_editting_rotation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLayerEdittingRotationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Recording the id first lets the failure path report which view was missing.
      id = R.id.seekBarRotate;
      SeekBar seekBarRotate = ViewBindings.findChildViewById(rootView, id);
      if (seekBarRotate == null) {
        break missingId;
      }

      // Built only when seekBarRotate was found; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentLayerEdittingRotationBinding((LinearLayout) rootView, seekBarRotate);
    }
    // Converts the numeric id to its resource name so the exception is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
