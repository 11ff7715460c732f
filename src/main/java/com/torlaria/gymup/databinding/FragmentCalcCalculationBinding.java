/*
 * Holds typed references to the views of the fragment_calc_calculation layout, so callers reach
 * them without repeated lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated tree straight to bind.
 * bind looks up each required child id in a fixed order and throws at the first one it cannot
 * find. Otherwise it hands all found views to the private constructor, which stores them in final
 * fields. The root must be a ScrollView, since bind casts it to one twice.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

/**
 * Implements ViewBinding, so getRoot gives the caller the top of the tree. Instances come only
 * from bind, because the constructor is private.
 */
public final class FragmentCalcCalculationBinding implements ViewBinding {
  /**
   * The top view of the inflated tree. bind stores this same object again in
   * stubIdForScrollAutoSaving.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field's declared type is the type bind assigns the looked-up view to. A view with this id
   * but another class therefore fails there with a ClassCastException, not with the missing-view
   * error.
   */
  @NonNull
  public final MaterialButton btnCalculate;

  @NonNull
  public final MaterialButton btnExpand;

  /**
   * The thirteen EditText fields run in alphabetical order of their ids, which is also the order
   * bind checks them in. So of several absent EditTexts, the first in this order is the one named
   * in the exception.
   */
  @NonNull
  public final EditText etAbdominalSkinfold;

  @NonNull
  public final EditText etAge;

  @NonNull
  public final EditText etAverageWorkoutPulse;

  @NonNull
  public final EditText etBodyWeight;

  @NonNull
  public final EditText etHeight;

  @NonNull
  public final EditText etHipSkinfold;

  @NonNull
  public final EditText etLiftReps;

  @NonNull
  public final EditText etLiftWeight;

  @NonNull
  public final EditText etRestPulse;

  @NonNull
  public final EditText etSideSkinfold;

  @NonNull
  public final EditText etTricepsSkinfold;

  @NonNull
  public final EditText etWorkoutDuration;

  @NonNull
  public final EditText etWrist;

  /**
   * Fifteen LinearLayout fields. Two of them, llGender and llLifeStyle, share no suffix with an et
   * field; the other thirteen each match one.
   */
  @NonNull
  public final LinearLayout llAbdominalSkinfold;

  @NonNull
  public final LinearLayout llAge;

  @NonNull
  public final LinearLayout llAverageWorkoutPulse;

  @NonNull
  public final LinearLayout llBodyWeight;

  @NonNull
  public final LinearLayout llGender;

  @NonNull
  public final LinearLayout llHeight;

  @NonNull
  public final LinearLayout llHipSkinfold;

  @NonNull
  public final LinearLayout llLifeStyle;

  @NonNull
  public final LinearLayout llLiftReps;

  @NonNull
  public final LinearLayout llLiftWeight;

  @NonNull
  public final LinearLayout llRestPulse;

  @NonNull
  public final LinearLayout llSideSkinfold;

  @NonNull
  public final LinearLayout llTricepsSkinfold;

  @NonNull
  public final LinearLayout llWorkoutDuration;

  @NonNull
  public final LinearLayout llWrist;

  /**
   * rbFemale and rbMale are bound as two independent fields; this class records no relation
   * between them.
   */
  @NonNull
  public final RadioButton rbFemale;

  @NonNull
  public final RadioButton rbMale;

  /**
   * Bound like the other views; this class sets no adapter or selection on it.
   */
  @NonNull
  public final Spinner spLifestyle;

  /**
   * Not looked up by id: bind assigns the root itself here, so this field and getRoot() return the
   * same ScrollView.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  /**
   * The eleven TextView fields. Like every field, they are final and set once by the constructor.
   */
  @NonNull
  public final TextView tvAbdominalSkinfold;

  @NonNull
  public final TextView tvBodyWeight;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvHipSkinfold;

  @NonNull
  public final TextView tvLiftWeight;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvSideSkinfold;

  @NonNull
  public final TextView tvTricepsSkinfold;

  @NonNull
  public final TextView tvWrist;

  /**
   * Only stores what it is given and checks nothing itself. It relies on bind having rejected any
   * missing view before the call, which is why every parameter can be marked NonNull.
   */
  private FragmentCalcCalculationBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCalculate, @NonNull MaterialButton btnExpand,
      @NonNull EditText etAbdominalSkinfold, @NonNull EditText etAge,
      @NonNull EditText etAverageWorkoutPulse, @NonNull EditText etBodyWeight,
      @NonNull EditText etHeight, @NonNull EditText etHipSkinfold, @NonNull EditText etLiftReps,
      @NonNull EditText etLiftWeight, @NonNull EditText etRestPulse,
      @NonNull EditText etSideSkinfold, @NonNull EditText etTricepsSkinfold,
      @NonNull EditText etWorkoutDuration, @NonNull EditText etWrist,
      @NonNull LinearLayout llAbdominalSkinfold, @NonNull LinearLayout llAge,
      @NonNull LinearLayout llAverageWorkoutPulse, @NonNull LinearLayout llBodyWeight,
      @NonNull LinearLayout llGender, @NonNull LinearLayout llHeight,
      @NonNull LinearLayout llHipSkinfold, @NonNull LinearLayout llLifeStyle,
      @NonNull LinearLayout llLiftReps, @NonNull LinearLayout llLiftWeight,
      @NonNull LinearLayout llRestPulse, @NonNull LinearLayout llSideSkinfold,
      @NonNull LinearLayout llTricepsSkinfold, @NonNull LinearLayout llWorkoutDuration,
      @NonNull LinearLayout llWrist, @NonNull RadioButton rbFemale, @NonNull RadioButton rbMale,
      @NonNull Spinner spLifestyle, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvAbdominalSkinfold, @NonNull TextView tvBodyWeight,
      @NonNull TextView tvDescription, @NonNull TextView tvHeight, @NonNull TextView tvHipSkinfold,
      @NonNull TextView tvLiftWeight, @NonNull TextView tvName, @NonNull TextView tvResult,
      @NonNull TextView tvSideSkinfold, @NonNull TextView tvTricepsSkinfold,
      @NonNull TextView tvWrist) {
    // Each argument maps to the field of the same name. The object is complete only once all of
    // these assignments have run.
    this.rootView = rootView;
    this.btnCalculate = btnCalculate;
    this.btnExpand = btnExpand;
    this.etAbdominalSkinfold = etAbdominalSkinfold;
    this.etAge = etAge;
    this.etAverageWorkoutPulse = etAverageWorkoutPulse;
    this.etBodyWeight = etBodyWeight;
    this.etHeight = etHeight;
    this.etHipSkinfold = etHipSkinfold;
    this.etLiftReps = etLiftReps;
    this.etLiftWeight = etLiftWeight;
    this.etRestPulse = etRestPulse;
    this.etSideSkinfold = etSideSkinfold;
    this.etTricepsSkinfold = etTricepsSkinfold;
    this.etWorkoutDuration = etWorkoutDuration;
    this.etWrist = etWrist;
    this.llAbdominalSkinfold = llAbdominalSkinfold;
    this.llAge = llAge;
    this.llAverageWorkoutPulse = llAverageWorkoutPulse;
    this.llBodyWeight = llBodyWeight;
    this.llGender = llGender;
    this.llHeight = llHeight;
    this.llHipSkinfold = llHipSkinfold;
    this.llLifeStyle = llLifeStyle;
    this.llLiftReps = llLiftReps;
    this.llLiftWeight = llLiftWeight;
    this.llRestPulse = llRestPulse;
    this.llSideSkinfold = llSideSkinfold;
    this.llTricepsSkinfold = llTricepsSkinfold;
    this.llWorkoutDuration = llWorkoutDuration;
    this.llWrist = llWrist;
    this.rbFemale = rbFemale;
    this.rbMale = rbMale;
    this.spLifestyle = spLifestyle;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvAbdominalSkinfold = tvAbdominalSkinfold;
    this.tvBodyWeight = tvBodyWeight;
    this.tvDescription = tvDescription;
    this.tvHeight = tvHeight;
    this.tvHipSkinfold = tvHipSkinfold;
    this.tvLiftWeight = tvLiftWeight;
    this.tvName = tvName;
    this.tvResult = tvResult;
    this.tvSideSkinfold = tvSideSkinfold;
    this.tvTricepsSkinfold = tvTricepsSkinfold;
    this.tvWrist = tvWrist;
  }

  /**
   * Returns the stored root typed as ScrollView rather than View, so callers that need scroll
   * methods need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the inflated root gets no layout params from a parent and is not
   * attached to anything.
   */
  @NonNull
  public static FragmentCalcCalculationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalcCalculationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. parent then only supplies layout
    // params, and inflate returns the layout's own root rather than parent, which bind needs. The
    // view is added by hand below.
    View root = inflater.inflate(R.layout.fragment_calc_calculation, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView. So a missing view throws with the root already attached
    // to parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as its root is a ScrollView that holds every
   * required id.
   */
  @NonNull
  public static FragmentCalcCalculationBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in id.
    int id;
    // On success the block returns, so the code after it runs only when a lookup failed.
    missingId: {
      // Example: if btn_calculate is absent, this first check breaks out with id still holding
      // R.id.btn_calculate, and no later view is looked up.
      id = R.id.btn_calculate;
      MaterialButton btnCalculate = ViewBindings.findChildViewById(rootView, id);
      if (btnCalculate == null) {
        break missingId;
      }

      id = R.id.btn_expand;
      MaterialButton btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      // The EditText lookups follow. Each reassigns id before searching, so the error path below
      // names the view that actually failed.
      id = R.id.et_abdominalSkinfold;
      EditText etAbdominalSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (etAbdominalSkinfold == null) {
        break missingId;
      }

      id = R.id.et_age;
      EditText etAge = ViewBindings.findChildViewById(rootView, id);
      if (etAge == null) {
        break missingId;
      }

      id = R.id.et_averageWorkoutPulse;
      EditText etAverageWorkoutPulse = ViewBindings.findChildViewById(rootView, id);
      if (etAverageWorkoutPulse == null) {
        break missingId;
      }

      id = R.id.et_bodyWeight;
      EditText etBodyWeight = ViewBindings.findChildViewById(rootView, id);
      if (etBodyWeight == null) {
        break missingId;
      }

      id = R.id.et_height;
      EditText etHeight = ViewBindings.findChildViewById(rootView, id);
      if (etHeight == null) {
        break missingId;
      }

      id = R.id.et_hipSkinfold;
      EditText etHipSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (etHipSkinfold == null) {
        break missingId;
      }

      id = R.id.et_liftReps;
      EditText etLiftReps = ViewBindings.findChildViewById(rootView, id);
      if (etLiftReps == null) {
        break missingId;
      }

      id = R.id.et_liftWeight;
      EditText etLiftWeight = ViewBindings.findChildViewById(rootView, id);
      if (etLiftWeight == null) {
        break missingId;
      }

      id = R.id.et_restPulse;
      EditText etRestPulse = ViewBindings.findChildViewById(rootView, id);
      if (etRestPulse == null) {
        break missingId;
      }

      id = R.id.et_sideSkinfold;
      EditText etSideSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (etSideSkinfold == null) {
        break missingId;
      }

      id = R.id.et_tricepsSkinfold;
      EditText etTricepsSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (etTricepsSkinfold == null) {
        break missingId;
      }

      id = R.id.et_workoutDuration;
      EditText etWorkoutDuration = ViewBindings.findChildViewById(rootView, id);
      if (etWorkoutDuration == null) {
        break missingId;
      }

      id = R.id.et_wrist;
      EditText etWrist = ViewBindings.findChildViewById(rootView, id);
      if (etWrist == null) {
        break missingId;
      }

      // LinearLayout lookups. A missing one here is reported only if all thirteen EditTexts were
      // found.
      id = R.id.ll_abdominalSkinfold;
      LinearLayout llAbdominalSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (llAbdominalSkinfold == null) {
        break missingId;
      }

      id = R.id.ll_age;
      LinearLayout llAge = ViewBindings.findChildViewById(rootView, id);
      if (llAge == null) {
        break missingId;
      }

      id = R.id.ll_averageWorkoutPulse;
      LinearLayout llAverageWorkoutPulse = ViewBindings.findChildViewById(rootView, id);
      if (llAverageWorkoutPulse == null) {
        break missingId;
      }

      id = R.id.ll_bodyWeight;
      LinearLayout llBodyWeight = ViewBindings.findChildViewById(rootView, id);
      if (llBodyWeight == null) {
        break missingId;
      }

      id = R.id.ll_gender;
      LinearLayout llGender = ViewBindings.findChildViewById(rootView, id);
      if (llGender == null) {
        break missingId;
      }

      id = R.id.ll_height;
      LinearLayout llHeight = ViewBindings.findChildViewById(rootView, id);
      if (llHeight == null) {
        break missingId;
      }

      id = R.id.ll_hipSkinfold;
      LinearLayout llHipSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (llHipSkinfold == null) {
        break missingId;
      }

      id = R.id.ll_lifeStyle;
      LinearLayout llLifeStyle = ViewBindings.findChildViewById(rootView, id);
      if (llLifeStyle == null) {
        break missingId;
      }

      id = R.id.ll_liftReps;
      LinearLayout llLiftReps = ViewBindings.findChildViewById(rootView, id);
      if (llLiftReps == null) {
        break missingId;
      }

      id = R.id.ll_liftWeight;
      LinearLayout llLiftWeight = ViewBindings.findChildViewById(rootView, id);
      if (llLiftWeight == null) {
        break missingId;
      }

      id = R.id.ll_restPulse;
      LinearLayout llRestPulse = ViewBindings.findChildViewById(rootView, id);
      if (llRestPulse == null) {
        break missingId;
      }

      id = R.id.ll_sideSkinfold;
      LinearLayout llSideSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (llSideSkinfold == null) {
        break missingId;
      }

      id = R.id.ll_tricepsSkinfold;
      LinearLayout llTricepsSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (llTricepsSkinfold == null) {
        break missingId;
      }

      id = R.id.ll_workoutDuration;
      LinearLayout llWorkoutDuration = ViewBindings.findChildViewById(rootView, id);
      if (llWorkoutDuration == null) {
        break missingId;
      }

      id = R.id.ll_wrist;
      LinearLayout llWrist = ViewBindings.findChildViewById(rootView, id);
      if (llWrist == null) {
        break missingId;
      }

      // The two RadioButtons are checked separately. A layout that has one but not the other fails
      // on whichever is absent.
      id = R.id.rb_female;
      RadioButton rbFemale = ViewBindings.findChildViewById(rootView, id);
      if (rbFemale == null) {
        break missingId;
      }

      id = R.id.rb_male;
      RadioButton rbMale = ViewBindings.findChildViewById(rootView, id);
      if (rbMale == null) {
        break missingId;
      }

      // The Spinner is the last view found by id before the root cast.
      id = R.id.sp_lifestyle;
      Spinner spLifestyle = ViewBindings.findChildViewById(rootView, id);
      if (spLifestyle == null) {
        break missingId;
      }

      // No lookup or null check for this one: the root is cast directly. A root that is not a
      // ScrollView throws ClassCastException here, after all the lookups above have already
      // passed.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      // The TextView group comes last. tv_wrist is the final id checked, so its absence is
      // reported only when every other view was found.
      id = R.id.tv_abdominalSkinfold;
      TextView tvAbdominalSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (tvAbdominalSkinfold == null) {
        break missingId;
      }

      id = R.id.tv_bodyWeight;
      TextView tvBodyWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyWeight == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_height;
      TextView tvHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tv_hipSkinfold;
      TextView tvHipSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (tvHipSkinfold == null) {
        break missingId;
      }

      id = R.id.tv_liftWeight;
      TextView tvLiftWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvLiftWeight == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_sideSkinfold;
      TextView tvSideSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (tvSideSkinfold == null) {
        break missingId;
      }

      id = R.id.tv_tricepsSkinfold;
      TextView tvTricepsSkinfold = ViewBindings.findChildViewById(rootView, id);
      if (tvTricepsSkinfold == null) {
        break missingId;
      }

      id = R.id.tv_wrist;
      TextView tvWrist = ViewBindings.findChildViewById(rootView, id);
      if (tvWrist == null) {
        break missingId;
      }

      // Arguments go in the constructor's parameter order. Swapping two of the same type would
      // still compile but fill the wrong fields. The root is cast again here, yielding the same
      // object as stubIdForScrollAutoSaving.
      return new FragmentCalcCalculationBinding((ScrollView) rootView, btnCalculate, btnExpand,
          etAbdominalSkinfold, etAge, etAverageWorkoutPulse, etBodyWeight, etHeight, etHipSkinfold,
          etLiftReps, etLiftWeight, etRestPulse, etSideSkinfold, etTricepsSkinfold,
          etWorkoutDuration, etWrist, llAbdominalSkinfold, llAge, llAverageWorkoutPulse, llBodyWeight,
          llGender, llHeight, llHipSkinfold, llLifeStyle, llLiftReps, llLiftWeight, llRestPulse,
          llSideSkinfold, llTricepsSkinfold, llWorkoutDuration, llWrist, rbFemale, rbMale, spLifestyle,
          stubIdForScrollAutoSaving, tvAbdominalSkinfold, tvBodyWeight, tvDescription, tvHeight,
          tvHipSkinfold, tvLiftWeight, tvName, tvResult, tvSideSkinfold, tvTricepsSkinfold, tvWrist);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so the btn_calculate case yields a name ending in id/btn_calculate.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as a NullPointerException, and only the first missing id is named.
    // Callers that want to handle a missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
