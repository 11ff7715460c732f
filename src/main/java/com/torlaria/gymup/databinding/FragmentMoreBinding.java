/*
 * Binds the fragment_more layout, a NestedScrollView holding eighteen MoreTitleView rows and one
 * TextView, into final fields. inflate creates the tree and passes it to bind, which fetches each
 * child by id in a fixed order and returns only when all are present. The first absent id stops
 * the lookups and becomes the exception message, so a built binding never holds a null view.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.main.presentation.more.more.MoreTitleView;

public final class FragmentMoreBinding implements ViewBinding {
  /**
   * Same object as nsvRoot; bind passes the root view into both.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MoreTitleView mtvAboutApp;

  @NonNull
  public final MoreTitleView mtvBackup;

  @NonNull
  public final MoreTitleView mtvCalculators;

  @NonNull
  public final MoreTitleView mtvCommunity;

  @NonNull
  public final MoreTitleView mtvCorrect;

  @NonNull
  public final MoreTitleView mtvExport;

  @NonNull
  public final MoreTitleView mtvExtendedVersion;

  @NonNull
  public final MoreTitleView mtvGeneral;

  @NonNull
  public final MoreTitleView mtvHelp;

  @NonNull
  public final MoreTitleView mtvPrivacyPolicy;

  @NonNull
  public final MoreTitleView mtvProfile;

  @NonNull
  public final MoreTitleView mtvRate;

  @NonNull
  public final MoreTitleView mtvRateOnRuStore;

  @NonNull
  public final MoreTitleView mtvShare;

  @NonNull
  public final MoreTitleView mtvTimer;

  @NonNull
  public final MoreTitleView mtvTimers;

  @NonNull
  public final MoreTitleView mtvWatch;

  @NonNull
  public final MoreTitleView mtvWorkout;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final TextView tvAboutAppTitle;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; arguments are
   * stored as given.
   */
  private FragmentMoreBinding(@NonNull NestedScrollView rootView,
      @NonNull MoreTitleView mtvAboutApp, @NonNull MoreTitleView mtvBackup,
      @NonNull MoreTitleView mtvCalculators, @NonNull MoreTitleView mtvCommunity,
      @NonNull MoreTitleView mtvCorrect, @NonNull MoreTitleView mtvExport,
      @NonNull MoreTitleView mtvExtendedVersion, @NonNull MoreTitleView mtvGeneral,
      @NonNull MoreTitleView mtvHelp, @NonNull MoreTitleView mtvPrivacyPolicy,
      @NonNull MoreTitleView mtvProfile, @NonNull MoreTitleView mtvRate,
      @NonNull MoreTitleView mtvRateOnRuStore, @NonNull MoreTitleView mtvShare,
      @NonNull MoreTitleView mtvTimer, @NonNull MoreTitleView mtvTimers,
      @NonNull MoreTitleView mtvWatch, @NonNull MoreTitleView mtvWorkout,
      @NonNull NestedScrollView nsvRoot, @NonNull TextView tvAboutAppTitle) {
    this.rootView = rootView;
    this.mtvAboutApp = mtvAboutApp;
    this.mtvBackup = mtvBackup;
    this.mtvCalculators = mtvCalculators;
    this.mtvCommunity = mtvCommunity;
    this.mtvCorrect = mtvCorrect;
    this.mtvExport = mtvExport;
    this.mtvExtendedVersion = mtvExtendedVersion;
    this.mtvGeneral = mtvGeneral;
    this.mtvHelp = mtvHelp;
    this.mtvPrivacyPolicy = mtvPrivacyPolicy;
    this.mtvProfile = mtvProfile;
    this.mtvRate = mtvRate;
    this.mtvRateOnRuStore = mtvRateOnRuStore;
    this.mtvShare = mtvShare;
    this.mtvTimer = mtvTimer;
    this.mtvTimers = mtvTimers;
    this.mtvWatch = mtvWatch;
    this.mtvWorkout = mtvWorkout;
    this.nsvRoot = nsvRoot;
    this.tvAboutAppTitle = tvAboutAppTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches afterwards, so bind always receives the NestedScrollView
    // root itself; attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups run in id order from mtv_aboutApp to tv_aboutAppTitle, and each failure breaks out
    // at once, so only the first missing id is ever reported: with mtv_help and mtv_share both
    // absent, the message names mtv_help alone.
    missingId: {
      id = R.id.mtv_aboutApp;
      // findChildViewById takes its return type from this assignment, so a view found under this
      // id but of another class throws ClassCastException here instead of reaching the null check.
      MoreTitleView mtvAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (mtvAboutApp == null) {
        break missingId;
      }

      id = R.id.mtv_backup;
      MoreTitleView mtvBackup = ViewBindings.findChildViewById(rootView, id);
      if (mtvBackup == null) {
        break missingId;
      }

      id = R.id.mtv_calculators;
      MoreTitleView mtvCalculators = ViewBindings.findChildViewById(rootView, id);
      if (mtvCalculators == null) {
        break missingId;
      }

      id = R.id.mtv_community;
      MoreTitleView mtvCommunity = ViewBindings.findChildViewById(rootView, id);
      if (mtvCommunity == null) {
        break missingId;
      }

      id = R.id.mtv_correct;
      MoreTitleView mtvCorrect = ViewBindings.findChildViewById(rootView, id);
      if (mtvCorrect == null) {
        break missingId;
      }

      id = R.id.mtv_export;
      MoreTitleView mtvExport = ViewBindings.findChildViewById(rootView, id);
      if (mtvExport == null) {
        break missingId;
      }

      id = R.id.mtv_extendedVersion;
      MoreTitleView mtvExtendedVersion = ViewBindings.findChildViewById(rootView, id);
      if (mtvExtendedVersion == null) {
        break missingId;
      }

      id = R.id.mtv_general;
      MoreTitleView mtvGeneral = ViewBindings.findChildViewById(rootView, id);
      if (mtvGeneral == null) {
        break missingId;
      }

      // Trace for a missing row: the eight lookups above succeed, id is set to R.id.mtv_help, the
      // null check breaks out, and the message below ends in id/mtv_help, with the later rows
      // never searched.
      id = R.id.mtv_help;
      MoreTitleView mtvHelp = ViewBindings.findChildViewById(rootView, id);
      if (mtvHelp == null) {
        break missingId;
      }

      id = R.id.mtv_privacyPolicy;
      MoreTitleView mtvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (mtvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.mtv_profile;
      MoreTitleView mtvProfile = ViewBindings.findChildViewById(rootView, id);
      if (mtvProfile == null) {
        break missingId;
      }

      id = R.id.mtv_rate;
      MoreTitleView mtvRate = ViewBindings.findChildViewById(rootView, id);
      if (mtvRate == null) {
        break missingId;
      }

      id = R.id.mtv_rateOnRuStore;
      MoreTitleView mtvRateOnRuStore = ViewBindings.findChildViewById(rootView, id);
      if (mtvRateOnRuStore == null) {
        break missingId;
      }

      id = R.id.mtv_share;
      MoreTitleView mtvShare = ViewBindings.findChildViewById(rootView, id);
      if (mtvShare == null) {
        break missingId;
      }

      id = R.id.mtv_timer;
      MoreTitleView mtvTimer = ViewBindings.findChildViewById(rootView, id);
      if (mtvTimer == null) {
        break missingId;
      }

      id = R.id.mtv_timers;
      MoreTitleView mtvTimers = ViewBindings.findChildViewById(rootView, id);
      if (mtvTimers == null) {
        break missingId;
      }

      id = R.id.mtv_watch;
      MoreTitleView mtvWatch = ViewBindings.findChildViewById(rootView, id);
      if (mtvWatch == null) {
        break missingId;
      }

      id = R.id.mtv_workout;
      MoreTitleView mtvWorkout = ViewBindings.findChildViewById(rootView, id);
      if (mtvWorkout == null) {
        break missingId;
      }

      // This cast sits after all eighteen row lookups, so a missing row is reported before a root
      // of the wrong type is noticed; nsvRoot and getRoot() end up the same view.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.tv_aboutAppTitle;
      // Last required lookup; passing it means every field argument below is non-null.
      TextView tvAboutAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutAppTitle == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as nsvRoot. Arguments must follow the
      // constructor's parameter order, because all rows share one type and a swapped pair would
      // still compile.
      return new FragmentMoreBinding((NestedScrollView) rootView, mtvAboutApp, mtvBackup,
          mtvCalculators, mtvCommunity, mtvCorrect, mtvExport, mtvExtendedVersion, mtvGeneral,
          mtvHelp, mtvPrivacyPolicy, mtvProfile, mtvRate, mtvRateOnRuStore, mtvShare, mtvTimer,
          mtvTimers, mtvWatch, mtvWorkout, nsvRoot, tvAboutAppTitle);
    }
    // getResourceName returns the package-qualified name, such as a string ending in :id/mtv_help,
    // which concat appends to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as an unchecked NullPointerException at bind time, so a caller that
    // does not catch it fails here rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
