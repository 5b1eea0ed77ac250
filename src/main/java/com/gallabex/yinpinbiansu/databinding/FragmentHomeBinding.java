/*
 * Binds R.layout.fragment_home: a ConstraintLayout root with five required children, an
 * AppCompatButton, a CardView, a WebView and two Buttons. inflate builds the tree and bind looks
 * the children up in that order. bind returns a binding that holds all five, or throws with the
 * name of the first id not found.
 */
package com.gallabex.yinpinbiansu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gallabex.yinpinbiansu.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the layout id button_setting; the id keeps its underscore while the field is
   * camel-cased, so a search for the field name in layout files will not find it.
   */
  @NonNull
  public final AppCompatButton buttonSetting;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final WebView homeWebView;

  /**
   * yourButton and yourButton2 are typed as Button. Since AppCompatButton extends Button, the
   * layout may use either class for them, while buttonSetting accepts only AppCompatButton.
   */
  @NonNull
  public final Button yourButton;

  @NonNull
  public final Button yourButton2;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonSetting, @NonNull CardView cardView,
      @NonNull WebView homeWebView, @NonNull Button yourButton, @NonNull Button yourButton2) {
    this.rootView = rootView;
    this.buttonSetting = buttonSetting;
    this.cardView = cardView;
    this.homeWebView = homeWebView;
    this.yourButton = yourButton;
    this.yourButton2 = yourButton2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the first missing view's id.
    int id;
    missingId: {
      id = R.id.button_setting;
      AppCompatButton buttonSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetting == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.homeWebView;
      // bind only locates the WebView and changes none of its settings.
      WebView homeWebView = ViewBindings.findChildViewById(rootView, id);
      if (homeWebView == null) {
        break missingId;
      }

      id = R.id.yourButton;
      Button yourButton = ViewBindings.findChildViewById(rootView, id);
      if (yourButton == null) {
        break missingId;
      }

      id = R.id.yourButton2;
      Button yourButton2 = ViewBindings.findChildViewById(rootView, id);
      if (yourButton2 == null) {
        break missingId;
      }

      // If cardView is missing, id is R.id.cardView at the break, and homeWebView, yourButton and
      // yourButton2 are not searched. The root cast to ConstraintLayout runs only once all five
      // are found.
      return new FragmentHomeBinding((ConstraintLayout) rootView, buttonSetting, cardView,
          homeWebView, yourButton, yourButton2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
