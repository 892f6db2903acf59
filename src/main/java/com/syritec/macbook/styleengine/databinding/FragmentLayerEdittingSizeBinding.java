/*
 * Inflates or wraps the fragment_layer_editting_size layout and binds five required children under
 * a LinearLayout root: a scale SeekBar and four ImageButtons named for the directions. Both
 * inflate overloads end in bind. bind looks the children up in a fixed order and stops at the
 * first absent one, naming its id in a NullPointerException. The binding is created only when all
 * five were found.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

public final class FragmentLayerEdittingSizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar seekBarScale;

  @NonNull
  public final ImageButton transDown;

  @NonNull
  public final ImageButton transLeft;

  @NonNull
  public final ImageButton transRight;

  @NonNull
  public final ImageButton transUp;

  private FragmentLayerEdittingSizeBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar seekBarScale, @NonNull ImageButton transDown,
      @NonNull ImageButton transLeft, @NonNull ImageButton transRight,
      @NonNull ImageButton transUp) {
    this.rootView = rootView;
    this.seekBarScale = seekBarScale;
    this.transDown = transDown;
    this.transLeft = transLeft;
    this.transRight = transRight;
    this.transUp = transUp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLayerEdittingSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLayerEdittingSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachment, if asked for, happens in the
    // next step and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_layer_editting_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLayerEdittingSizeBinding bind(@NonNull View rootView) {
    int id;
    // The id variable always holds the lookup in progress, so a break reports the first missing
    // view in the order seekBarScale, transDown, transLeft, transRight, transUp; e.g. if transLeft
    // and transUp are both absent, only transLeft is named.
    missingId: {
      id = R.id.seekBarScale;
      SeekBar seekBarScale = ViewBindings.findChildViewById(rootView, id);
      if (seekBarScale == null) {
        break missingId;
      }

      id = R.id.transDown;
      ImageButton transDown = ViewBindings.findChildViewById(rootView, id);
      if (transDown == null) {
        break missingId;
      }

      id = R.id.transLeft;
      ImageButton transLeft = ViewBindings.findChildViewById(rootView, id);
      if (transLeft == null) {
        break missingId;
      }

      id = R.id.transRight;
      ImageButton transRight = ViewBindings.findChildViewById(rootView, id);
      if (transRight == null) {
        break missingId;
      }

      id = R.id.transUp;
      ImageButton transUp = ViewBindings.findChildViewById(rootView, id);
      if (transUp == null) {
        break missingId;
      }

      // All five lookups succeeded to get here; the root cast assumes a LinearLayout and throws
      // ClassCastException otherwise.
      return new FragmentLayerEdittingSizeBinding((LinearLayout) rootView, seekBarScale, transDown,
          transLeft, transRight, transUp);
    }
    // Maps the numeric id to its resource name so the exception identifies the view by its layout
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
