/*
 * Binds a layout whose root is a LinearLayout holding a TextView with id venue_title, and exposes
 * both as typed fields. bind looks the title up among the root's children and casts the root. If
 * the title is absent, it throws a NullPointerException naming that id's resource name.
 */
package io.te2.refapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.te2.refapp.R;

public final class ViewMultivenueVenueTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView venueTitle;

  private ViewMultivenueVenueTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView venueTitle) {
    this.rootView = rootView;
    this.venueTitle = venueTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMultivenueVenueTitleBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets the one failure path sit after it: a found view returns early,
    // otherwise break falls through to the throw.
    missingId: {
      id = R.id.venue_title;
      TextView venueTitle = ViewBindings.findChildViewById(rootView, id);
      if (venueTitle == null) {
        break missingId;
      }

      return new ViewMultivenueVenueTitleBinding((LinearLayout) rootView, venueTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
