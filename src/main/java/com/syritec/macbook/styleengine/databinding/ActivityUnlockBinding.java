/*
 * Holds typed references to the views of activity_unlock: the preview list, the buy button, and
 * for each of the forever, monthly and yearly plans a container, a radio button and a label.
 * inflate builds the layout and hands its root to bind. bind looks up the eleven child views in
 * the same order as the field declarations. The first one not found throws NullPointerException
 * with its ID name. When all are found, the private constructor stores them in final fields.
 */
package com.syritec.macbook.styleengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritec.macbook.styleengine.R;

/**
 * Binds activity_unlock: the preview list, one box with radio button and label per plan, and the
 * buy button, all required.
 */
public final class ActivityUnlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buyNowButton;

  /**
   * Each plan has its own container, radio button and label, and bind requires all three for each
   * of the three plans, so a layout missing one plan's label fails as a whole.
   */
  @NonNull
  public final LinearLayout foreverContainer;

  @NonNull
  public final RadioButton foreverRadioButton;

  @NonNull
  public final TextView foreverTextView;

  @NonNull
  public final LinearLayout monthlyContainer;

  @NonNull
  public final RadioButton monthlyRadioButton;

  @NonNull
  public final TextView monthlyTextView;

  @NonNull
  public final RecyclerView proStyleRecycler;

  @NonNull
  public final LinearLayout yearlyContainer;

  @NonNull
  public final RadioButton yearlyRadioButton;

  @NonNull
  public final TextView yearlyTextView;

  /**
   * Only bind calls this, after every lookup has returned non-null, so each field of a built
   * binding refers to a real view.
   */
  private ActivityUnlockBinding(@NonNull LinearLayout rootView, @NonNull Button buyNowButton,
      @NonNull LinearLayout foreverContainer, @NonNull RadioButton foreverRadioButton,
      @NonNull TextView foreverTextView, @NonNull LinearLayout monthlyContainer,
      @NonNull RadioButton monthlyRadioButton, @NonNull TextView monthlyTextView,
      @NonNull RecyclerView proStyleRecycler, @NonNull LinearLayout yearlyContainer,
      @NonNull RadioButton yearlyRadioButton, @NonNull TextView yearlyTextView) {
    this.rootView = rootView;
    this.buyNowButton = buyNowButton;
    this.foreverContainer = foreverContainer;
    this.foreverRadioButton = foreverRadioButton;
    this.foreverTextView = foreverTextView;
    this.monthlyContainer = monthlyContainer;
    this.monthlyRadioButton = monthlyRadioButton;
    this.monthlyTextView = monthlyTextView;
    this.proStyleRecycler = proStyleRecycler;
    this.yearlyContainer = yearlyContainer;
    this.yearlyRadioButton = yearlyRadioButton;
    this.yearlyTextView = yearlyTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing turns the root's layout_ attributes into layout params, and the root
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_unlock, parent, false);
    // The inflate call above passes false, so it returns the layout's own root rather than the
    // parent; bind searches under that root, and attaching happens only here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so a break leaves it holding the ID that failed.
    int id;
    missingId: {
      id = R.id.buyNowButton;
      Button buyNowButton = ViewBindings.findChildViewById(rootView, id);
      if (buyNowButton == null) {
        break missingId;
      }

      id = R.id.foreverContainer;
      LinearLayout foreverContainer = ViewBindings.findChildViewById(rootView, id);
      if (foreverContainer == null) {
        break missingId;
      }

      id = R.id.foreverRadioButton;
      // Assigning to RadioButton casts the result, so a view of another class under this ID throws
      // ClassCastException rather than reporting a missing view.
      RadioButton foreverRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (foreverRadioButton == null) {
        break missingId;
      }

      id = R.id.foreverTextView;
      TextView foreverTextView = ViewBindings.findChildViewById(rootView, id);
      if (foreverTextView == null) {
        break missingId;
      }

      id = R.id.monthlyContainer;
      LinearLayout monthlyContainer = ViewBindings.findChildViewById(rootView, id);
      if (monthlyContainer == null) {
        break missingId;
      }

      id = R.id.monthlyRadioButton;
      RadioButton monthlyRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRadioButton == null) {
        break missingId;
      }

      id = R.id.monthlyTextView;
      TextView monthlyTextView = ViewBindings.findChildViewById(rootView, id);
      if (monthlyTextView == null) {
        break missingId;
      }

      id = R.id.proStyleRecycler;
      // Checked only after all of the forever and monthly views have been found; when several
      // views are absent, only the first in this order is reported.
      RecyclerView proStyleRecycler = ViewBindings.findChildViewById(rootView, id);
      if (proStyleRecycler == null) {
        break missingId;
      }

      id = R.id.yearlyContainer;
      LinearLayout yearlyContainer = ViewBindings.findChildViewById(rootView, id);
      if (yearlyContainer == null) {
        break missingId;
      }

      id = R.id.yearlyRadioButton;
      RadioButton yearlyRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (yearlyRadioButton == null) {
        break missingId;
      }

      id = R.id.yearlyTextView;
      // The last check; getting past it means all eleven child views were found.
      TextView yearlyTextView = ViewBindings.findChildViewById(rootView, id);
      if (yearlyTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityUnlockBinding((LinearLayout) rootView, buyNowButton, foreverContainer,
          foreverRadioButton, foreverTextView, monthlyContainer, monthlyRadioButton,
          monthlyTextView, proStyleRecycler, yearlyContainer, yearlyRadioButton, yearlyTextView);
    }
    // Example: with everything present except yearlyTextView, id is R.id.yearlyTextView and the
    // message ends with a name of the form package:id/yearlyTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
