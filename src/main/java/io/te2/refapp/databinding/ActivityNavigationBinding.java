/*
 * Holds typed references to the views of the activity_navigation layout, including the app bar,
 * toolbar, bottom navigation, container and coordinator layout. The included toolbar-info layout
 * is exposed as its own nested binding. Either inflate the layout, or call bind on an existing
 * root. Binding looks up each required child by id and throws as soon as one is missing.
 */
package io.te2.refapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.te2.refapp.R;

public final class ActivityNavigationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout navigationCoordinatorLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewMultivenueVenueTitleBinding toolbarInfoLayout;

  private ActivityNavigationBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull BottomNavigationView bottomNavigation,
      @NonNull FrameLayout container, @NonNull CoordinatorLayout navigationCoordinatorLayout,
      @NonNull Toolbar toolbar, @NonNull ViewMultivenueVenueTitleBinding toolbarInfoLayout) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.navigationCoordinatorLayout = navigationCoordinatorLayout;
    this.toolbar = toolbar;
    this.toolbarInfoLayout = toolbarInfoLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand afterwards, so the view
    // returned and bound is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNavigationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing
    // view's resource id, so the error below can name the exact view.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.navigation_coordinator_layout;
      CoordinatorLayout navigationCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_info_layout;
      // The included layout is found as a plain View and then wrapped in its own binding.
      View toolbarInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInfoLayout == null) {
        break missingId;
      }
      ViewMultivenueVenueTitleBinding binding_toolbarInfoLayout = ViewMultivenueVenueTitleBinding.bind(toolbarInfoLayout);

      // The root is cast to FrameLayout, which assumes the layout's top-level element is a
      // FrameLayout.
      return new ActivityNavigationBinding((FrameLayout) rootView, appBarLayout, bottomNavigation,
          container, navigationCoordinatorLayout, toolbar, binding_toolbarInfoLayout);
    }
    // The resource id is turned into its full resource name so the exception message identifies
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
