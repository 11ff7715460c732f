/*
 * Collects the views of the activity_buy layout into one object with a final field per view: a
 * FrameLayout root, an ImageView, ten LinearLayouts, a ScrollView, a SwitchMaterial and seventeen
 * TextViews. Both inflate methods funnel into bind, which resolves all thirty children beneath the
 * root, in the ASCII order of their ID names, before calling the private constructor. A finished
 * instance therefore holds no null field. Binding fails with the missing-view
 * NullPointerException, with a ClassCastException for a view of the wrong type, or when the root
 * is not a FrameLayout.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivityBuyBinding implements ViewBinding {
  /**
   * The root passed to bind, exposed through getRoot rather than as a public field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * Field names drop the underscore of the ID and keep the rest as is, so ll_1monthSection becomes
   * ll1monthSection and tv_1yearPricePerMonth becomes tv1yearPricePerMonth.
   */
  @NonNull
  public final LinearLayout ll1monthSection;

  @NonNull
  public final LinearLayout ll1yearSection;

  @NonNull
  public final LinearLayout ll6monthSection;

  @NonNull
  public final LinearLayout llCompanionAppSection;

  /**
   * ll_content is also looked up by ActivityIntervalTimerBinding; since bind searches only beneath
   * the root it is given, each binding gets the view from its own layout.
   */
  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llGooglePlaySection;

  @NonNull
  public final LinearLayout llNoPaymentSection;

  @NonNull
  public final LinearLayout llOnetimeExtraSection;

  @NonNull
  public final LinearLayout llOnetimeSection;

  @NonNull
  public final LinearLayout llTinkoffSection;

  /**
   * Its ID has no underscore, so the field name is the ID unchanged.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  /**
   * Typed as the Material Components SwitchMaterial, so a view of another class under
   * sw_supportDeveloper makes bind throw ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final SwitchMaterial swSupportDeveloper;

  /**
   * The 1month, 6month and 1year groups each have a Price and a PurchaseState text, and only
   * 6month and 1year add a PricePerMonth text. The two onetime groups have Price and PurchaseState
   * only.
   */
  @NonNull
  public final TextView tv1monthPrice;

  @NonNull
  public final TextView tv1monthPurchaseState;

  @NonNull
  public final TextView tv1yearPrice;

  @NonNull
  public final TextView tv1yearPricePerMonth;

  @NonNull
  public final TextView tv1yearPurchaseState;

  @NonNull
  public final TextView tv6monthPrice;

  @NonNull
  public final TextView tv6monthPricePerMonth;

  @NonNull
  public final TextView tv6monthPurchaseState;

  @NonNull
  public final TextView tvCompanionAppHint;

  @NonNull
  public final TextView tvInstallCompanionApp;

  @NonNull
  public final TextView tvOnetimeExtraPrice;

  @NonNull
  public final TextView tvOnetimeExtraPurchaseState;

  @NonNull
  public final TextView tvOnetimePrice;

  @NonNull
  public final TextView tvOnetimePurchaseState;

  @NonNull
  public final TextView tvOpenSiteForDetails;

  @NonNull
  public final TextView tvOpenSiteForPayment;

  @NonNull
  public final TextView tvTinkoffHint;

  /**
   * Arguments are positional and seventeen share the TextView type, so swapping two of them in
   * bind's call still compiles and binds each field to the other view; keep both lists in the same
   * order.
   */
  private ActivityBuyBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose,
      @NonNull LinearLayout ll1monthSection, @NonNull LinearLayout ll1yearSection,
      @NonNull LinearLayout ll6monthSection, @NonNull LinearLayout llCompanionAppSection,
      @NonNull LinearLayout llContent, @NonNull LinearLayout llGooglePlaySection,
      @NonNull LinearLayout llNoPaymentSection, @NonNull LinearLayout llOnetimeExtraSection,
      @NonNull LinearLayout llOnetimeSection, @NonNull LinearLayout llTinkoffSection,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull SwitchMaterial swSupportDeveloper,
      @NonNull TextView tv1monthPrice, @NonNull TextView tv1monthPurchaseState,
      @NonNull TextView tv1yearPrice, @NonNull TextView tv1yearPricePerMonth,
      @NonNull TextView tv1yearPurchaseState, @NonNull TextView tv6monthPrice,
      @NonNull TextView tv6monthPricePerMonth, @NonNull TextView tv6monthPurchaseState,
      @NonNull TextView tvCompanionAppHint, @NonNull TextView tvInstallCompanionApp,
      @NonNull TextView tvOnetimeExtraPrice, @NonNull TextView tvOnetimeExtraPurchaseState,
      @NonNull TextView tvOnetimePrice, @NonNull TextView tvOnetimePurchaseState,
      @NonNull TextView tvOpenSiteForDetails, @NonNull TextView tvOpenSiteForPayment,
      @NonNull TextView tvTinkoffHint) {
    // Plain assignments with no checks; bind has already made sure every argument is non-null.
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ll1monthSection = ll1monthSection;
    this.ll1yearSection = ll1yearSection;
    this.ll6monthSection = ll6monthSection;
    this.llCompanionAppSection = llCompanionAppSection;
    this.llContent = llContent;
    this.llGooglePlaySection = llGooglePlaySection;
    this.llNoPaymentSection = llNoPaymentSection;
    this.llOnetimeExtraSection = llOnetimeExtraSection;
    this.llOnetimeSection = llOnetimeSection;
    this.llTinkoffSection = llTinkoffSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.swSupportDeveloper = swSupportDeveloper;
    this.tv1monthPrice = tv1monthPrice;
    this.tv1monthPurchaseState = tv1monthPurchaseState;
    this.tv1yearPrice = tv1yearPrice;
    this.tv1yearPricePerMonth = tv1yearPricePerMonth;
    this.tv1yearPurchaseState = tv1yearPurchaseState;
    this.tv6monthPrice = tv6monthPrice;
    this.tv6monthPricePerMonth = tv6monthPricePerMonth;
    this.tv6monthPurchaseState = tv6monthPurchaseState;
    this.tvCompanionAppHint = tvCompanionAppHint;
    this.tvInstallCompanionApp = tvInstallCompanionApp;
    this.tvOnetimeExtraPrice = tvOnetimeExtraPrice;
    this.tvOnetimeExtraPurchaseState = tvOnetimeExtraPurchaseState;
    this.tvOnetimePrice = tvOnetimePrice;
    this.tvOnetimePurchaseState = tvOnetimePurchaseState;
    this.tvOpenSiteForDetails = tvOpenSiteForDetails;
    this.tvOpenSiteForPayment = tvOpenSiteForPayment;
    this.tvTinkoffHint = tvTinkoffHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout type rather than View, so callers get FrameLayout methods without a
    // cast.
    return rootView;
  }

  @NonNull
  public static ActivityBuyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes produce no layout params, and the view is
    // left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true inflate returns the parent instead of the
    // FrameLayout root, which bind would then cast and search wrongly; a non-null parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_buy, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuyBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      // Lookups follow the ASCII order of the ID names. If both ll_onetimeExtraSection and
      // ll_onetimeSection are absent, only ll_onetimeExtraSection is reported, because 'E' sorts
      // before 'S'.
      id = R.id.iv_close;
      // findChildViewById is generic, so the cast to ImageView happens at this assignment: a view
      // of another type under iv_close throws ClassCastException here, not the missing-view
      // exception.
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_1monthSection;
      LinearLayout ll1monthSection = ViewBindings.findChildViewById(rootView, id);
      if (ll1monthSection == null) {
        break missingId;
      }

      id = R.id.ll_1yearSection;
      LinearLayout ll1yearSection = ViewBindings.findChildViewById(rootView, id);
      if (ll1yearSection == null) {
        break missingId;
      }

      id = R.id.ll_6monthSection;
      LinearLayout ll6monthSection = ViewBindings.findChildViewById(rootView, id);
      if (ll6monthSection == null) {
        break missingId;
      }

      id = R.id.ll_companionAppSection;
      LinearLayout llCompanionAppSection = ViewBindings.findChildViewById(rootView, id);
      if (llCompanionAppSection == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.ll_googlePlaySection;
      LinearLayout llGooglePlaySection = ViewBindings.findChildViewById(rootView, id);
      if (llGooglePlaySection == null) {
        break missingId;
      }

      id = R.id.ll_noPaymentSection;
      LinearLayout llNoPaymentSection = ViewBindings.findChildViewById(rootView, id);
      if (llNoPaymentSection == null) {
        break missingId;
      }

      id = R.id.ll_onetimeExtraSection;
      LinearLayout llOnetimeExtraSection = ViewBindings.findChildViewById(rootView, id);
      if (llOnetimeExtraSection == null) {
        break missingId;
      }

      id = R.id.ll_onetimeSection;
      LinearLayout llOnetimeSection = ViewBindings.findChildViewById(rootView, id);
      if (llOnetimeSection == null) {
        break missingId;
      }

      id = R.id.ll_tinkoffSection;
      LinearLayout llTinkoffSection = ViewBindings.findChildViewById(rootView, id);
      if (llTinkoffSection == null) {
        break missingId;
      }

      id = R.id.stubIdForScrollAutoSaving;
      ScrollView stubIdForScrollAutoSaving = ViewBindings.findChildViewById(rootView, id);
      if (stubIdForScrollAutoSaving == null) {
        break missingId;
      }

      id = R.id.sw_supportDeveloper;
      SwitchMaterial swSupportDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (swSupportDeveloper == null) {
        break missingId;
      }

      id = R.id.tv_1monthPrice;
      TextView tv1monthPrice = ViewBindings.findChildViewById(rootView, id);
      if (tv1monthPrice == null) {
        break missingId;
      }

      id = R.id.tv_1monthPurchaseState;
      TextView tv1monthPurchaseState = ViewBindings.findChildViewById(rootView, id);
      if (tv1monthPurchaseState == null) {
        break missingId;
      }

      id = R.id.tv_1yearPrice;
      TextView tv1yearPrice = ViewBindings.findChildViewById(rootView, id);
      if (tv1yearPrice == null) {
        break missingId;
      }

      id = R.id.tv_1yearPricePerMonth;
      TextView tv1yearPricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tv1yearPricePerMonth == null) {
        break missingId;
      }

      id = R.id.tv_1yearPurchaseState;
      TextView tv1yearPurchaseState = ViewBindings.findChildViewById(rootView, id);
      if (tv1yearPurchaseState == null) {
        break missingId;
      }

      // tv_6monthPrice is a prefix of tv_6monthPricePerMonth and so sorts, and is checked, before
      // it; if both are missing, tv_6monthPrice is the one reported.
      id = R.id.tv_6monthPrice;
      TextView tv6monthPrice = ViewBindings.findChildViewById(rootView, id);
      if (tv6monthPrice == null) {
        break missingId;
      }

      id = R.id.tv_6monthPricePerMonth;
      TextView tv6monthPricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tv6monthPricePerMonth == null) {
        break missingId;
      }

      id = R.id.tv_6monthPurchaseState;
      TextView tv6monthPurchaseState = ViewBindings.findChildViewById(rootView, id);
      if (tv6monthPurchaseState == null) {
        break missingId;
      }

      // Every ID is checked on its own, so finding ll_companionAppSection earlier does not excuse
      // a missing tv_companionAppHint; both must exist.
      id = R.id.tv_companionAppHint;
      TextView tvCompanionAppHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanionAppHint == null) {
        break missingId;
      }

      id = R.id.tv_installCompanionApp;
      TextView tvInstallCompanionApp = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallCompanionApp == null) {
        break missingId;
      }

      id = R.id.tv_onetimeExtraPrice;
      TextView tvOnetimeExtraPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOnetimeExtraPrice == null) {
        break missingId;
      }

      id = R.id.tv_onetimeExtraPurchaseState;
      TextView tvOnetimeExtraPurchaseState = ViewBindings.findChildViewById(rootView, id);
      if (tvOnetimeExtraPurchaseState == null) {
        break missingId;
      }

      // tv_onetimePrice comes after both onetimeExtra lookups because 'E' sorts before 'P'.
      id = R.id.tv_onetimePrice;
      TextView tvOnetimePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOnetimePrice == null) {
        break missingId;
      }

      id = R.id.tv_onetimePurchaseState;
      TextView tvOnetimePurchaseState = ViewBindings.findChildViewById(rootView, id);
      if (tvOnetimePurchaseState == null) {
        break missingId;
      }

      id = R.id.tv_openSiteForDetails;
      TextView tvOpenSiteForDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenSiteForDetails == null) {
        break missingId;
      }

      id = R.id.tv_openSiteForPayment;
      TextView tvOpenSiteForPayment = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenSiteForPayment == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all thirty children were found.
      id = R.id.tv_tinkoffHint;
      TextView tvTinkoffHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTinkoffHint == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout; any other root type throws ClassCastException here,
      // after all lookups have succeeded.
      return new ActivityBuyBinding((FrameLayout) rootView, ivClose, ll1monthSection, ll1yearSection,
          ll6monthSection, llCompanionAppSection, llContent, llGooglePlaySection,
          llNoPaymentSection, llOnetimeExtraSection, llOnetimeSection, llTinkoffSection,
          stubIdForScrollAutoSaving, swSupportDeveloper, tv1monthPrice, tv1monthPurchaseState,
          tv1yearPrice, tv1yearPricePerMonth, tv1yearPurchaseState, tv6monthPrice,
          tv6monthPricePerMonth, tv6monthPurchaseState, tvCompanionAppHint, tvInstallCompanionApp,
          tvOnetimeExtraPrice, tvOnetimeExtraPurchaseState, tvOnetimePrice, tvOnetimePurchaseState,
          tvOpenSiteForDetails, tvOpenSiteForPayment, tvTinkoffHint);
    }
    // id still holds the ID whose lookup failed, and getResourceName gives it in
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
