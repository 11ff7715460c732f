/*
 * Runs one of seven fitness calculators, chosen by the "calcNum" intent extra, on a single screen.
 * onCreate hides every input row, then shows only the rows the chosen calculator reads and refills
 * them from the default shared preferences. The Calculate button's onClick checks those fields,
 * computes and formats the result into tv_result, and writes the inputs back under the same calc_*
 * keys so the next visit is prefilled. calcNum is the shared switch key for onCreate,
 * showDescriptionDialog and onClick, while activityTitle is set in onCreate and read later by
 * onCreateOptionsMenu.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;

/** Калькуляторы расчёта параметров тренировок и тела. */
public class ABA_Calc extends ActionBarActivity implements View.OnClickListener {
    /**
     * The activity itself, kept so the helper calls below that need a Context can use it.
     */
    private Context cntxt;
    /**
     * Each row wraps one input, and all start hidden so that each calculator makes visible only
     * the rows it reads.
     */
    private LinearLayout ll_lifestyle, ll_bodyWeight, ll_wrist, ll_height,
	    ll_age, ll_gender, ll_liftWeight, ll_liftReps, ll_abdominalSkinfold,
	    ll_tricepsSkinfold, ll_hipSkinfold, ll_sideSkinfold, ll_restPulse;
    /**
     * Text from these fields is parsed with Float.parseFloat in onClick once a non-blank check has
     * passed.
     */
    private EditText et_bodyWeight, et_wrist, et_height, et_age, et_liftWeight,
	    et_liftReps, et_abdominalSkinfold, et_tricepsSkinfold, et_hipSkinfold,
	    et_sideSkinfold, et_restPulse;
    /**
     * Receives the formatted result, or null when a calculation stops on an empty field, which
     * clears the previous text.
     */
    private TextView tv_result;
    private Spinner sp_lifestyle;
    private RadioButton rb_male, rb_female;
    private Button btn_calculate;

    /**
     * Stays null when calcNum matches no calculator, because only the known cases assign it.
     */
    private String activityTitle;
    private int calcNum; // 0-calcMaxLiftWeight, 1-calcBodyType, 2-calcProportions, 3-calcFat, 4-calcStepHeight, 5-calcOptPulse, 6-calcCalories
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_calc);

	cntxt = this;
	GlblStatic.checkAndUpdateLocale(cntxt);

	ll_lifestyle = (LinearLayout) findViewById(R.id.calc_ll_lifystyle);
	ll_bodyWeight = (LinearLayout) findViewById(R.id.calc_ll_bodyWeight);
	ll_wrist = (LinearLayout) findViewById(R.id.calc_ll_wrist);
	ll_height = (LinearLayout) findViewById(R.id.calc_ll_height);
	ll_age = (LinearLayout) findViewById(R.id.calc_ll_age);
	ll_gender = (LinearLayout) findViewById(R.id.calc_ll_gender);
	ll_liftWeight = (LinearLayout) findViewById(R.id.calc_ll_liftWeight);
	ll_liftReps = (LinearLayout) findViewById(R.id.calc_ll_liftReps);
	ll_abdominalSkinfold = (LinearLayout) findViewById(R.id.calc_ll_abdominalSkinfold);
	ll_tricepsSkinfold = (LinearLayout) findViewById(R.id.calc_ll_tricepsSkinfold);
	ll_hipSkinfold = (LinearLayout) findViewById(R.id.calc_ll_hipSkinfold);
	ll_sideSkinfold = (LinearLayout) findViewById(R.id.calc_ll_sideSkinfold);
	ll_restPulse = (LinearLayout) findViewById(R.id.calc_ll_restPulse);

	sp_lifestyle = (Spinner) findViewById(R.id.calc_sp_lifystyle);
	et_bodyWeight = (EditText) findViewById(R.id.calc_et_bodyWeight);
	et_wrist = (EditText) findViewById(R.id.calc_et_wrist);
	et_height = (EditText) findViewById(R.id.calc_et_height);
	et_age = (EditText) findViewById(R.id.calc_et_age);
	et_liftWeight = (EditText) findViewById(R.id.calc_et_liftWeight);
	et_liftReps = (EditText) findViewById(R.id.calc_et_liftReps);
	et_abdominalSkinfold = (EditText) findViewById(R.id.calc_et_abdominalSkinfold);
	et_tricepsSkinfold = (EditText) findViewById(R.id.calc_et_tricepsSkinfold);
	et_hipSkinfold = (EditText) findViewById(R.id.calc_et_hipSkinfold);
	et_sideSkinfold = (EditText) findViewById(R.id.calc_et_sideSkinfold);
	et_restPulse = (EditText) findViewById(R.id.calc_et_restPulse);
	tv_result = (TextView) findViewById(R.id.calc_tv_result);
	rb_male = (RadioButton) findViewById(R.id.calc_rb_male);
	rb_female = (RadioButton) findViewById(R.id.calc_rb_female);
	btn_calculate = (Button) findViewById(R.id.calc_btn_calculate);
	btn_calculate.setOnClickListener(this);

	ll_lifestyle.setVisibility(View.GONE);
	ll_bodyWeight.setVisibility(View.GONE);
	ll_wrist.setVisibility(View.GONE);
	ll_height.setVisibility(View.GONE);
	ll_age.setVisibility(View.GONE);
	ll_gender.setVisibility(View.GONE);
	ll_liftWeight.setVisibility(View.GONE);
	ll_liftReps.setVisibility(View.GONE);
	ll_abdominalSkinfold.setVisibility(View.GONE);
	ll_tricepsSkinfold.setVisibility(View.GONE);
	ll_hipSkinfold.setVisibility(View.GONE);
	ll_sideSkinfold.setVisibility(View.GONE);
	ll_restPulse.setVisibility(View.GONE);
	// Moving focus to a plain title keeps any EditText from holding focus when the screen opens.
	TextView tv1 = (TextView) findViewById(R.id.calc_tv_srcDataTitle); // for set focus
	tv1.setFocusableInTouchMode(true); // for set focus
	tv1.requestFocus();				// for set focus
	
	// The same default preferences that onClick writes, so each field shows the value from its
	// last successful calculation.
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
	
	// A missing extra yields -1, which falls to the default branch and closes the screen.
	calcNum = getIntent().getIntExtra("calcNum", -1);
	switch (calcNum) {
	case 0: // calcMaxLiftWeight
	    activityTitle = getString(R.string.calc_tv_calcMaxLiftWeight_title);
	    ll_liftWeight.setVisibility(View.VISIBLE);
	    ll_liftReps.setVisibility(View.VISIBLE);
	    // The empty default leaves the field blank on first use.
	    et_liftWeight.setText(settings.getString("calc_liftWeight", ""));
	    et_liftReps.setText(settings.getString("calc_liftReps", ""));
	    break;
	case 1: // calcBodyType
	    activityTitle = getString(R.string.calc_tv_calcBodyType_title);
	    ll_gender.setVisibility(View.VISIBLE);
	    ll_wrist.setVisibility(View.VISIBLE);
	    et_wrist.setText(settings.getString("calc_wrist", ""));
	    // calc_isMale is shared by calculators 1, 3 and 4 and falls back to male; onClick writes
	    // it only in cases 1 and 4.
	    if (GlblStatic.getBooleanPrefSafely(cntxt,settings,"calc_isMale",true))
		rb_male.setChecked(true);
	    else
		rb_female.setChecked(true);
	    break;
	case 2: // calcIdealProportions
	    activityTitle = getString(R.string._calcIdealProportions);
	    ll_wrist.setVisibility(View.VISIBLE);
	    et_wrist.setText(settings.getString("calc_wrist", ""));
	    break;
	case 3: // calcFatPercent
	    activityTitle = getString(R.string.calc_tv_calcFatPercent_title);
	    ll_age.setVisibility(View.VISIBLE);
	    ll_abdominalSkinfold.setVisibility(View.VISIBLE);
	    ll_tricepsSkinfold.setVisibility(View.VISIBLE);
	    ll_hipSkinfold.setVisibility(View.VISIBLE);
	    ll_sideSkinfold.setVisibility(View.VISIBLE);
	    ll_gender.setVisibility(View.VISIBLE);
	    et_age.setText(settings.getString("calc_age", ""));
	    et_abdominalSkinfold.setText(settings.getString(	"calc_abdominalSkinfold", ""));
	    et_tricepsSkinfold.setText(settings.getString("calc_tricepsSkinfold", ""));
	    et_hipSkinfold.setText(settings.getString("calc_hipSkinfold", ""));
	    et_sideSkinfold.setText(settings.getString("calc_sideSkinfold", ""));
	    if (GlblStatic.getBooleanPrefSafely(cntxt,settings,"calc_isMale",true))
		rb_male.setChecked(true);
	    else
		rb_female.setChecked(true);
	    break;
	case 4: // calcStepHeight
	    activityTitle = getString(R.string._calcStepSize);
	    ll_gender.setVisibility(View.VISIBLE);
	    ll_height.setVisibility(View.VISIBLE);
	    et_height.setText(settings.getString("calc_height", ""));
	    if (GlblStatic.getBooleanPrefSafely(cntxt,settings,"calc_isMale",true))
		rb_male.setChecked(true);
	    else
		rb_female.setChecked(true);
	    break;
	case 5: // calcOptimumPulse
	    activityTitle = getString(R.string.calc_tv_calcOptimumPulse_title);
	    ll_age.setVisibility(View.VISIBLE);
	    ll_restPulse.setVisibility(View.VISIBLE);
	    et_age.setText(settings.getString("calc_age", ""));
	    et_restPulse.setText(settings.getString("calc_restPulse", ""));
	    break;
	case 6: // calcCalories
	    activityTitle = getString(R.string.calc_lifeStyle_title);
	    ll_gender.setVisibility(View.VISIBLE);
	    ll_bodyWeight.setVisibility(View.VISIBLE);
	    ll_age.setVisibility(View.VISIBLE);
	    ll_height.setVisibility(View.VISIBLE);
	    ll_lifestyle.setVisibility(View.VISIBLE);
	    // The order of these five labels matters, because onClick maps spinner positions 0 to 4 to
	    // the activity multipliers 1.2, 1.3, 1.6, 1.7 and 1.9.
	    String[] lifeStyles = { getString(R.string.calc_lifeStyle1),
		    getString(R.string.calc_lifeStyle2),
		    getString(R.string.calc_lifeStyle3),
		    getString(R.string.calc_lifeStyle4),
		    getString(R.string.calc_lifeStyle5) };
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		    R.layout.list_lifestyle, lifeStyles);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    sp_lifestyle.setAdapter(adapter);
	    sp_lifestyle.setPromptId(R.string.calc_sp_lifystyle);
	    et_bodyWeight.setText(settings.getString("calc_bodyWeight", ""));
	    et_age.setText(settings.getString("calc_age", ""));
	    et_height.setText(settings.getString("calc_height", ""));
	    // Restores the spinner position that onClick stores under this key, falling back to the
	    // first lifestyle.
	    sp_lifestyle.setSelection(GlblStatic.getIntPrefSafely(cntxt,settings,"calc_lifystyle",0));
	    break;
	// finish() does not return early, so the toast and the window flag setup below still run
	// before the activity closes.
	default:
	    finish();
	    Toast.makeText(cntxt, R.string.calc_toast_noCalcFoundError, Toast.LENGTH_LONG).show();
	}

	// Keeping the screen on is opt-in (default false), while dismissing the keyguard is on by
	// default.
	if (GlblStatic.getBooleanPrefSafely(cntxt,settings,"dontDisableScreen",false))
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // dismiss the lock screen
	if (GlblStatic.getBooleanPrefSafely(cntxt,settings,"dontBlockScreen",true))
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_calc, menu);
	getSupportActionBar().setTitle(activityTitle);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
	    onBackPressed();
	    break;
	case R.id.mCalc_showDescription:
	    showDescriptionDialog();
	    break;
	default:
	    return super.onOptionsItemSelected(item);
	}
	return true;
    }
    
    /**
     * Picks the help text for the current calcNum and shows it in a message dialog. An unknown
     * calcNum would leave description null, but onCreate already finishes in that case.
     */
    private void showDescriptionDialog(){
	String description = null;
	
	switch (calcNum) {
	case 0: // calcMaxLiftWeight
	    description = getString(R.string.calc_dia_calcMaxLiftWeight_info);
	    break;
	case 1: // calcBodyType
	    description = getString(R.string.calc_dia_calcBodyType_info);
	    break;
	case 2: // calcProportions
	    description = getString(R.string.calc_dia_calcIdealProportions_info);
	    break;
	case 3: // calcFat
	    description = getString(R.string.calc_dia_calcFatPercent_info);
	    break;
	case 4: // calcStepHeight
	    description = getString(R.string.calc_dia_calcStepHeight_info);
	    break;
	case 5: // calcPulse
	    description = getString(R.string.calc_dia_calcOptimumPulse_info);
	    break;
	case 6: // calcLifeStyle
	    description = getString(R.string.calc_dia_calcCallories_info);
	    break;
	}
	    
	// Only a message is set, so the dialog has no buttons or title.
	AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
	    dia1.setMessage(description);
	    dia1.show();
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.calc_btn_calculate:
	    String result = null;
	    // Cases 1, 2 and 4 leave this flag true and exit with break on an empty field, so the
	    // result is cleared and the focus step at the end still runs for them.
	    Boolean noErrors = true;

	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
	    
	    switch (calcNum) {
	    case 0: // calcMaxLiftWeight
		// Every empty field gets an error and a focus request, so the last empty field checked
		// ends up focused.
		if (et_liftWeight.getText().toString().trim().equals("")){
		    et_liftWeight.requestFocus();
		    et_liftWeight.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_liftReps.getText().toString().trim().equals("")){
		    et_liftReps.requestFocus();
		    et_liftReps.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (noErrors) {
		    float liftWeight = Float.parseFloat(et_liftWeight.getText().toString());
		    float liftReps = Float.parseFloat(et_liftReps.getText().toString());
		    // Three one-rep-max estimates from weight W and reps R. Example W=100, R=5:
		    // 100/(1.0278-0.139)=112.5, 100*5*0.033+100=116.5, 100/(1.013-0.1336)=113.7, and their
		    // average is 114.2. The first divisor reaches zero near 37 reps and the third near 38.
		    float maxWeight1 = (float) (liftWeight/(1.0278-0.0278*liftReps));
		    float maxWeight2 = (float) (liftWeight*liftReps*0.033) + liftWeight;
		    float maxWeight3 = (float) (liftWeight/(1.013-0.0267123*liftReps));
		    
		    // Passes four strings, each rounded to one decimal by GlblStatic.round: the three
		    // estimates and their mean.
		    result = String.format(
			getString(R.string.calc_tv_maxWeightResult),
			String.valueOf(GlblStatic.round(maxWeight1, 1)),
			String.valueOf(GlblStatic.round(maxWeight2, 1)), 
			String.valueOf(GlblStatic.round(maxWeight3, 1)),
			String.valueOf(GlblStatic.round((maxWeight1 + maxWeight2 + maxWeight3) / 3, 1)));
		    
		    SharedPreferences.Editor editor = settings.edit();
		    String strLiftWeight, strLiftReps;
		    // Whole numbers are saved without ".0", so the field later shows "100" rather than
		    // "100.0"; a value such as 82.5 is kept as is.
		    if (liftWeight != (int)liftWeight)
			strLiftWeight = String.valueOf(liftWeight);
		    else
			strLiftWeight = String.valueOf((int)liftWeight);
		    if (liftReps != (int)liftReps)
			strLiftReps = String.valueOf(liftReps);
		    else
			strLiftReps = String.valueOf((int)liftReps);
		    editor.putString("calc_liftWeight", strLiftWeight);
		    editor.putString("calc_liftReps", strLiftReps);
		    // commit() writes synchronously, so the values are on disk before the result is shown.
		    editor.commit();
		}
		break;
	    case 1: // calcBodyType
		if (et_wrist.getText().toString().trim().equals("")) {
		    et_wrist.requestFocus();
		    et_wrist.setError(getString(R.string._errmsg_fillField));
		    break;
		}
		// Three bands by wrist size and gender: male below 18 gives result 1, 18 to 20 gives
		// result 2, above 20 gives result 3; female uses 15 and 17 as the limits. Example: a 19
		// wrist gives result 2 for a male and result 3 for a female.
		float wrist =  Float.parseFloat(et_wrist.getText().toString());
		if ((wrist < 18 && rb_male.isChecked()) || (wrist < 15 && !rb_male.isChecked()))
		    result = getString(R.string.calc_tv_bodyTypeResult1);
		else if ((wrist <= 20 && rb_male.isChecked()) || (wrist <= 17 && !rb_male.isChecked())) 
		    result = getString(R.string.calc_tv_bodyTypeResult2);
		else
		    result = getString(R.string.calc_tv_bodyTypeResult3);
		SharedPreferences.Editor editor = settings.edit();
		String strWrist;
		if (wrist != (int)wrist)
		    strWrist = String.valueOf(wrist);
		else
		    strWrist = String.valueOf((int)wrist);
			
		// Saves the gender so calculators 1, 3 and 4 start with the same radio selection next
		// time.
		if (rb_male.isChecked())
		    editor.putBoolean("calc_isMale", true);
		else
		    editor.putBoolean("calc_isMale", false);
		editor.putString("calc_wrist", strWrist);
		editor.commit();
		break;
	    case 2: // calcProportions
		if (et_wrist.getText().toString().trim().equals("")) {
		    et_wrist.requestFocus();
		    et_wrist.setError(getString(R.string._errmsg_fillField));
		    break;
		}
		// wrist, editor and strWrist were declared in case 1; the cases of a switch share one
		// scope, so they are only reassigned here.
		wrist =  Float.parseFloat(et_wrist.getText().toString());
		// Chest is wrist times 6.5, and the other six measurements are fixed fractions of chest,
		// truncated by the int casts. Example: wrist 17 gives chest 110.5, shown as 110, with 77
		// for 0.7 and 58 for 0.53.
		float chest = (float)(wrist*6.5);
		result = String.format(getString(R.string.calcIdealProportionsResult),
		    String.valueOf((int)(chest)),
		    String.valueOf((int)(chest*0.7)),
		    String.valueOf((int)(chest*0.53)),
		    String.valueOf((int)(chest*0.37)),
		    String.valueOf((int)(chest*0.36)),
		    String.valueOf((int)(chest*0.34)),
		    String.valueOf((int)(chest*0.29))
		    );
		
		editor = settings.edit();
		if (wrist != (int)wrist)
		    strWrist = String.valueOf(wrist);
		else
		    strWrist = String.valueOf((int)wrist);
		editor.putString("calc_wrist", strWrist);
		editor.commit();
		break;
	    case 3: // calcFat
		// All five fields are checked before any of them is parsed, so every empty one is marked
		// at once.
		if (et_abdominalSkinfold.getText().toString().trim().equals("")){
		    et_abdominalSkinfold.requestFocus();
		    et_abdominalSkinfold.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_tricepsSkinfold.getText().toString().trim().equals("")){
		    et_tricepsSkinfold.requestFocus();
		    et_tricepsSkinfold.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_hipSkinfold.getText().toString().trim().equals("")){
		    et_hipSkinfold.requestFocus();
		    et_hipSkinfold.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_sideSkinfold.getText().toString().trim().equals("")){
		    et_sideSkinfold.requestFocus();
		    et_sideSkinfold.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_age.getText().toString().trim().equals("")){
		    et_age.requestFocus();
		    et_age.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (noErrors) {
		    float abdominalSkinfold = Float.parseFloat(et_abdominalSkinfold.getText().toString());
		    float tricepsSkinfold = Float.parseFloat(et_tricepsSkinfold.getText().toString());
		    float hipSkinfold = Float.parseFloat(et_hipSkinfold.getText().toString());
		    float sideSkinfold = Float.parseFloat(et_sideSkinfold.getText().toString());
		    float age = Float.parseFloat(et_age.getText().toString());
		    float fatPercents;
		    // Uses S, the sum of the four skinfolds, in a quadratic with an age term, with
		    // different coefficients per gender. Male example S=40, age 30: 11.715 - 0.8 + 4.754 -
		    // 5.764 = 9.9.
		    if (rb_male.isChecked())
			fatPercents = (float) (0.29288 * (abdominalSkinfold+tricepsSkinfold+hipSkinfold+sideSkinfold) - 
				0.0005*(abdominalSkinfold+tricepsSkinfold+hipSkinfold+sideSkinfold) * 
				(abdominalSkinfold+tricepsSkinfold+hipSkinfold+sideSkinfold) +
				0.15845*age - 5.76377);
		    else
			fatPercents = (float) (0.29669 * (abdominalSkinfold+tricepsSkinfold+hipSkinfold+sideSkinfold) - 
				0.00043*(abdominalSkinfold+tricepsSkinfold+hipSkinfold+sideSkinfold) * 
				(abdominalSkinfold+tricepsSkinfold+hipSkinfold+sideSkinfold) +
				0.02963*age + 1.4072);
		    
		    // The six bands are the same for both genders: [6,10), [10,15), [15,19), [19,26),
		    // [26,29) and 29 or more. Values below 6 keep the not-defined mark, so the example 9.9
		    // gets mark 1.
		    String mark = getString(R.string.calc_tv_fatMark_notDefined);
		    if (fatPercents >= 6 && fatPercents < 10)
			mark = getString(R.string.calc_tv_fatMark1);
		    if (fatPercents >= 10 && fatPercents < 15)
			mark = getString(R.string.calc_tv_fatMark2);
		    if (fatPercents >= 15 && fatPercents < 19)
			mark = getString(R.string.calc_tv_fatMark3);
		    if (fatPercents >= 19 && fatPercents < 26)
			mark = getString(R.string.calc_tv_fatMark4);
		    if (fatPercents >= 26 && fatPercents < 29)
			mark = getString(R.string.calc_tv_fatMark5);
		    if (fatPercents >= 29)
			mark = getString(R.string.calc_tv_fatMark6);

		    result = String.format(getString(R.string.calc_tv_bodyFatResult),
			    String.valueOf(GlblStatic.round(fatPercents, 1)), 
			    mark);
		    
		    // Only the numeric inputs are saved here; the gender choice is not written in this
		    // case.
		    SharedPreferences.Editor editor1 = settings.edit();
		    String strAbdominalSkinfold, strTricepsSkinfold, strHipSkinfold, strSideSkinfold, strAge;
		    if (abdominalSkinfold != (int)abdominalSkinfold)
			strAbdominalSkinfold = String.valueOf(abdominalSkinfold);
		    else
			strAbdominalSkinfold = String.valueOf((int)abdominalSkinfold);
		    if (tricepsSkinfold != (int)tricepsSkinfold)
			strTricepsSkinfold = String.valueOf(tricepsSkinfold);
		    else
			strTricepsSkinfold = String.valueOf((int)tricepsSkinfold);
		    if (hipSkinfold != (int)hipSkinfold)
			strHipSkinfold = String.valueOf(hipSkinfold);
		    else
			strHipSkinfold = String.valueOf((int)hipSkinfold);
		    if (sideSkinfold != (int)sideSkinfold)
			strSideSkinfold = String.valueOf(sideSkinfold);
		    else
			strSideSkinfold = String.valueOf((int)sideSkinfold);
		    if (age != (int)age)
			strAge = String.valueOf(age);
		    else
			strAge = String.valueOf((int)age);
		    editor1.putString("calc_abdominalSkinfold", strAbdominalSkinfold);
		    editor1.putString("calc_tricepsSkinfold", strTricepsSkinfold);
		    editor1.putString("calc_hipSkinfold", strHipSkinfold);
		    editor1.putString("calc_sideSkinfold", strSideSkinfold);
		    editor1.putString("calc_age", strAge);
		    editor1.commit();
		}
		break;
	    case 4: // calcStepHeight
	    {
		if (et_height.getText().toString().trim().equals("")) {
		    et_height.requestFocus();
		    et_height.setError(getString(R.string._errmsg_fillField));
		    break;
		}
		
		float height =  Float.parseFloat(et_height.getText().toString());
		float stepLength;
		// Step length is height times 0.415 for males or 0.413 for females. The second figure is
		// 100000 divided by the step length, plus one, truncated. Example height 180 (male): 74.7
		// and 1339.
		if (rb_male.isChecked())
		    stepLength = (float)(height*0.415);
		else
		    stepLength = (float)(height*0.413);
		result = String.format(getString(R.string.calc_tv_stepLengthResult),
			String.valueOf(GlblStatic.round(stepLength, 3)),
			String.valueOf((int)(100000/stepLength+1)));
		
		SharedPreferences.Editor editor1 = settings.edit();
		String strHeight;
		if (height != (int)height)
		    strHeight = String.valueOf(height);
		else
		    strHeight = String.valueOf((int)height);
			
		if (rb_male.isChecked())
		    editor1.putBoolean("calc_isMale", true);
		else
		    editor1.putBoolean("calc_isMale", false);
		editor1.putString("calc_height", strHeight);
		editor1.commit();
		break;
	    }
	    case 5: // calcPulse
		if (et_age.getText().toString().trim().equals("")) {
		    et_age.requestFocus();
		    et_age.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_restPulse.getText().toString().trim().equals("")) {
		    et_restPulse.requestFocus();
		    et_restPulse.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (noErrors) {
		    float age = Float.parseFloat(et_age.getText().toString());
		    float restPulse = Float.parseFloat(et_restPulse.getText().toString());
		    // Maximum pulse is 220 minus age, truncated. The optimum range lies at 55% and 70% of
		    // the gap between resting and maximum pulse. Example age 30, rest 60: maximum 190,
		    // range 131 to 151.
		    int maxPulse = (int) (220 - age);
		    int optimumPulseMin = (int) (restPulse + (maxPulse - restPulse)*0.55);
		    int optimumPulseMax = (int) (restPulse + (maxPulse - restPulse)*0.7);
		    
		    result = String.format(getString(R.string.ca_tv_optimumPulseResult), 
				String.valueOf(maxPulse), 
				String.valueOf(optimumPulseMin), 
				String.valueOf(optimumPulseMax));
		    
		    SharedPreferences.Editor editor2 = settings.edit();
		    String strAge, strRestPulse;
		    if (age != (int)age)
			strAge = String.valueOf(age);
		    else
			strAge = String.valueOf((int)age);
		    if (restPulse != (int)restPulse)
			strRestPulse = String.valueOf(restPulse);
		    else
			strRestPulse = String.valueOf((int)restPulse);
		    editor2.putString("calc_age", strAge);
		    editor2.putString("calc_restPulse", strRestPulse);
		    editor2.commit();
		}
		break;
	    case 6: // calcCalories
		if (et_bodyWeight.getText().toString().trim().equals("")){
		    et_bodyWeight.requestFocus();
		    et_bodyWeight.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_age.getText().toString().trim().equals("")){
		    et_age.requestFocus();
		    et_age.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (et_height.getText().toString().trim().equals("")){
		    et_height.requestFocus();
		    et_height.setError(getString(R.string._errmsg_fillField));
		    noErrors = false;
		}
		if (noErrors) {
		    float bodyWeight = Float.parseFloat(et_bodyWeight.getText().toString());
		    float age = Float.parseFloat(et_age.getText().toString());
		    float height = Float.parseFloat(et_height.getText().toString());
		    int lifyStyleNum = sp_lifestyle.getSelectedItemPosition();
		    
		    float bm;
		    // Base energy needs from weight, height and age, with gender-specific constants.
		    // Example male 80, 180, 30: 66+1096+900-204 = 1858.
		    if (rb_male.isChecked())
			bm = (float) (66+13.7*bodyWeight+5*height-6.8*age);
		    else
			bm = (float) (655+9.6*bodyWeight+1.8*height-4.7*age);
		    
		    // Positions 0 to 4 map to the activity factors, so 1858 at position 0 becomes 2229.6.
		    // Any other position, such as -1 with nothing selected, leaves bm unscaled.
		    switch (lifyStyleNum) {
		    case 0: bm = (float) (bm*1.2); break;
		    case 1: bm = (float) (bm*1.3); break;
		    case 2: bm = (float) (bm*1.6); break;
		    case 3: bm = (float) (bm*1.7); break;
		    case 4: bm = (float) (bm*1.9); break;
		    }
		    // bm is passed as a float, not a String, so the format resource needs a floating-point
		    // specifier.
		    result = String.format(getString(R.string.calc_text_calloriesResult), bm);
		    
		    SharedPreferences.Editor editor2 = settings.edit();
		    String strAge, strBodyWeight, strHeight;
		    if (age != (int)age)
			strAge = String.valueOf(age);
		    else
			strAge = String.valueOf((int)age);
		    if (bodyWeight != (int)bodyWeight)
			strBodyWeight = String.valueOf(bodyWeight);
		    else
			strBodyWeight = String.valueOf((int)bodyWeight);
		    if (height != (int)height)
			strHeight = String.valueOf(height);
		    else
			strHeight = String.valueOf((int)height);
		    editor2.putString("calc_age", strAge);
		    editor2.putString("calc_bodyWeight", strBodyWeight);
		    editor2.putString("calc_height", strHeight);
		    // The position is stored as a string; onCreate reads it back with getIntPrefSafely.
		    editor2.putString("calc_lifystyle", String.valueOf(lifyStyleNum));
		    editor2.commit();
		}
		break;
	    }
	    
	    // Shows the result, or clears the text when it is still null.
	    tv_result.setText(result);
	    // Moves focus to the result and hides the keyboard. getCurrentFocus is read after
	    // requestFocus, so its window token is the one for the screen that holds the result.
	    if (noErrors) {
		tv_result.setFocusableInTouchMode(true);
		tv_result.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager)cntxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
    }
}
