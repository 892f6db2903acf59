/*
 * Holds typed references to the views of activity_text: toolbar, done button, quote and author
 * fields, line-break switch, category list and shuffle button. inflate builds the layout and
 * passes its root to bind. bind looks up the seven views in the same order as the field
 * declarations. The first absent ID ends the search with a NullPointerException that names it;
 * otherwise the private constructor stores them all.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

/**
 * Binds activity_text: toolbar with its doneButton, the two text fields, the line-break switch, the
 * category list and the shuffle button, all required.
 */
public final class ActivityTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText authorEditText;

  @NonNull
  public final Switch autoLineSwitch;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final Button doneButton;

  /**
   * R.id.fab and R.id.toolbar are the same IDs ActivityImagesBinding uses; each bind searches only
   * under its own root, so the two layouts do not interfere.
   */
  @NonNull
  public final Button fab;

  @NonNull
  public final EditText quoteEditText;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTextBinding(@NonNull LinearLayout rootView, @NonNull EditText authorEditText,
      @NonNull Switch autoLineSwitch, @NonNull RecyclerView categoryRecyclerView,
      @NonNull Button doneButton, @NonNull Button fab, @NonNull EditText quoteEditText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.authorEditText = authorEditText;
    this.autoLineSwitch = autoLineSwitch;
    this.categoryRecyclerView = categoryRecyclerView;
    this.doneButton = doneButton;
    this.fab = fab;
    this.quoteEditText = quoteEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the returned root is detached and its layout_ attributes get no
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so the throw after the block can name the one that
    // failed.
    int id;
    missingId: {
      id = R.id.authorEditText;
      EditText authorEditText = ViewBindings.findChildViewById(rootView, id);
      if (authorEditText == null) {
        break missingId;
      }

      id = R.id.autoLineSwitch;
      // The assignment casts the found view to Switch; a view of another class under this ID
      // throws ClassCastException, not the missing-view error.
      Switch autoLineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoLineSwitch == null) {
        break missingId;
      }

      id = R.id.categoryRecyclerView;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      // Found anywhere below rootView, so it does not matter that it sits inside the toolbar, as
      // long as it is a descendant.
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.fab;
      Button fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.quoteEditText;
      EditText quoteEditText = ViewBindings.findChildViewById(rootView, id);
      if (quoteEditText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityTextBinding((LinearLayout) rootView, authorEditText, autoLineSwitch,
          categoryRecyclerView, doneButton, fab, quoteEditText, toolbar);
    }
    // Example: with the first three views present and doneButton absent, id is R.id.doneButton and
    // the message ends with a name of the form package:id/doneButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
