/*
 * Binds R.layout.activity_main: inflate builds the view tree and hands it to bind, which looks up
 * the single required child, the SmoothBottomBar with id bottomBar. bind returns it with the root
 * ConstraintLayout as one object, or throws if that child is absent.
 */
package com.gallabex.yinpinbiansu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gallabex.yinpinbiansu.R;

import me.ibrahimsn.lib.SmoothBottomBar;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Non-null whenever a binding exists, since bind throws instead of constructing one with a
   * missing bar.
   */
  @NonNull
  public final SmoothBottomBar bottomBar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull SmoothBottomBar bottomBar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the first missing view's id.
    int id;
    missingId: {
      id = R.id.bottomBar;
      // The result is cast to SmoothBottomBar at this assignment, so a view with this id but of
      // another class throws ClassCastException rather than reaching the null check.
      SmoothBottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
