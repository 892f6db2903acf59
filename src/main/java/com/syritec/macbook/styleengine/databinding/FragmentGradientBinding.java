/*
 * Inflates or wraps the fragment_gradient layout and binds a SeekBar and a GradientInterpolateView
 * beneath a ConstraintLayout root. Both inflate overloads end in bind. bind resolves each required
 * child by id in order, and the first one it can't find stops construction with a
 * NullPointerException naming that id.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.GradientInterpolateView;
import com.syritec.macbook.styleengine.R;

public final class FragmentGradientBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar gradientDirectionSeekBar;

  @NonNull
  public final GradientInterpolateView gradientInterpolateView;

  private FragmentGradientBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar gradientDirectionSeekBar,
      @NonNull GradientInterpolateView gradientInterpolateView) {
    this.rootView = rootView;
    this.gradientDirectionSeekBar = gradientDirectionSeekBar;
    this.gradientInterpolateView = gradientInterpolateView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGradientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent only provides layout params; the attachToParent
    // branch adds the view afterward and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gradient, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGradientBinding bind(@NonNull View rootView) {
    int id;
    // The id variable tracks the current lookup, so after a break it still names the view that was
    // not found, e.g. R.id.gradientInterpolateView if only the seek bar was present.
    missingId: {
      id = R.id.gradientDirectionSeekBar;
      SeekBar gradientDirectionSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (gradientDirectionSeekBar == null) {
        break missingId;
      }

      id = R.id.gradientInterpolateView;
      GradientInterpolateView gradientInterpolateView = ViewBindings.findChildViewById(rootView, id);
      if (gradientInterpolateView == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null views; the cast assumes the layout root
      // is a ConstraintLayout.
      return new FragmentGradientBinding((ConstraintLayout) rootView, gradientDirectionSeekBar,
          gradientInterpolateView);
    }
    // The numeric id is mapped to its resource name so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
