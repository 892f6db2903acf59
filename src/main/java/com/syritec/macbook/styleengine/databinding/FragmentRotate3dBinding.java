/*
 * Inflates or wraps the fragment_rotate3d layout and binds two SeekBars and a reset ImageButton
 * under a FrameLayout root. Both inflate overloads call bind, which resolves the three required
 * children by id in order. If any child is absent, bind throws NullPointerException with that
 * child's resource name, and no binding is built.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

public final class FragmentRotate3dBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SeekBar horizontalRotate3D;

  @NonNull
  public final ImageButton rotate3DReset;

  @NonNull
  public final SeekBar verticalRotate3D;

  private FragmentRotate3dBinding(@NonNull FrameLayout rootView,
      @NonNull SeekBar horizontalRotate3D, @NonNull ImageButton rotate3DReset,
      @NonNull SeekBar verticalRotate3D) {
    this.rootView = rootView;
    this.horizontalRotate3D = horizontalRotate3D;
    this.rotate3DReset = rotate3DReset;
    this.verticalRotate3D = verticalRotate3D;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRotate3dBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRotate3dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent supplies only layout params; with attachToParent true the
    // view is added next, which fails on a null parent.
    View root = inflater.inflate(R.layout.fragment_rotate3d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRotate3dBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so on a break it identifies the absent view; e.g. if only
    // verticalRotate3D is missing, id equals R.id.verticalRotate3D.
    missingId: {
      id = R.id.horizontalRotate3D;
      SeekBar horizontalRotate3D = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRotate3D == null) {
        break missingId;
      }

      id = R.id.rotate3DReset;
      ImageButton rotate3DReset = ViewBindings.findChildViewById(rootView, id);
      if (rotate3DReset == null) {
        break missingId;
      }

      // Note the order: the reset button is checked between the two seek bars, which decides which
      // id is reported when more than one is missing.
      id = R.id.verticalRotate3D;
      SeekBar verticalRotate3D = ViewBindings.findChildViewById(rootView, id);
      if (verticalRotate3D == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new FragmentRotate3dBinding((FrameLayout) rootView, horizontalRotate3D, rotate3DReset,
          verticalRotate3D);
    }
    // Turns the integer id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
