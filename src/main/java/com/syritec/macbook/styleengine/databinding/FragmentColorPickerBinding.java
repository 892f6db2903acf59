/*
 * Inflates or wraps the fragment_color_picker layout and binds its two required children, a
 * ColorSelector and a GradientSlider, under a ConstraintLayout root. Both inflate overloads end in
 * bind. bind looks the children up by id in a fixed order, then either builds the binding or
 * throws an exception naming the first id it could not find.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.ColorSelector;
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.GradientSlider;
import com.syritec.macbook.styleengine.R;

public final class FragmentColorPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ColorSelector colorSelector;

  @NonNull
  public final GradientSlider gradientSeekBar;

  private FragmentColorPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ColorSelector colorSelector, @NonNull GradientSlider gradientSeekBar) {
    this.rootView = rootView;
    this.colorSelector = colorSelector;
    this.gradientSeekBar = gradientSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; a true attachToParent
    // then adds the view explicitly, and a null parent in that case throws.
    View root = inflater.inflate(R.layout.fragment_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColorPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id holding the absent
    // view's id; e.g. if colorSelector resolves but gradientSeekBar does not, id is
    // R.id.gradientSeekBar.
    missingId: {
      id = R.id.colorSelector;
      ColorSelector colorSelector = ViewBindings.findChildViewById(rootView, id);
      if (colorSelector == null) {
        break missingId;
      }

      id = R.id.gradientSeekBar;
      GradientSlider gradientSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (gradientSeekBar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type raises
      // ClassCastException.
      return new FragmentColorPickerBinding((ConstraintLayout) rootView, colorSelector,
          gradientSeekBar);
    }
    // Converts the numeric id into its resource name so the exception names the layout id instead
    // of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
