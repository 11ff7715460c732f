/*
 * Shows the user's trainings in an expandable list grouped by year-month and lets them create,
 * finish, time, rate, comment on, delete or copy a training into a program. onCreate opens the
 * database, wires the list and reads preferences. fillList then builds an adapter whose groups
 * come from distinct year-month values and whose children come from one query per month. The field
 * training is shared state: a child tap, the context menu and the add dialog each replace it, and
 * later menu handlers, dialogs and activity results act on whichever training was set last.
 * Results from the training screen, program picker and day picker arrive in onActivityResult,
 * which refreshes the list or updates that training.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torlaria.gymup_fact.Fact;
import com.torlaria.gymup_fact.Facts;
import com.torlaria.gymup_sys.DbBackuper;
import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Day;
import com.torlaria.gymup_train.Program;
import com.torlaria.gymup_train.Programs;
import com.torlaria.gymup_train.Training;
import com.torlaria.gymup_train.Trainings;

import java.util.Calendar;

/**
 * In select mode (extra isSelectMode) a child tap hands the training id back to the caller instead
 * of opening it, and no context menu is registered.
 */
public class ABA_Trainings extends ActionBarActivity {
	/**
	 * Always this activity; the anonymous listeners below use it wherever a Context is needed.
	 */
	private Context cntxt;	

	/**
	 * Opened in onCreate and closed in onDestroy, after both cursors.
	 */
	private SQLOH_GymDB sqhelper;
    private SQLiteDatabase sqdb;
	/**
	 * Replaced on every fillList call, which closes the previous cursor first.
	 */
	private Cursor		c_list = null;//курсор на список элементов-тренировок
	private Cursor		c_dlgList = null;//курсор на список элементов в диалоге
	
	private ExpandableListView elv_trainings;
	private View vi_hint;
	private Boolean isSelectMode;//режим выбора тренировки из др.активити
	/**
	 * Read once in onCreate from the default preferences, default true; it decides whether saving
	 * a new training starts S_Notifier.
	 */
	private boolean isNotify;//создавать/не создавать елемент в строке уведомлений
	/**
	 * When true and there are no year-month groups, fillList hides the list and shows vi_hint
	 * instead.
	 */
	private boolean isShowHintsInEmptyForms;
	
	/**
	 * Query object for the list; it is created before fillList, which reads its year-month and
	 * per-month cursors.
	 */
	private Trainings trainings;
	/** параметры текущей(открытой для показа в диалоге) тренировки */
	private Training training;

	/** элементы диалога создания новой тренировки	 */
	private RadioButton rb_landmark,rb_withoutLandmark;
	private TextView tvDate,tvTime;
	private EditText	et_landmark;	
	/**
	 * Start date and time chosen in the add dialog. Both picker listeners write into it and the
	 * save button reads its millis. It is set only inside showTrainingAddDialog, so the pickers
	 * rely on that dialog having been opened first.
	 */
	private Calendar calen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainings);
		cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt); 
		sqhelper =  new SQLOH_GymDB(cntxt);
		// One writable database is shared by every Training, Program, Day and Facts object this
		// activity creates.
		sqdb = sqhelper.getWritableDatabase();

		elv_trainings = (ExpandableListView) findViewById(R.id.tr_elv_items);
		vi_hint = findViewById(R.id.tr_sv_hint);
		
		// The id the list passes in is the child row id, and the code uses it directly as the
		// training id.
		elv_trainings.setOnChildClickListener(new OnChildClickListener(){//отработка нажатия на  Ч И Л Д -е элементы	

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(cntxt,ABA_Training.class);
				intent.putExtra("training_id", (Long) id);
				// In select mode the same intent, carrying training_id, becomes the result, and
				// finish hands it to the caller.
				if (isSelectMode){
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// Sets the shared training before opening it. ABA_Training returns under
					// NEED_TO_UPDATE_LIST_REQUEST_ID, and a RESULT_OK there refreshes the list.
					training = new Training(cntxt,sqdb,id);					
					ABA_Trainings.this.startActivityForResult(intent,GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID);//открываем тренировку
				}					
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		trainings = new Trainings(cntxt,sqdb);
		
		isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
				
		// Without this registration onCreateContextMenu is never called, so select mode offers
		// only the tap.
		if (!isSelectMode){registerForContextMenu(elv_trainings);}//если не выбор, то вызов конт.меню разрешаем

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		isNotify = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isNotify", true);
		isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);
		// Keep-screen-on defaults to off and dismiss-keyguard defaults to on; each adds its window
		// flag only when enabled.
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}	
		if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		
		// The list is filled before the notification extras are handled, so it is ready when the
		// user comes back from the forwarded training.
		fillList();
		//открыта текущая или из нотификейш?
		if (getIntent().getBooleanExtra("isFromNotify", false)){ 
			// When launched from the notification, training_id and an optional workout_id are
			// forwarded to ABA_Training so the user lands in the running training; -1 means the
			// extra was absent.
			long training_id = getIntent().getLongExtra("training_id", -1);
			long workout_id = getIntent().getLongExtra("workout_id", -1); 
			if (training_id != -1){
				// If the training can no longer be loaded, the notifier is stopped and onCreate
				// returns. That return skips only the forwarding, because the list was already
				// filled.
				try{
					training = new Training(cntxt,sqdb, training_id);
				}catch(Exception e){
					stopService(new Intent(cntxt, S_Notifier.class));// тренировку открыть не удалось - остановим сервис уведомлений
					return;
				}				
				
				Intent intent = new Intent(cntxt,ABA_Training.class);
				intent.putExtra("isFromNotify", true);
				intent.putExtra("training_id", (Long) training._id);		
				// workout_id is passed on only when the notification supplied one.
				if (workout_id!=-1){intent.putExtra("workout_id", (Long) workout_id);}
				startActivityForResult(intent,GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID);
			}
		}
				
	}			
	
	@Override
	protected void onResume() {
			// Nothing is refreshed on resume; the list is rebuilt only by fillList calls from
			// results, dialogs and menu actions.
			super.onResume();		
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Cursors are closed before the helper, so no cursor outlives its database.
	    if (c_list!=null){c_list.close();}
	    if (c_dlgList!=null){c_dlgList.close();}
	    sqhelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_trainings, menu);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string._trainings);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back. In select mode this finishes with no result set, so the caller
			// receives RESULT_CANCELED.
			onBackPressed();
			break;			
		case R.id.mTrainings_add:
			showTrainingAddDialog();//'алерт-диалог' создает новую тренировку
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;// не всплываем по ветке событий
	}
	
	/** вызывается при создании контекстного меню */
	@Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	    // Only child rows, which are trainings, get a menu; long-pressing a month group adds
	    // nothing.
	    final ExpandableListContextMenuInfo info = 
	    		(ExpandableListContextMenuInfo) menuInfo;
	    final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	    	    
	    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	    	// Loads the long-pressed training into the shared field. Every onContextItemSelected
	    	// branch depends on this having run first.
	    	training = new Training(cntxt,sqdb, info.id);
	    	// Finished trainings offer unmark, duration and hard sense; unfinished ones offer only
	    	// mark. Program copy, comment and delete are always offered.
	    	if (training.isFinished()){
		       	 menu.add(0, GlblStatic.IDM_UNMARK, 0, R.string.contextmenu_unmark);
		       	 menu.add(0, GlblStatic.IDM_SETDURATION, 0, R.string.contextmenu_setduration);	
		    	 menu.add(0, GlblStatic.IDM_HARDSENSE, 0, R.string.tr_correctHardSense);	    	        			    		
		     }else{
		    	 menu.add(0, GlblStatic.IDM_MARK, 0, R.string.contextmenu_mark);	    	        	
		     }

	         menu.add(0, GlblStatic.IDM_ADD_TRAIN_TO_PROG_AS_DAY, 0, R.string.trs_addIntoProgram);
	         menu.add(0, GlblStatic.IDM_COMMENT, 0, R.string.trs_addComment);
	         menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);	    	        	
	    }	    	
	}		

	/** вызывается при клике на элемент в контекстном меню */	
	@Override
	 public boolean onContextItemSelected(MenuItem item) {
	    // Each branch works on the training set in onCreateContextMenu. Branches that open a
	    // dialog leave the actual write to that dialog's buttons.
	    switch (item.getItemId()) {	    	
	    // Menu item ids are separate from the request codes (list update, program, day) used with
	    // startActivityForResult, even where the numbers match.
	    case GlblStatic.IDM_DEL://delete	
	        showDeleteDialog();
	        break;
	    case GlblStatic.IDM_MARK://mark as done
	    	training.setFinished();
	    	// The automatic hard sense is stored right away, so the row can show its difficulty
	    	// icon after fillList; the user can correct it later through IDM_HARDSENSE.
	    	training.setHardSense(training.getAutoHardSense());
	    	fillList();
	    	
	    	// The fact prompt appears only when the locale language is ru. Any exception it throws
	    	// is swallowed, so the rest of the marking still runs.
	    	if (cntxt.getResources().getConfiguration().locale.getLanguage().equals("ru")){//выскочим с подсказкой
	    		try{
					showIfAvailFactDialog();
				}catch(Exception e){}
	    	}
	    	// Resets S_Timer's static alarmTime to -1 when a training is finished.
	    	S_Timer.alarmTime = -1;
	    	//если уведомление показано для этой тренировки, то прекратим его 
	    	if (S_Notifier.training_id == training._id){
	    		stopService(new Intent(cntxt, S_Notifier.class));
	    	}
	    	// A backup runs only when the duration counts as real. A failed backup only shows a
	    	// toast; the training stays finished.
	    	if (training.isRealDuration()){
	    		try {//backup
		    		new DbBackuper(cntxt, sqdb).backupAfterFinTraining();
		    		Toast.makeText(cntxt, R.string.tr_backupDoneNotify, Toast.LENGTH_SHORT).show();
		    	} catch (Exception e) {
		    		Toast.makeText(cntxt, cntxt.getString(R.string.prs_toa_backupError),Toast.LENGTH_LONG).show();
		    	}
	    	}	    	
	    	break;
	    case GlblStatic.IDM_UNMARK://mark as undone
	    	// Only the finished flag is cleared; any stored duration and hard sense are left as
	    	// they are.
	    	training.setUnfinished();
	    	fillList();
	       break;
	    case GlblStatic.IDM_SETDURATION://set duration
	    	showSetDurationDialog();
	       break;
	    case GlblStatic.IDM_HARDSENSE://correct hard sense
	    	showSetTrainingHardSenseDialog();
	       break;
	    case GlblStatic.IDM_ADD_TRAIN_TO_PROG_AS_DAY://add training to program
			Intent intent1 = new Intent(cntxt,ABA_Programs.class);
			// Mode 1 here and mode 2 in the add dialog open ABA_Programs for different picks:
			// onActivityResult reads program_id for this request and day_id for the other.
			intent1.putExtra("mode",1);
			// The result comes back as PROGRAM_REQUEST_ID and is applied to the training chosen in the
			// context menu.
			startActivityForResult(intent1,GlblStatic.PROGRAM_REQUEST_ID);
	       break;			       
	    case GlblStatic.IDM_COMMENT:
	    	showCommentAddOrEditDialog();
	    	break;
	    default:
	        break;
	    }	    	
	    // Returns true for every id, including unknown ones.
	    return true;
	}   
	
		/** обработчик возвращаемых данных из дочерней activity
		 * @param requestCode - тот, что посылали с собой
		 * @param resultCode - RESULT_OK, RESULT_CANCELED и др.
		 * @param data - Intent, с данными от дочернего activity	 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK is handled. The checks below are separate ifs, so one result can
			// trigger more than one of them.
			if (resultCode == RESULT_OK) {
				if (requestCode == GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID) {// вернулись из тренировки
					fillList();
				}
				// вернулись из выбора программы для помещения в неё данной тренировки
				if (requestCode == GlblStatic.PROGRAM_REQUEST_ID && data.hasExtra("program_id")) {
					// Copies the context-menu training into the chosen program as a new day,
					// together with its content.
					long program_id = data.getExtras().getLong("program_id");
					Program program = new Program(cntxt,sqdb,program_id);
					program.addDayWithContentFromTraining(training);
					Toast.makeText(cntxt, R.string.trs_done, Toast.LENGTH_SHORT).show();
				}
				
				// Any OK result carrying needToOpenFact shows a fact, whatever its request code.
				if (data.hasExtra("needToOpenFact")){
					showIfAvailFactDialog();
				}
				
				// вернулись из выбора дня
				if (requestCode == GlblStatic.DAY_REQUEST_ID && data.hasExtra("day_id")) {
					// Fills the open add dialog. Here training is the new one from
					// showTrainingAddDialog. The landmark uses the same format as the autofill, so
					// day Legs in program Split gives "Legs. Split". Clearing the error removes
					// any message the save button set earlier.
					Day day = new Day(cntxt, sqdb, data.getLongExtra("day_id", -1));
					Program program = new Program(cntxt, sqdb, day.program_id);
					training.day_id = day._id;
					training.landmark = day.name + ". " + program.name;
					rb_landmark.setChecked(true);
					et_landmark.setText(training.landmark);
					et_landmark.setError(null);
				}
			}
		}

	/** заполняет список */
	 private void fillList(){ 
		 if (c_list!=null){c_list.close();}//очищаем старый курсор
	     // Groups bind the yearmonth column and children bind landmark; getChildView and
	     // getGroupView then overwrite both texts.
	     String[] groupFrom = {"yearmonth"};
	     int[] groupTo = {R.id.elvtrym_tv_yearmonth};
	     String[] childFrom = {"landmark"};
	     int[] childTo = {R.id.lt_tv_landmark};
	  	 
	     c_list =  trainings.getDistinctYearMonth();
	      
	     SimpleCursorTreeAdapter scAdapter = new Training_CursorTreeAdapter(cntxt, c_list,  R.layout.elv_training_yearmonth,
	    		 groupFrom, groupTo, 
	    		 R.layout.elv_training, childFrom, childTo);	
	     // A new adapter is created on every call, which collapses all groups, so the first one is
	     // expanded again below.
	     elv_trainings.setAdapter(scAdapter);	
	     // The hint replaces the list only when there are no groups and hints are enabled;
	     // otherwise the first group is expanded.
	     if (c_list.getCount() == 0 && isShowHintsInEmptyForms){
				elv_trainings.setVisibility(View.GONE);
				vi_hint.setVisibility(View.VISIBLE);
			}else{
				elv_trainings.expandGroup(0);
				elv_trainings.setVisibility(View.VISIBLE); 
				vi_hint.setVisibility(View.GONE);
			}
	 }   	
	 
	 /**
	  * Asks Facts for a new fact tied to the current training and shows its question. When there
	  * is no such fact, nothing is shown. The positive button opens ABA_Handbooks with
	  * handbook_type 3.
	  */
	 private void showIfAvailFactDialog(){
		 	Facts facts = new Facts(cntxt,sqdb);
		 	final Fact fact = facts.getNewFact(training);
		 	if (fact==null) return;
			AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
			dia1.setTitle(getString(R.string.trs_ale_factTitle));
			dia1.setMessage(fact.question);
			dia1.setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}});
			dia1.setPositiveButton(getString(R.string._alebtn_know), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent1 = new Intent(cntxt, ABA_Handbooks.class);
					intent1.putExtra("handbook_type", 3);
					startActivity(intent1);
				}});
			dia1.show();
	 }
	 
	 /** Диалог создания новой тренировки*/
	 private void showTrainingAddDialog(){
		// Replaces the shared training with a fresh, unsaved one. The autofill and save checks
		// below treat day_id -1 as "no day chosen".
		training = new Training(cntxt,sqdb);// готовим новую тренировку

		LayoutInflater li;
		View promptsView;
		AlertDialog.Builder alertDialogBuilder;
		li=LayoutInflater.from(cntxt);
		//грузим диалог через LayoutInflater
		promptsView = li.inflate(R.layout.dialog_training, null);//'формируем' промпт
		//подключаем промпт к алерт-диалогу
		alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);
	
		rb_landmark = (RadioButton) promptsView.findViewById(R.id.tr_rb_program);
		rb_withoutLandmark = (RadioButton) promptsView.findViewById(R.id.tr_rb_nothing);
		
		// выбираем дату и время
		calen = Calendar.getInstance();				
		// Tapping the date or time label opens a managed picker dialog, which writes back into
		// calen and the label.
		tvDate = (TextView) promptsView.findViewById(R.id.tr_et_date);
		tvDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// DATE_DIALOG_ID and TIME_DIALOG_ID map to the pickers in onCreateDialog. Managed
				// dialogs are created once per id and reused, so the picker starts from calen as it
				// was on first creation.
				showDialog(GlblStatic.DATE_DIALOG_ID);
			}
		});
		tvTime = (TextView) promptsView.findViewById(R.id.tr_et_time);
		tvTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(GlblStatic.TIME_DIALOG_ID);
			}
		});					
		// Both labels start at the moment the dialog was built.
		tvDate.setText(GlblStatic.getDate(calen.getTimeInMillis(),"dd.MM.yyyy"));//показываем текущую дату
		tvTime.setText(GlblStatic.getDate(calen.getTimeInMillis(),"HH:mm"));//показываем текущее время
		
		// выбор контекста
		et_landmark = (EditText) promptsView.findViewById(R.id.tr_et_landmark);
		// Tapping the landmark field opens the day picker. Its result arrives in onActivityResult
		// under DAY_REQUEST_ID and fills training.day_id and this field.
		et_landmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(cntxt, ABA_Programs.class);
				intent1.putExtra("mode", 2);
				startActivityForResult(intent1, GlblStatic.DAY_REQUEST_ID);
			}
		});
						
		// The dialog defaults to no landmark; the autofill below switches to the landmark option
		// when it finds a day.
		rb_withoutLandmark.setChecked(true);
		// автозаполняем контекст (если можно). Сначала пытаемся взять день следующий от дня, который взят в прошлой тренировке
		Training last_training = trainings.getLastTraining();
		// First choice is the day after the one the last training used, in the same program,
		// wrapping to the first day; for example, after the last day of a three-day program
		// getNextDay gives null and day one is used. This is skipped when the last training had no
		// day or that day no longer exists.
		if (last_training != null && last_training.day_id!=-1 && last_training.isLandmarkDayStillAlive()){
			Day last_day = new Day(cntxt,sqdb,last_training.day_id ); 
			Program curr_program = new Program(cntxt,sqdb,last_day.program_id);						
			Day curr_day = curr_program.getNextDay(last_day);
			if (curr_day==null){// следующего дня нет - начинаем программу сначала
				curr_day = curr_program.getFirstDay();
			}
			if (curr_day!=null){
				training.day_id = curr_day._id;
				training.landmark = curr_day.name + ". " + curr_program.name;
				rb_landmark.setChecked(true);
				et_landmark.setText(training.landmark);
			}
		}			
		if (training.day_id == -1){// если не получилось, то пытаемся заполнить по последней программе
			Programs programs = new Programs(cntxt,sqdb);
			// Second choice is the first day of the program returned by getLastProgram. If that
			// program has no days, the dialog opens with no landmark.
			Program curr_program = programs.getLastProgram();//взяли последнюю программу
			if (curr_program != null){
				Day curr_day = curr_program.getFirstDay();
				if (curr_day != null) {
					training.day_id = curr_day._id;
					training.landmark = curr_day.name + ". " + curr_program.name;
					rb_landmark.setChecked(true);
					et_landmark.setText(training.landmark);
				}
			}
		}		
			 
	    // The positive listener is left empty because onShow replaces the button's click handler;
	    // a builder listener would always dismiss the dialog.
	    alertDialogBuilder
			.setPositiveButton(getString(R.string.tr_btn_save_v1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {	}			  
		    })
		    .setNegativeButton(getString(R.string._alebtn_cancel),new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int id) {
		    		dialog.cancel();
		    }});
	     // create alert dialog
	     final AlertDialog alertDialog = alertDialogBuilder.create();
	     
	     // кнопка сохранения закрывает диалог только при корректно заполненных полях
	     alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	         @Override
	          public void onShow(DialogInterface dialog) {

	               // The button is fetched in onShow because AlertDialog creates its buttons only
	               // as the dialog is set up.
	               Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	               b.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View view) {
	                    	// A landmark choice without a day is rejected. The dialog stays open
	                    	// with an error on the field.
	                    	if (!rb_withoutLandmark.isChecked() && training.day_id==-1){
	                    		et_landmark.requestFocus();
	                    		et_landmark.setError(getString(R.string._errmsg_fillField));
	                    	}else{
		                    	// обрабатываем дату и время 
	      					    training.startDateTime = calen.getTimeInMillis();
	      					    // When no landmark is chosen, day and landmark are cleared even if
	      					    // the autofill or day picker had set them.
	      					    if (rb_withoutLandmark.isChecked()){//контекст не выбран
	      					    	training.day_id=-1;
	      					    	training.landmark=null;
	      					    }
			      				// The training is stored before its workouts are built from the
			      				// landmark and before its _id is sent to the training screen and
			      				// notifier.
			      				trainings.add(training);
			      				if (rb_landmark.isChecked()){//контекст выбран
									training.addWorkoutsByLandmark();
								}
	  		      				
		  		      			// isNeedToUpdateParent is passed along, and the RESULT_OK it leads
		  		      			// to refreshes this list.
		  		      			Intent intent1 = new Intent(cntxt,ABA_Training.class);
		  		      			intent1.putExtra("training_id", (Long) training._id);
		  		      			intent1.putExtra("isNeedToUpdateParent", true);
		  		      			startActivityForResult(intent1,GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID);
		  		      			
		  		      			// The notifier receives the training id and landmark. A failure to
		  		      			// start it is ignored, and the training stays saved.
		  		      			if (isNotify){//работник уведомлений
		  		      				Intent intent2 = new Intent(cntxt, S_Notifier.class);
		  		      				intent2.putExtra("training_id", (Long) training._id);
		  		      				intent2.putExtra("landmark",training.landmark);	
		  		      				try{
		  		      					cntxt.startService(intent2);// вызываем работника (только есля включена 'настройка')
		  		      				}catch(Exception e){}  			      			
		  		      			}
		  		      			// Dismissal happens only on this successful path.
		  		      			alertDialog.dismiss();
	                    	}
	                    }
	               });
	         }
	     });
		alertDialog.setTitle(R.string.thexs_ale_title_v1);
	    alertDialog.show();			
	}		
	
	/** Диалог удаления тренировки */
	private void showDeleteDialog() {
		 // Asks for confirmation, naming the training by its start date and time.
		 AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		 dia.setTitle(R.string._dia_confirmDeleteTitle);	
		 String msg = String.format( getString(R.string.deleteTrainingQuestion), 
				 GlblStatic.getDate(training.startDateTime,"dd.MM.yyyy HH:mm"));
		 dia.setMessage(msg );				 
		 dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 // Deletes and refreshes first. The notifier check then uses the _id still held in
				 // memory, and the service is stopped only if it was showing this training.
				 trainings.delete(training);
				 fillList();
				 //если уведомление показано для удаленной тренировки, то прекратим его
				 if (S_Notifier.training_id == training._id){
					 stopService(new Intent(cntxt, S_Notifier.class));
				 }
				 Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
		 }});
		 dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {}});
		 dia.show();
	 }

	private void showSetTrainingHardSenseDialog() {
		// готовим диалог
	 	LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_training_hardsense, null);										
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);															
		final TextView tv_hardsenseDescription = (TextView) promptsView.findViewById(R.id.dsth_tv_hardsenseDescription);
		final SeekBar sb_hardsense = (SeekBar) promptsView.findViewById(R.id.dsth_sb_hardsense);		
		// Maps slider position to a hard sense id: position 0 shows id 0, and any other position p
		// shows p+1, so position 2 shows id 3.
		sb_hardsense.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (sb_hardsense.getProgress()==0){	//если sense=1, то получим 0.			
					tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(sb_hardsense.getProgress(), cntxt));
					tv_hardsenseDescription.setTextColor(GlblStatic.getHardSenseColorById(cntxt, sb_hardsense.getProgress()));
				}else{
					tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(sb_hardsense.getProgress()+1, cntxt));
					tv_hardsenseDescription.setTextColor(GlblStatic.getHardSenseColorById(cntxt, sb_hardsense.getProgress()+1));
				}
			}
		});
		// автоматически рассчитанный уровень; если его нет - текущий уровень тренировки
		final int tr_hardSense = training.getAutoHardSense();
		// A value of -1 means there is no automatic level; the stored hard_sense is then used and
		// the remark about the automatic value is hidden. In both cases the slider is set to level
		// minus one, so level 4 gives position 3.
		if (tr_hardSense != -1){
			sb_hardsense.setProgress(tr_hardSense-1);
			tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(tr_hardSense,cntxt));
		}else{
			sb_hardsense.setProgress(training.hard_sense-1);
			tv_hardsenseDescription.setText(GlblStatic.getHardSenseDescrById(training.hard_sense,cntxt));
			
			TextView tv_remark = (TextView) promptsView.findViewById(R.id.dsth_tv_remark);
			tv_remark.setVisibility(View.GONE);
		}
		
		
		
		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {	
				// Saving follows the same mapping: position 0 stores -1 and position p stores p+1.
				// The list is then refreshed so the row icon matches.
				if (sb_hardsense.getProgress()==0){//если sense=1, то получим 0.		
					training.setHardSense(-1);
				}else{
					training.setHardSense(sb_hardsense.getProgress()+1);
				}
				fillList();
	    	}});
		alertDialogBuilder.setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {dialog.cancel();}});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(R.string.tr_hardLevel);	    
		// Forces the soft keyboard open while the dialog is shown.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();			
	}

	private void showSetDurationDialog() {
		// готовим диалог
	 	LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_training_duration, null);										
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);			
		final EditText et1 = (EditText) promptsView.findViewById(R.id.dstd_et_duration);	
		TextView tv_remark = (TextView) promptsView.findViewById(R.id.dstd_tv_remark);	
		// The remark stays hidden unless a suggested value is filled in below.
		tv_remark.setVisibility(View.GONE);
	
		// The suggestion comes from the last set. A value of 0 or less, or one above the limit,
		// leaves the field empty.
		long duration = training.getDurationByLastSetInMillis();
		// MAX_REAL_TRAINING_DURATION_IN_MILLIS is 3 hours. The prefill is in minutes, e.g. 5400000
		// ms gives 90, and the remark shows only when a prefill was made.
		if ((duration>0) && (duration<=Training.MAX_REAL_TRAINING_DURATION_IN_MILLIS)) {//0<d<=3h		
			et1.setText(String.valueOf(duration/1000/60));
			tv_remark.setVisibility(View.VISIBLE);
		}
		
		// An empty listener, replaced in onShow so that a blank field does not close the dialog.
		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {	}});
		alertDialogBuilder.setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {dialog.cancel();}});	     
		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// кнопка OK закрывает диалог только при заполненном поле
		 alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	         @Override
	          public void onShow(DialogInterface dialog) {
	               Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	               b.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    	// Blank or whitespace-only input keeps the dialog open with an error.
	                    	// Otherwise the typed number, in the same minutes as the prefill, goes
	                    	// to setDuration.
	                    	if (et1.getText().toString().trim().equals("")) {
								et1.requestFocus();
								et1.setError(getString(R.string._errmsg_fillField));
							}else{
								training.setDuration(Integer.parseInt(et1.getText().toString()));
								fillList();
			    				alertDialog.dismiss();
							}
	                    }
	               });
	         }
	     });
		alertDialog.setTitle(R.string.trs_dia_setDurationTitle);	    
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();			
	}

	private void showCommentAddOrEditDialog() {
		// готовим диалог
	 	LayoutInflater li = LayoutInflater.from(cntxt);
		View promptsView = li.inflate(R.layout.dialog_training_comment, null);										
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);		
		final EditText et = (EditText) promptsView.findViewById(R.id.dtc_et_comment);	
		// Prefills the field only when a comment already exists.
		if (!training.isEmptyComment()){et.setText(training.comment);}
		
		alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// The text is saved as typed, including an empty string.
					training.setComment(et.getText().toString());
					fillList();
		    	}		    	
		    })
		    .setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int id) {dialog.cancel();}});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(R.string.wos_tv_notesTitle);	    
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// show it
		alertDialog.show();			
	}

	 /** переменные для диалога		 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	    // Only year, month and day change; the time of day already in calen is kept.
	    public void onDateSet(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {
	    	calen.set(Calendar.YEAR,year);
	    	calen.set(Calendar.MONTH,monthOfYear);
	    	calen.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	    	tvDate.setText(GlblStatic.getDate(calen.getTimeInMillis(),"dd.MM.yyyy"));
	    }
	};
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
	    // Only hour and minute change; seconds and milliseconds stay as they were when calen was
	    // created.
	    public void onTimeSet(TimePicker view, int hourOfDay,  int minute) {
		    calen.set(Calendar.HOUR_OF_DAY,hourOfDay);
		    calen.set(Calendar.MINUTE,minute);
		    tvTime.setText(GlblStatic.getDate(calen.getTimeInMillis(),"HH:mm"));				
	    }
	};	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {     
			case GlblStatic.DATE_DIALOG_ID: return new DatePickerDialog(cntxt,mDateSetListener,calen.get(Calendar.YEAR),calen.get(Calendar.MONTH),calen.get(Calendar.DAY_OF_MONTH));
			case GlblStatic.TIME_DIALOG_ID: return new TimePickerDialog(cntxt,mTimeSetListener,calen.get(Calendar.HOUR_OF_DAY),calen.get(Calendar.MINUTE),true); 
		}
		return null;
	}   
	
	/**
	 * Groups come from the year-month cursor and children from one query per month. Each child row
	 * is rebuilt into a Training to fill the views that plain column binding cannot.
	 */
	private class Training_CursorTreeAdapter extends SimpleCursorTreeAdapter{
		/**
		 * Holds only the cursor returned by the latest getChildrenCursor call.
		 */
		private Cursor childCursor;
		
		public Training_CursorTreeAdapter(Context cntxt, Cursor cursor, int groupLayout,  String[] groupFrom, int[] groupTo,  
				int childLayout, String[] childFrom, int[] childTo) {						
			super(cntxt, cursor, groupLayout, groupFrom, groupTo, childLayout,childFrom, childTo);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {//дочерние курсоры
			// The group's yearmonth value is the key for that month's trainings query.
			String yearmonth = groupCursor.getString(groupCursor.getColumnIndex("yearmonth"));

			childCursor = trainings.getTrainingsForMonth(yearmonth);
			return childCursor;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View rowView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// Builds a Training from the child cursor positioned at this row.
			Training training_current = new Training(cntxt,sqdb, getChild(groupPosition, childPosition));
		
			TextView tv = (TextView) rowView.findViewById(R.id.lt_tv_date);
			tv.setText(GlblStatic.getDate(training_current.startDateTime, "dd.MM.yyyy HH:mm"));	
			
			TextView tv1 = (TextView) rowView.findViewById(R.id.lt_tv_landmark);
			if (training_current.hasLandmark()){
				tv1.setText(training_current.landmark);
			}else{
				tv1.setText(R.string.tr_rb_nothing);
			}
			
			// Every optional view is hidden first because rows are recycled through convertView,
			// so state left from an earlier training must not stay visible.
			View iv_hardSense = (View) rowView.findViewById(R.id.lt_vi_hardSense);
			iv_hardSense.setVisibility(View.GONE);

			tv1 = (TextView) rowView.findViewById(R.id.lt_tv_isFinished);
			tv1.setVisibility(View.GONE);
			
			ImageView image = (ImageView) rowView.findViewById(R.id.lt_iv_done);
			image.setVisibility(View.GONE);	

			Chronometer ch_fromStartTraining = (Chronometer)rowView.findViewById(R.id.lt_ch_fromLastRep);			 	
			ch_fromStartTraining.setVisibility(View.GONE);
						
			// An unfinished training shows a running chronometer when its elapsed time is within
			// range; otherwise only the icon appears.
			if (!training_current.isFinished()){//если не завершена 
				//установка хронометра на разницу текущего времени и времени начала тренировки
				long diff = training_current.getCurrDurationInMillis();
				if ((diff<Training.MAX_REAL_TRAINING_DURATION_IN_MILLIS) && (diff>=0)){// т.е. 0<=d<3h
					ch_fromStartTraining.setVisibility(View.VISIBLE);
					// Backdating the base by diff makes the chronometer read the elapsed time; a
					// diff of 600000 ms shows 10:00 and keeps counting.
					ch_fromStartTraining.setBase(SystemClock.elapsedRealtime() - diff);
				 	ch_fromStartTraining.start();
				}else{
					image.setVisibility(View.VISIBLE);// просто показываем значок
				}					
			}else{//таки завершена
				// A finished training shows its length in whole minutes, so 4500000 ms gives 75. A
				// negative or over-limit length shows the too-long message instead.
				tv1.setVisibility(View.VISIBLE);					
				long duration = training_current.getResultDurationInMillis();			        				        				        			        
		        if ((duration<Training.MAX_REAL_TRAINING_DURATION_IN_MILLIS)&&(duration>=0)){// т.е. 0<=d<3h. в нормальном пределе			        
			        tv1.setTextColor(getResources().getColor(R.color.trainingTimeLength));
		        	tv1.setText(duration/1000/60 +" "+ getString(R.string._minutes));			        		
		        }else{//черезчур долгая
		        	tv1.setTextColor(getResources().getColor(R.color.trainingIsTooLong));
		        	tv1.setText(R.string.trCursAd_tv_tooLongMessage);
		        }
		        // A hard sense of 1 or lower, including the -1 the dialog stores, hides the icon
		        // with INVISIBLE rather than GONE, so it still takes its layout space.
		        if (training_current.hard_sense<=1){
		        	iv_hardSense.setVisibility(View.INVISIBLE);
		        }else{//иконка "сложность"
		        	iv_hardSense.setVisibility(View.VISIBLE);
		        	iv_hardSense.setBackgroundResource(GlblStatic.getHardSenseColorResourceById(training_current.hard_sense));
		        }
			}
			
			tv1 = (TextView) rowView.findViewById(R.id.lt_tv_notes);
			// The notes line appears only for a non-empty comment.
			if (training_current.isEmptyComment()){
				tv1.setVisibility(View.GONE);				
			}else{
				tv1.setVisibility(View.VISIBLE);
				tv1.setText(training_current.comment);
			}
			return rowView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View rowView = super.getGroupView(groupPosition, isExpanded, convertView, parent);

			// получаем текущий курсор в нужной позиции
			Cursor groupCursor = getGroup(groupPosition);
			
			String result, yearmonth = groupCursor.getString(groupCursor.getColumnIndex("yearmonth"));
			result = yearmonth;
			// Only a seven-character value is reformatted: the first four characters are the year,
			// character 4 is skipped as a separator, and the last two are the month. Month 03
			// becomes the _month03 string, a space, then the year. Any other value, or a month
			// outside 01 to 12, is shown as stored.
			if (yearmonth.length()==7){
				String year = yearmonth.substring(0, 4);
				String month = yearmonth.substring(5);
				
				String monthStr=null;
				if (month.equals("01")) monthStr = getString(R.string._month01); 
				if (month.equals("02")) monthStr = getString(R.string._month02);
				if (month.equals("03")) monthStr = getString(R.string._month03);
				if (month.equals("04")) monthStr = getString(R.string._month04);
				if (month.equals("05")) monthStr = getString(R.string._month05);
				if (month.equals("06")) monthStr = getString(R.string._month06);
				if (month.equals("07")) monthStr = getString(R.string._month07);
				if (month.equals("08")) monthStr = getString(R.string._month08);
				if (month.equals("09")) monthStr = getString(R.string._month09);
				if (month.equals("10")) monthStr = getString(R.string._month10);
				if (month.equals("11")) monthStr = getString(R.string._month11);
				if (month.equals("12")) monthStr = getString(R.string._month12);
				
				if (monthStr!=null) {
					result = monthStr + " " + year;
				}
			}
			
			TextView tv1 = (TextView) rowView.findViewById(R.id.elvtrym_tv_yearmonth);
			tv1.setText(result);
			return rowView;
		}
	}
}
