/*
 * Inflates or wraps the snip_coloritem layout, a LinearLayout root with one required ColorItemView
 * named colorView. Both inflate overloads end in bind, which returns the binding or throws
 * NullPointerException naming the missing id.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorItemView;
import com.syritec.macbook.styleengine.R;

public final class SnipColoritemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorItemView colorView;

  private SnipColoritemBinding(@NonNull LinearLayout rootView, @NonNull ColorItemView colorView) {
    this.rootView = rootView;
    this.colorView = colorView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnipColoritemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnipColoritemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach, so the parent only provides layout params; a true attachToParent
    // adds the view next and fails on a null parent.
    View root = inflater.inflate(R.layout.snip_coloritem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnipColoritemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Recording the id before searching lets the failure path name colorView when it is missing.
      id = R.id.colorView;
      ColorItemView colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      // Reached only when colorView was found; the cast requires the layout root to be a
      // LinearLayout.
      return new SnipColoritemBinding((LinearLayout) rootView, colorView);
    }
    // Converts the numeric id to its resource name so the error message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
