/*
 * Lists the user's dated body-fixation records and lets them be added, edited, opened or deleted.
 * fillList reads all records through Fixdays into a cursor and shows them with a custom adapter.
 * When the list is empty and hints are enabled, it shows a hint view instead. A tap opens the
 * record in ABA_FixDay and reloads the list when that screen returns RESULT_OK. A long press loads
 * the pressed record into the fixday field, which the edit and delete dialogs then act on. Every
 * change ends with fillList.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_body.Fixday;
import com.torlaria.gymup_body.Fixdays;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.Calendar;

public class ABA_FixDays extends ActionBarActivity {

	private Context cntxt;
	private ListView lv_fixDays;
	
	private SQLOH_GymDB sqhelper; // для работы с БД
	private SQLiteDatabase sqdb; // для работы с БД
	/**
	 * This is the cursor behind the list adapter. fillList closes the previous cursor before
	 * replacing it, and onDestroy closes the last one.
	 */
	private Cursor c_list = null; // для работы со списком записей
	private Fixdays fixdays; // для работы со всеми записями фиксации тела 
	/**
	 * Set by onCreateContextMenu to the long-pressed row, or to a fresh record when adding. The
	 * edit and delete dialogs read it, so they may only open after one of those has set it.
	 */
	private Fixday fixday; // для работы с записью фиксации тела на дату
	
	private boolean isShowHintsInEmptyForms;// показывать подсказки на пустой форме?
	private View vi_hint; // подсказка	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixdays);
		cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);// проверка - была ли изменена локаль?
		
		sqhelper = new SQLOH_GymDB(cntxt);// для работы с БД
		sqdb = sqhelper.getWritableDatabase();
		
		lv_fixDays = (ListView)findViewById(R.id.fds_lv_items);
		vi_hint = findViewById(R.id.fds_sv_hint);
		registerForContextMenu(lv_fixDays);// при долгом удержании на элементе, отображается контекстное меню,
		lv_fixDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {// при обычном нажатии
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				Intent intent = new Intent(cntxt, ABA_FixDay.class);
				// The cursor adapter reports the cursor's _id column as the item id, so id is the
				// key of the tapped record.
				intent.putExtra("fixday_id", id);
				// The request code is matched in onActivityResult.
				startActivityForResult(intent,GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID);
			}
		});
		
		fixdays = new Fixdays(cntxt, sqdb);
		
		// показывать подсказки на пустой форме?
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
    	// Read once here, so a change to the preference takes effect only the next time this
    	// screen is created.
    	isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);
    	
		// оставлять разблокированным экран?
    	if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	// не блокировать экран при тренировке
     	if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	}

		fillList();
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (c_list != null) {
			// The cursor is closed before the helper, so no open cursor outlives its database.
			c_list.close();
		}
    	sqhelper.close();// для работы с БД
    }
	
	// вызывается при первом показе меню, чтобы его задать
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fixdays, menu);	    
		getSupportActionBar().setTitle(R.string.fds_tv_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	    
		return true;
	}
	
	// обработчик нажатий на кнопки actionbar-а
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = true;
		switch (item.getItemId()) {
		case android.R.id.home:// кнопка home
			onBackPressed();
    		break;
    	case R.id.mFixdays_add: // добавить
    		showFixDayAddOrEditDialog(true);
    		break;
    	default:
    		isDone = super.onOptionsItemSelected(item);
    		break;
    	}
    	return isDone;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {		
		// получим запись, для которой вызвано контекстное меню
		fixday = new Fixday(cntxt, sqdb, ((AdapterView.AdapterContextMenuInfo)menuInfo).id);
			
		// Item ids IDM_EDIT and IDM_DEL must match the cases in onContextItemSelected.
		menu.add(0, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
		menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case GlblStatic.IDM_DEL: // удалить запись
    		showDeleteDialog();
    		break;
    	case GlblStatic.IDM_EDIT: // изменить запись
    		showFixDayAddOrEditDialog(false);
    		break;
    	}
    	// Returns true for any item, so these selections are never passed on to another handler.
    	return true;
    }
	
	// обрабатываем результат от вызванных активити
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is re-queried only when the opened screen returns RESULT_OK. A cancelled return
		// leaves it as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GlblStatic.NEED_TO_UPDATE_LIST_REQUEST_ID: // вызвали для просмотра записи
				fillList();
				break;
			}
		}
	}
	
	/**
	 * Заполнить список фиксациями тела
	 */
	private void fillList() {
		if (c_list != null) {
			c_list.close();
		}
		// получим курсор с записями из БД
		c_list = fixdays.getFixdays();
		
		// A new adapter is built for each new cursor rather than swapping the cursor on the old
		// adapter.
		FixDay_CursorAdapter adapter = new FixDay_CursorAdapter(cntxt, R.layout.list_fixday, c_list);
		lv_fixDays.setAdapter(adapter);
		
		// getCount reads the adapter that was just set. An empty query with hints enabled hides
		// the list and shows the hint, while with hints disabled an empty list stays visible.
		if ((lv_fixDays.getCount() == 0) && isShowHintsInEmptyForms) {
			lv_fixDays.setVisibility(View.GONE);
			vi_hint.setVisibility(View.VISIBLE);
		} else {
			lv_fixDays.setVisibility(View.VISIBLE);
			vi_hint.setVisibility(View.GONE);
		}
	}
	/**
	 * Rows are drawn entirely in getView, so the empty from/to arrays passed to the superclass
	 * bind no columns.
	 */
	private class FixDay_CursorAdapter extends SimpleCursorAdapter {
		private Context context; 
		private int layout;
		private Cursor c;

		public FixDay_CursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, new String[]{}, new int[]{});
			this.context=context;
			this.layout=layout;
			this.c = c;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The shared cursor must be on the row being drawn before Fixday reads it. A row view
			// is inflated anew each time, and convertView is not reused.
			c.moveToPosition(position);
			Fixday fixday = new Fixday(context, sqdb, c);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(layout, parent, false);
			
			TextView tv = (TextView) rowView.findViewById(R.id.lfd_tv_date);
			tv.setText(GlblStatic.getDate(fixday.fixDateTime, "dd.MM.yyyy"));
			tv = (TextView) rowView.findViewById(R.id.lfd_tv_comment);
			// An empty comment hides its TextView rather than leaving a blank line in the row.
			if (fixday.isEmptyComment())  tv.setVisibility(View.GONE);
			else  tv.setText(fixday.comment);
			tv = (TextView) rowView.findViewById(R.id.lfd_tv_bparams_and_photos_amount);
			// Produces text such as "3 <param label>, 2 <photo label>" from the record's two
			// counts and two string resources.
			tv.setText(fixday.getBParamsAmount() + " " + context.getString(R.string.fdca_tv_bparam) + ", " + 
					fixday.getBPhotosAmount() + " " + context.getString(R.string.fdca_tv_bphoto));
			return rowView;
		}
	}
	
	/**
	 * Диалог добавления/изменения записи с фиксацией тела в дату
	 */
	private void showFixDayAddOrEditDialog(final boolean isAdded) {
		// When adding, fixday is replaced here with a new unsaved record. When editing, it is the
		// record onCreateContextMenu loaded.
		if (isAdded)	fixday = new Fixday(cntxt,sqdb);
		
		View promptsView = LayoutInflater.from(cntxt).inflate(R.layout.dialog_fixday, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
		alertDialogBuilder.setView(promptsView);
		
		final DatePicker dp_date = (DatePicker)promptsView.findViewById(R.id.dfd_dp_date);
		final EditText et_comment = (EditText)promptsView.findViewById(R.id.dfd_et_comment);
		
		TextView tv=(TextView)promptsView.findViewById(R.id.dfd_tv_date);// фокусируемся на TextView
		tv.setFocusableInTouchMode(true);
		// Focus goes to the date label so that the comment field does not take focus when the
		// dialog opens.
		tv.requestFocus();
		
		Calendar calen = Calendar.getInstance();
		// Adding starts the picker at today. Editing starts it at the stored date and fills in the
		// stored comment.
		if (!isAdded) {
			calen.setTimeInMillis(fixday.fixDateTime);
			et_comment.setText(fixday.comment);
		}
		dp_date.init(calen.get(Calendar.YEAR), calen.get(Calendar.MONTH), 
                calen.get(Calendar.DAY_OF_MONTH), null);
		
		alertDialogBuilder
			.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// получим дату из датапикера
					Calendar calen = Calendar.getInstance();
					// Only year, month and day are set, on a Calendar holding the current moment,
					// so the stored time keeps the current time of day. For example, picking 5
					// March at 14:30 stores 5 March 14:30. Month is zero-based in both DatePicker
					// and Calendar, so it passes through unchanged.
					calen.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth());
					fixday.fixDateTime = calen.getTimeInMillis();
					fixday.comment = et_comment.getText().toString();
					// A new record is written through Fixdays.add, while an edited one is written
					// by its own save.
					if (isAdded) {
						fixdays.add(fixday);
					} else {						
						fixday.save();
					}
					
					// обновим список
					fillList();
				}
			})
			.setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The title follows isAdded, so add and edit show different titles.
		alertDialog.setTitle(isAdded ? R.string.thexs_ale_title_v1 : R.string.thexs_ale_title_v2);
		alertDialog.show();
	}
	
	// диалог удаления записи с фиксацией тела в дату
	private void showDeleteDialog(){
        AlertDialog.Builder dia=new AlertDialog.Builder(cntxt);
        dia.setTitle(R.string._dia_confirmDeleteTitle);
        // The question includes the record's date in dd.MM.yyyy format, the same as the list rows.
        dia.setMessage(String.format(getString(R.string.deleteQuestion), 
        		GlblStatic.getDate(fixday.fixDateTime, "dd.MM.yyyy")));
        dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deletes the record loaded by the context menu, then re-queries so it disappears
				// from the list.
				fixdays.delete(fixday);
				fillList();
				Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
			}
		});
        dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});        
        dia.show();
    }
}
