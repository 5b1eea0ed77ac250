/*
 * Binds R.layout.fragment_banzou, a ConstraintLayout root whose thirty-one id-bound children
 * include buttons, sliders, a range slider, a circular progress indicator and an
 * AudioWaveformView. Either inflate overload creates the tree and hands it to bind. bind looks
 * each child up by id in declaration order and stops at the first absent one, throwing with that
 * id's resource name. Only when all are found is the private constructor called, so every public
 * field of a built binding refers to a view inside the same root.
 */
package com.gallabex.yinpinbiansu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.gallabex.muban.page1.ui.theme.AudioWaveformView;
import com.gallabex.yinpinbiansu.R;

public final class FragmentBanzouBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found as a LinearLayout; the lookup casts to the field's type, so changing the layout
   * element's class requires changing this type as well.
   */
  @NonNull
  public final LinearLayout actionButtonsContainer;

  @NonNull
  public final TextView audioFileName;

  @NonNull
  public final TextView audioMetaInfo;

  @NonNull
  public final MaterialButton btnChangeFile;

  @NonNull
  public final MaterialButton btnExport;

  /**
   * Typed as FloatingActionButton, unlike the other buttons, which are MaterialButton; a layout
   * element of the other class fails bind with ClassCastException.
   */
  @NonNull
  public final FloatingActionButton btnPlayMain;

  @NonNull
  public final MaterialButton btnRedo;

  @NonNull
  public final MaterialButton btnTrim;

  @NonNull
  public final MaterialButton btnUndo;

  /**
   * One of three ConstraintLayout children, with fileInfoPanel and processingLoader. The lookup
   * runs findViewById beneath the root's children, so views nested inside these layouts are found
   * too, not only direct children of the root.
   */
  @NonNull
  public final ConstraintLayout exportOverlay;

  @NonNull
  public final TextView exportPercentText;

  @NonNull
  public final TextView exportProgressDetail;

  /**
   * A CircularProgressIndicator; a linear indicator with this id would not pass the cast.
   */
  @NonNull
  public final CircularProgressIndicator exportProgressIndicator;

  @NonNull
  public final TextView exportTitleText;

  @NonNull
  public final ConstraintLayout fileInfoPanel;

  @NonNull
  public final TextView fileSizeBadge;

  /**
   * MaterialCardView, whereas statusHeaderCard is typed as CardView. Since MaterialCardView
   * extends CardView, either class satisfies statusHeaderCard, but only MaterialCardView satisfies
   * this field.
   */
  @NonNull
  public final MaterialCardView footerPanel;

  @NonNull
  public final LinearLayout importPlaceholder;

  /**
   * pitchSlider and speedSlider are single-value Slider while trimRangeSlider is a RangeSlider;
   * the two classes are not interchangeable at the cast in bind.
   */
  @NonNull
  public final Slider pitchSlider;

  @NonNull
  public final TextView pitchValueText;

  @NonNull
  public final ConstraintLayout processingLoader;

  @NonNull
  public final Slider speedSlider;

  @NonNull
  public final TextView speedValueText;

  /**
   * Typed as plain View, so any view class with id statusDot is accepted.
   */
  @NonNull
  public final View statusDot;

  @NonNull
  public final CardView statusHeaderCard;

  @NonNull
  public final LinearLayout timeContainer;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final TextView timelineDuration;

  @NonNull
  public final RangeSlider trimRangeSlider;

  @NonNull
  public final TextView trimRangeText;

  /**
   * The layout element with id waveformView must be AudioWaveformView from
   * com.gallabex.muban.page1.ui.theme or a subclass of it, or the cast in bind fails.
   */
  @NonNull
  public final AudioWaveformView waveformView;

  /**
   * Private, so instances come only from bind, which passes arguments in the same order as the
   * fields. Adding a bound view means extending the field list, this parameter list and the call
   * in bind together.
   */
  private FragmentBanzouBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionButtonsContainer, @NonNull TextView audioFileName,
      @NonNull TextView audioMetaInfo, @NonNull MaterialButton btnChangeFile,
      @NonNull MaterialButton btnExport, @NonNull FloatingActionButton btnPlayMain,
      @NonNull MaterialButton btnRedo, @NonNull MaterialButton btnTrim,
      @NonNull MaterialButton btnUndo, @NonNull ConstraintLayout exportOverlay,
      @NonNull TextView exportPercentText, @NonNull TextView exportProgressDetail,
      @NonNull CircularProgressIndicator exportProgressIndicator,
      @NonNull TextView exportTitleText, @NonNull ConstraintLayout fileInfoPanel,
      @NonNull TextView fileSizeBadge, @NonNull MaterialCardView footerPanel,
      @NonNull LinearLayout importPlaceholder, @NonNull Slider pitchSlider,
      @NonNull TextView pitchValueText, @NonNull ConstraintLayout processingLoader,
      @NonNull Slider speedSlider, @NonNull TextView speedValueText, @NonNull View statusDot,
      @NonNull CardView statusHeaderCard, @NonNull LinearLayout timeContainer,
      @NonNull TextView timeLabel, @NonNull TextView timelineDuration,
      @NonNull RangeSlider trimRangeSlider, @NonNull TextView trimRangeText,
      @NonNull AudioWaveformView waveformView) {
    this.rootView = rootView;
    this.actionButtonsContainer = actionButtonsContainer;
    this.audioFileName = audioFileName;
    this.audioMetaInfo = audioMetaInfo;
    this.btnChangeFile = btnChangeFile;
    this.btnExport = btnExport;
    this.btnPlayMain = btnPlayMain;
    this.btnRedo = btnRedo;
    this.btnTrim = btnTrim;
    this.btnUndo = btnUndo;
    this.exportOverlay = exportOverlay;
    this.exportPercentText = exportPercentText;
    this.exportProgressDetail = exportProgressDetail;
    this.exportProgressIndicator = exportProgressIndicator;
    this.exportTitleText = exportTitleText;
    this.fileInfoPanel = fileInfoPanel;
    this.fileSizeBadge = fileSizeBadge;
    this.footerPanel = footerPanel;
    this.importPlaceholder = importPlaceholder;
    this.pitchSlider = pitchSlider;
    this.pitchValueText = pitchValueText;
    this.processingLoader = processingLoader;
    this.speedSlider = speedSlider;
    this.speedValueText = speedValueText;
    this.statusDot = statusDot;
    this.statusHeaderCard = statusHeaderCard;
    this.timeContainer = timeContainer;
    this.timeLabel = timeLabel;
    this.timelineDuration = timelineDuration;
    this.trimRangeSlider = trimRangeSlider;
    this.trimRangeText = trimRangeText;
    this.waveformView = waveformView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBanzouBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from the layout file; default ones are applied
    // when it is later added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBanzouBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies LayoutParams for the root here. Attaching is done
    // afterwards by addView, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_banzou, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBanzouBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the first missing view's id.
    int id;
    // Each of the thirty-one lookups sets id first and then searches, so at any break id names
    // exactly the view that was not found. For instance, if only trimRangeSlider is missing, the
    // first twenty-eight views are found, the break leaves id at R.id.trimRangeSlider, and
    // trimRangeText and waveformView are never looked up.
    missingId: {
      id = R.id.actionButtonsContainer;
      // findChildViewById returns null when nothing under rootView has the id; a found view is
      // cast to the local's type at this assignment.
      LinearLayout actionButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.audioFileName;
      TextView audioFileName = ViewBindings.findChildViewById(rootView, id);
      if (audioFileName == null) {
        break missingId;
      }

      id = R.id.audioMetaInfo;
      TextView audioMetaInfo = ViewBindings.findChildViewById(rootView, id);
      if (audioMetaInfo == null) {
        break missingId;
      }

      id = R.id.btnChangeFile;
      MaterialButton btnChangeFile = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeFile == null) {
        break missingId;
      }

      id = R.id.btnExport;
      MaterialButton btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnPlayMain;
      FloatingActionButton btnPlayMain = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayMain == null) {
        break missingId;
      }

      id = R.id.btnRedo;
      MaterialButton btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnTrim;
      MaterialButton btnTrim = ViewBindings.findChildViewById(rootView, id);
      if (btnTrim == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      MaterialButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.exportOverlay;
      ConstraintLayout exportOverlay = ViewBindings.findChildViewById(rootView, id);
      if (exportOverlay == null) {
        break missingId;
      }

      id = R.id.exportPercentText;
      TextView exportPercentText = ViewBindings.findChildViewById(rootView, id);
      if (exportPercentText == null) {
        break missingId;
      }

      id = R.id.exportProgressDetail;
      TextView exportProgressDetail = ViewBindings.findChildViewById(rootView, id);
      if (exportProgressDetail == null) {
        break missingId;
      }

      id = R.id.exportProgressIndicator;
      CircularProgressIndicator exportProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (exportProgressIndicator == null) {
        break missingId;
      }

      id = R.id.exportTitleText;
      TextView exportTitleText = ViewBindings.findChildViewById(rootView, id);
      if (exportTitleText == null) {
        break missingId;
      }

      id = R.id.fileInfoPanel;
      ConstraintLayout fileInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoPanel == null) {
        break missingId;
      }

      id = R.id.fileSizeBadge;
      TextView fileSizeBadge = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeBadge == null) {
        break missingId;
      }

      id = R.id.footerPanel;
      MaterialCardView footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }

      id = R.id.importPlaceholder;
      LinearLayout importPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (importPlaceholder == null) {
        break missingId;
      }

      id = R.id.pitchSlider;
      Slider pitchSlider = ViewBindings.findChildViewById(rootView, id);
      if (pitchSlider == null) {
        break missingId;
      }

      id = R.id.pitchValueText;
      TextView pitchValueText = ViewBindings.findChildViewById(rootView, id);
      if (pitchValueText == null) {
        break missingId;
      }

      id = R.id.processingLoader;
      ConstraintLayout processingLoader = ViewBindings.findChildViewById(rootView, id);
      if (processingLoader == null) {
        break missingId;
      }

      id = R.id.speedSlider;
      Slider speedSlider = ViewBindings.findChildViewById(rootView, id);
      if (speedSlider == null) {
        break missingId;
      }

      id = R.id.speedValueText;
      TextView speedValueText = ViewBindings.findChildViewById(rootView, id);
      if (speedValueText == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusHeaderCard;
      CardView statusHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (statusHeaderCard == null) {
        break missingId;
      }

      id = R.id.timeContainer;
      LinearLayout timeContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeContainer == null) {
        break missingId;
      }

      id = R.id.timeLabel;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.timelineDuration;
      TextView timelineDuration = ViewBindings.findChildViewById(rootView, id);
      if (timelineDuration == null) {
        break missingId;
      }

      id = R.id.trimRangeSlider;
      RangeSlider trimRangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (trimRangeSlider == null) {
        break missingId;
      }

      id = R.id.trimRangeText;
      TextView trimRangeText = ViewBindings.findChildViewById(rootView, id);
      if (trimRangeText == null) {
        break missingId;
      }

      id = R.id.waveformView;
      AudioWaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after every child lookup succeeded, so a
      // missing child is reported before a wrong root type would surface as ClassCastException.
      return new FragmentBanzouBinding((ConstraintLayout) rootView, actionButtonsContainer,
          audioFileName, audioMetaInfo, btnChangeFile, btnExport, btnPlayMain, btnRedo, btnTrim,
          btnUndo, exportOverlay, exportPercentText, exportProgressDetail, exportProgressIndicator,
          exportTitleText, fileInfoPanel, fileSizeBadge, footerPanel, importPlaceholder,
          pitchSlider, pitchValueText, processingLoader, speedSlider, speedValueText, statusDot,
          statusHeaderCard, timeContainer, timeLabel, timelineDuration, trimRangeSlider,
          trimRangeText, waveformView);
    }
    // getResourceName turns the numeric id into a package:type/entry string, so the message ends
    // in a form such as id/waveformView rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
