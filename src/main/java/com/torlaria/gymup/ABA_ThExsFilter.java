/*
 * An activity that edits an exercise filter and returns it to its caller. It reads the filter
 * values from the launching intent into th_exercises.filter and shows each category as a text
 * label. The user can pick a category value from a single-choice dialog backed by a database
 * cursor, or clear it, and each change shows a toast with the number of matching exercises. The
 * apply and clear menu items send the filter back as intent extras. The c_dlgList cursor is shared
 * by the dialog builders, the row adapter and the selection callbacks. The menu items are assigned
 * in onCreateOptionsMenu, and onClick and showThExAmountToast use them afterwards.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.ThExercises;

public class ABA_ThExsFilter extends ActionBarActivity implements View.OnClickListener {
	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private ThExercises th_exercises;
	/**
	 * Read only by onCreateOptionsMenu to set the starting visibility of the menu items. After the
	 * menu exists, visibility is changed through menubtn_apply and menubtn_clear directly.
	 */
	private boolean isShowClearBtn = false;
	private boolean isShowApplyBtn = false;
	
	private EditText et_mainMuscleWorked;
	private EditText et_mechanicsType;
	private EditText et_type;
	private EditText et_equipment;
	private EditText et_force;
	private EditText et_level;
	private TextView tv_clearMainMuscleWorked;
	private TextView tv_clearMechanicsType;
	private TextView tv_clearType;
	private TextView tv_clearEquipment;
	private TextView tv_clearForce;
	private TextView tv_clearLevel;
	private ToggleButton tb_isKnown;
	private ToggleButton tb_isPopular;
	private CheckBox cb_isGroupByMuscle;
	private MenuItem menubtn_apply;
	private MenuItem menubtn_clear;
	/**
	 * Each show*Dialog method reassigns this cursor. onClick closes the previous one before
	 * opening a new one, and onDestroy closes the last one.
	 */
	private Cursor c_dlgList; // служит и для установки метки на текущий пункт списка в диалоге
	private AlertDialog alertDialog; // для диалогов выбора категории, оборудования и т.д.
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_th_exs_filter);
		cntxt = this;
		
        GlblStatic.checkAndUpdateLocale(cntxt);
        
		// The helper stays open for the activity's lifetime because th_exercises queries through
		// sqdb for dialog lists and counts. onDestroy closes it.
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
        
		// находим элементы
		et_mainMuscleWorked = (EditText) findViewById(R.id.thexsf_et_mainMuscleWorked);
		et_mechanicsType = (EditText) findViewById(R.id.thexsf_et_mechanicsType);
		et_type = (EditText) findViewById(R.id.thexsf_et_type);
		et_equipment = (EditText) findViewById(R.id.thexsf_et_equipment);
		et_force = (EditText) findViewById(R.id.thexsf_et_force);
		et_level = (EditText) findViewById(R.id.thexsf_et_level);
		tv_clearMainMuscleWorked = (TextView) findViewById(R.id.thexsf_tv_clearMainMuscleWorked);
		tv_clearMechanicsType = (TextView) findViewById(R.id.thexsf_tv_clearMechanicsType);
		tv_clearType = (TextView) findViewById(R.id.thexsf_tv_clearType);
		tv_clearEquipment = (TextView) findViewById(R.id.thexsf_tv_clearEquipment);
		tv_clearForce = (TextView) findViewById(R.id.thexsf_tv_clearForce);
		tv_clearLevel = (TextView) findViewById(R.id.thexsf_tv_clearLevel);
		tb_isKnown = (ToggleButton) findViewById(R.id.thexsf_tb_known);
		tb_isPopular = (ToggleButton) findViewById(R.id.thexsf_tb_popular);
		cb_isGroupByMuscle = (CheckBox) findViewById(R.id.thexsf_cb_isGroupByMuscle);

		// устанавливаем обработчики нажатий
		et_mainMuscleWorked.setOnClickListener(this);
		et_mechanicsType.setOnClickListener(this);
		et_type.setOnClickListener(this);
		et_equipment.setOnClickListener(this);
    	et_force.setOnClickListener(this);
    	et_level.setOnClickListener(this);
    	tb_isKnown.setOnClickListener(this);
    	tb_isPopular.setOnClickListener(this);
    	cb_isGroupByMuscle.setOnClickListener(this);
    	tv_clearMainMuscleWorked.setOnClickListener(this);
    	tv_clearMechanicsType.setOnClickListener(this);
    	tv_clearType.setOnClickListener(this);
    	tv_clearEquipment.setOnClickListener(this);
    	tv_clearForce.setOnClickListener(this);
    	tv_clearLevel.setOnClickListener(this);    	

		// получить фильтр из аргументов
		th_exercises = new ThExercises(cntxt, sqdb);
		// A missing integer extra becomes -1, which throughout this class means "category not
		// set". Missing flags become false, while grouping by muscle defaults to checked.
		th_exercises.filter.mainMuscleWorked = getIntent().getIntExtra("mainMuscleWorked", -1);
		th_exercises.filter.mechanicsType = getIntent().getIntExtra("mechanicsType", -1);
		th_exercises.filter.type = getIntent().getIntExtra("type", -1);
		th_exercises.filter.equipment = getIntent().getIntExtra("equipment", -1);
		th_exercises.filter.force = getIntent().getIntExtra("force", -1);
		th_exercises.filter.level = getIntent().getIntExtra("level", -1);
		th_exercises.filter.isKnown = getIntent().getBooleanExtra("isKnown", false);
		th_exercises.filter.isPopular = getIntent().getBooleanExtra("isPopular", false);
		cb_isGroupByMuscle.setChecked(getIntent().getBooleanExtra("isGroupByMuscle", true));

		// заполнить поля фильтра
		if (th_exercises.filter.mainMuscleWorked != -1) {
			// The label is looked up by building a resource name from a prefix plus the stored id,
			// e.g. mainMuscleWorked 3 gives "res_muscle3". When the value is -1 the field stays
			// empty and its clear control is hidden.
			et_mainMuscleWorked.setText(GlblStatic.getStringResSafely("res_muscle" + th_exercises.filter.mainMuscleWorked, cntxt));
		} else {
			tv_clearMainMuscleWorked.setVisibility(View.GONE);
		}
		if (th_exercises.filter.mechanicsType != -1) {
			et_mechanicsType.setText(GlblStatic.getStringResSafely("res_mechanicsType" + th_exercises.filter.mechanicsType, cntxt));
		} else {
			tv_clearMechanicsType.setVisibility(View.GONE);
		}
		if (th_exercises.filter.type != -1) {
			et_type.setText(GlblStatic.getStringResSafely("res_type" + th_exercises.filter.type, cntxt));
		} else {
			tv_clearType.setVisibility(View.GONE);
		}
		if (th_exercises.filter.equipment != -1) {
			et_equipment.setText(GlblStatic.getStringResSafely("res_equipment" + th_exercises.filter.equipment, cntxt));
		} else {
			tv_clearEquipment.setVisibility(View.GONE);
		}
		if (th_exercises.filter.force != -1) {
			et_force.setText(GlblStatic.getStringResSafely("res_force" + th_exercises.filter.force, cntxt));
		} else {
			tv_clearForce.setVisibility(View.GONE);
		}
		if (th_exercises.filter.level != -1) {
			et_level.setText(GlblStatic.getStringResSafely("res_level" + th_exercises.filter.level, cntxt));
		} else {
			tv_clearLevel.setVisibility(View.GONE);
		}
		tb_isKnown.setChecked(th_exercises.filter.isKnown);
		tb_isPopular.setChecked(th_exercises.filter.isPopular);

		// The clear menu item is offered only when the incoming filter already constrains
		// something. onCreateOptionsMenu reads this flag later.
		if (!th_exercises.filter.isEmpty()) isShowClearBtn = true;

		// применение параметров настройки
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		// The first preference keeps the screen on and defaults to off. The second dismisses the
		// keyguard and defaults to on.
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false) == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true) == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog cursor is closed before the helper that owns the database it came from.
        if (c_dlgList != null) c_dlgList.close();
        sqhelper.close();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_thexfilter, menu);
        getSupportActionBar().setTitle(R.string._setFilter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // стрелка назад
        
        menubtn_apply = menu.findItem(R.id.mThexfilter_apply);
        menubtn_clear = menu.findItem(R.id.mThexfilter_clear);
        
        // The apply item starts hidden here. It is revealed later by any filter change or by
        // toggling grouping.
        menubtn_apply.setVisible(isShowApplyBtn);
        menubtn_clear.setVisible(isShowClearBtn);
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: // технический пункт - стрелка назад
    		onBackPressed();
    		break;
        case R.id.mThexfilter_clear:
        	// There is no break here on purpose: after the reset, control falls into the apply
        	// case, so the caller receives the cleared values. Grouping is not part of the filter
        	// and still comes from the checkbox.
        	th_exercises.filter.reset(); // пункт "очистить фильтр"
        case R.id.mThexfilter_apply: // пункт "применить фильтр"
        	Intent rData = new Intent();
        	rData.putExtra("mainMuscleWorked", th_exercises.filter.mainMuscleWorked);
        	rData.putExtra("mechanicsType", th_exercises.filter.mechanicsType);
        	rData.putExtra("type", th_exercises.filter.type);
    		rData.putExtra("equipment", th_exercises.filter.equipment);
        	rData.putExtra("force", th_exercises.filter.force);
        	rData.putExtra("level", th_exercises.filter.level);
        	rData.putExtra("isKnown", th_exercises.filter.isKnown);
        	rData.putExtra("isPopular", th_exercises.filter.isPopular);
        	// Grouping is returned from the checkbox state because the filter object does not hold
        	// it.
        	rData.putExtra("isGroupByMuscle", cb_isGroupByMuscle.isChecked());
        	setResult(RESULT_OK, rData);
        	finish();
        	break;
        case R.id.mThexfilter_setAsDefault: // пункт "сделать фильтром по умолчанию"
        	// This stores the current filter through ThExercises without finishing. The activity
        	// stays open and nothing is returned to the caller yet.
        	th_exercises.filter.save();
        	Toast.makeText(cntxt, getString(R.string.thexsf_toast_filterSaved), Toast.LENGTH_SHORT).show();
        	break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
    
    @Override
    public void onClick(View v) {
		// Category fields open a chooser dialog, "clear" labels reset one category to -1, and
		// toggles copy their state into the filter. Every branch that changes the filter ends with
		// the count toast.
		switch(v.getId()) {
		case R.id.thexsf_et_mainMuscleWorked:
			// This closes the cursor left by the last dialog before the next show*Dialog call
			// replaces it, so only one list cursor is open at a time.
			if (c_dlgList != null) c_dlgList.close(); // зыкрываем предыдущий список
        	showChooseMainMuscleWorkedDialog();
			break;
		case R.id.thexsf_tv_clearMainMuscleWorked:
			// Clearing mirrors onCreate's empty state: an empty label, a hidden clear control and
			// -1 in the filter.
			et_mainMuscleWorked.setText("");
			tv_clearMainMuscleWorked.setVisibility(View.GONE);
			th_exercises.filter.mainMuscleWorked = -1;
			showThExAmountToast();
			break;			
		case R.id.thexsf_et_mechanicsType:
			if (c_dlgList != null) c_dlgList.close(); // зыкрываем предыдущий список
	    	showChooseMechanicsTypeDialog();
			break;
		case R.id.thexsf_tv_clearMechanicsType:
			et_mechanicsType.setText("");
			tv_clearMechanicsType.setVisibility(View.GONE);
			th_exercises.filter.mechanicsType = -1;
			showThExAmountToast();
			break;			
		case R.id.thexsf_et_type:
			if (c_dlgList != null) c_dlgList.close(); // зыкрываем предыдущий список
			showChooseTypeDialog();
			break;
		case R.id.thexsf_tv_clearType:
			et_type.setText("");
			tv_clearType.setVisibility(View.GONE);
			th_exercises.filter.type = -1;
			showThExAmountToast();
			break;			
		case R.id.thexsf_et_equipment:
			if (c_dlgList != null) c_dlgList.close(); // зыкрываем предыдущий список
			showChooseEquipmentDialog();
			break;
		case R.id.thexsf_tv_clearEquipment:
			et_equipment.setText("");
			tv_clearEquipment.setVisibility(View.GONE);
			th_exercises.filter.equipment = -1;
			showThExAmountToast();
			break;			
		case R.id.thexsf_et_force:
			if (c_dlgList != null) c_dlgList.close(); // зыкрываем предыдущий список
			showChooseForceDialog();
			break;
		case R.id.thexsf_tv_clearForce:
			et_force.setText("");
			tv_clearForce.setVisibility(View.GONE);
			th_exercises.filter.force = -1;
			showThExAmountToast();
			break;			
		case R.id.thexsf_et_level:
			if (c_dlgList != null) c_dlgList.close(); // зыкрываем предыдущий список
			showChooseLevelDialog();
			break;
		case R.id.thexsf_tv_clearLevel:
			et_level.setText("");
			tv_clearLevel.setVisibility(View.GONE);
			th_exercises.filter.level = -1;
			showThExAmountToast();
			break;			
		case R.id.thexsf_tb_known:
			// The toggle has already flipped when the click arrives, so isChecked gives the new
			// state.
			th_exercises.filter.isKnown = tb_isKnown.isChecked();
			showThExAmountToast();
			break;
		case R.id.thexsf_tb_popular:
			th_exercises.filter.isPopular = tb_isPopular.isChecked();
			showThExAmountToast();
			break;
		case R.id.thexsf_cb_isGroupByMuscle:
			// Grouping does not change which exercises match, so it only reveals apply and shows
			// no count toast.
			menubtn_apply.setVisible(true);
			break;
		}
		
	}
    
    /** Показать диалог "Трудность упражнения" */
	private void showChooseLevelDialog() {
		// This cursor is shared with the adapter and the selection callback below, and it stays
		// open after the dialog closes until onClick or onDestroy closes it.
		c_dlgList = th_exercises.getList_level();

		// For an unset level (-1) this gives -1, so the dialog opens with no row checked.
		int checkedPos = getPositionByVal(c_dlgList, th_exercises.filter.level);
		Resource_CursorAdapter adapter = new Resource_CursorAdapter(cntxt, c_dlgList, "res_level");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setTitle(R.string.thexsf_et_hardLevel);
		alertDialogBuilder.setSingleChoiceItems(adapter, checkedPos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The adapter moves this same cursor while drawing rows, so its position
						// is arbitrary here. It must be moved to the clicked row before the value
						// column is read.
						c_dlgList.moveToPosition(item);
						th_exercises.filter.level = c_dlgList.getInt(c_dlgList.getColumnIndex("level"));
						// The label comes from the filter's getter for the value just stored, not
						// from the cursor row.
						et_level.setText(th_exercises.filter.getLevel());
						dialog.dismiss();
						tv_clearLevel.setVisibility(View.VISIBLE);
						showThExAmountToast();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/** Показать диалог "Сила мышцы" */
	private void showChooseForceDialog() {
		// This works like the level dialog but for the force category and its "res_force" labels.
		c_dlgList = th_exercises.getList_force();
		
		int checkedPos = getPositionByVal(c_dlgList, th_exercises.filter.force);
		Resource_CursorAdapter adapter = new Resource_CursorAdapter(cntxt, c_dlgList, "res_force");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setTitle(R.string.thexsf_et_power);
		alertDialogBuilder.setSingleChoiceItems(adapter, checkedPos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						c_dlgList.moveToPosition(item);
						th_exercises.filter.force = c_dlgList.getInt(c_dlgList.getColumnIndex("force"));
						et_force.setText(th_exercises.filter.getForce());
						dialog.dismiss();
						tv_clearForce.setVisibility(View.VISIBLE);
						showThExAmountToast();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/** Показать диалог "Оборудование" */
	private void showChooseEquipmentDialog() {
		// This works like the level dialog but for equipment. The value is read from the
		// "equipment" column and labels use "res_equipment".
		c_dlgList = th_exercises.getList_equipment();

		int checkedPos = getPositionByVal(c_dlgList, th_exercises.filter.equipment);
		Resource_CursorAdapter adapter = new Resource_CursorAdapter(cntxt, c_dlgList, "res_equipment");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setTitle(R.string.thexsf_et_equipment);
		alertDialogBuilder.setSingleChoiceItems(adapter, checkedPos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						c_dlgList.moveToPosition(item);
						th_exercises.filter.equipment = c_dlgList.getInt(c_dlgList.getColumnIndex("equipment"));
						et_equipment.setText(th_exercises.filter.getEquipment());
						dialog.dismiss();
						tv_clearEquipment.setVisibility(View.VISIBLE);
						showThExAmountToast();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/** Показать диалог "Тип (форма) упражнения" */
	private void showChooseTypeDialog() {
		// This works like the level dialog but for the exercise type, with the "type" column and
		// "res_type" labels.
		c_dlgList = th_exercises.getList_type();
		int checkedPos = getPositionByVal(c_dlgList, th_exercises.filter.type);
		Resource_CursorAdapter adapter = new Resource_CursorAdapter(cntxt, c_dlgList, "res_type");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setTitle(R.string.thexsf_et_form);
		alertDialogBuilder.setSingleChoiceItems(adapter, checkedPos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						c_dlgList.moveToPosition(item);
						th_exercises.filter.type = c_dlgList.getInt(c_dlgList.getColumnIndex("type"));
						et_type.setText(th_exercises.filter.getType());
						dialog.dismiss();
						tv_clearType.setVisibility(View.VISIBLE);
						showThExAmountToast();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/** Показать диалог "Тип механики" */
	private void showChooseMechanicsTypeDialog() {
		// This works like the level dialog but for the mechanics type, with the "mechanicsType"
		// column and "res_mechanicsType" labels.
		c_dlgList = th_exercises.getList_mechanicsType();
		int checkedPos = getPositionByVal(c_dlgList, th_exercises.filter.mechanicsType);
		Resource_CursorAdapter adapter = new Resource_CursorAdapter(cntxt, c_dlgList, "res_mechanicsType");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setTitle(R.string.thexsf_et_type);
		alertDialogBuilder.setSingleChoiceItems(adapter, checkedPos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						c_dlgList.moveToPosition(item);
						th_exercises.filter.mechanicsType = c_dlgList.getInt(c_dlgList.getColumnIndex("mechanicsType"));
						et_mechanicsType.setText(th_exercises.filter.getMechanicsType());
						dialog.dismiss();
						tv_clearMechanicsType.setVisibility(View.VISIBLE);
						showThExAmountToast();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
    
    /** Показать диалог "Основная рабочая мышца" */
	private void showChooseMainMuscleWorkedDialog() {
		// This works like the level dialog but for the main muscle. Labels use the "res_muscle"
		// prefix, matching the label built in onCreate.
		c_dlgList = th_exercises.getList_mainMuscleWorked();
		int checkedPos = getPositionByVal(c_dlgList, th_exercises.filter.mainMuscleWorked);
		Resource_CursorAdapter adapter = new Resource_CursorAdapter(cntxt, c_dlgList, "res_muscle");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setTitle(R.string.thexsf_et_muscle);
		alertDialogBuilder.setSingleChoiceItems(adapter, checkedPos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						c_dlgList.moveToPosition(item);
						th_exercises.filter.mainMuscleWorked = c_dlgList.getInt(c_dlgList.getColumnIndex("mainMuscleWorked"));
						et_mainMuscleWorked.setText(th_exercises.filter.getMainMuscleWorked());
						dialog.dismiss();
						tv_clearMainMuscleWorked.setVisibility(View.VISIBLE);
						showThExAmountToast();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Получить позицию по значению (просматривает второй элемент 
	 * в строке; можно использовать для всех категорий глобальных ресурсов)
	 * @return Если В Курсоре такое значение не найдено, вернет -1
	 */
	private int getPositionByVal(Cursor c, int val) {
		// The cursor's column 1 is expected to hold the category value, the same column the
		// adapter reads for labels. An empty cursor or a value not found leaves -1.
		int pos = -1;
		
		// -1 means "not set", so the method returns at once and the cursor is not moved.
		if (val == -1) {
			return pos; 
		}
		
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (c.getInt(1) == val) { // значение val найдено
				pos = c.getPosition();
				// Jumping to the last row makes the following moveToNext step past the end, which
				// ends the loop. Example: column 1 holds 2, 5, 7 and val is 5, so pos becomes 1,
				// the cursor moves to row 2 and then after the last row, and 1 is returned.
				c.moveToLast(); // останавливаем цикл
			}
		}

		return pos;
	}
	
	/** Получить и показать, сколько найдено упражнений с текущим фильтром */
	private void showThExAmountToast() {
		// The count is recomputed from the database with the current filter on every change. The
		// number is appended directly to the localized prefix.
		Toast.makeText(cntxt, getString(R.string.thexsf_toast_exsFound) + 
				th_exercises.getThExercisesAmount_withFilter(), Toast.LENGTH_SHORT).show();
		// Every caller has just changed the filter, so applying becomes worth offering. This needs
		// the menu to have been created already.
		menubtn_apply.setVisible(true);
	}
	
	/** Класс для адаптера для отображения данных в диалоге. Осорбенность - тексты элементов берутся из ресурсов. */ 
	private class Resource_CursorAdapter extends SimpleCursorAdapter {
		private Context context;
		private Cursor c;
		private String resCateg;

		public Resource_CursorAdapter(Context context, Cursor c, String resCateg) {
			super(context, android.R.layout.simple_list_item_single_choice, c, new String[] {}, new int[] {});
			this.context = context;
			this.c = c;
			this.resCateg = resCateg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This moves the cursor shared with the activity, which is why the dialog callbacks
			// reposition it before reading.
			c.moveToPosition(position);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated for each call, and convertView is not reused.
			View rowView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);

			TextView tv = (TextView) rowView.findViewById(android.R.id.text1);
			tv.setTextColor(getResources().getColor(R.color.additionalInfoTitle));
			// The label resource name is the category prefix plus the value in column 1, e.g.
			// "res_level" with 2 gives "res_level2". The activity's context cntxt is used for the
			// lookup.
			tv.setText(GlblStatic.getStringResSafely(resCateg + c.getInt(1), cntxt));

			return rowView;
		}

	}
	
}
