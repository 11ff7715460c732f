/*
 * Shows the equipment configurations (photo, comment and add date) saved for one of up to three
 * exercises of a workout, and lets the user add, edit, delete or mark one as in use. The field num
 * picks the exercise, and fillList rebuilds the cursor and adapter for it after every change. A
 * long press stores the chosen row in equipcfg, which the context menu actions, the edit dialog
 * and the delete dialog all then use. The add/edit dialog starts the camera on a temp file;
 * onActivityResult shrinks the result into equipcfg.photo, and the dialog's OK button moves the
 * file and writes the row. The database is opened in onCreateView and closed in onDestroy.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Equipcfg;
import com.torlaria.gymup_train.Equipcfgs;
import com.torlaria.gymup_train.ThExercise;
import com.torlaria.gymup_train.Workout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

public class F_EquipCfgs extends Fragment {
	private ListView lv_equipcfgs;
	private RadioGroup rg_chooseEx;
	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private Equipcfgs equipcfgs;
	private Equipcfg equipcfg;
	private Workout workout;
	/**
	 * Cursor now bound to the list; fillList closes the old one before replacing it, and onDestroy
	 * closes the last one.
	 */
	private Cursor c_list = null;	
	/**
	 * The second and third stay null when the workout has no such exercise, and their radio
	 * buttons are then hidden, so num cannot select them.
	 */
	private ThExercise th_exercise, th_exercise2, th_exercise3;

	/**
	 * Set again each time the add/edit dialog is built, and read by onActivityResult, so they
	 * always belong to the dialog built most recently.
	 */
	private FrameLayout fl_imgGroup;
	private ImageView iv_loupe, iv_photo;			// нужны, чтобы заменить лабу после получения фото
	/** Set when a photo was taken in the dialog that is open now. */
	private boolean isPhotoTaken;
	
	/**
	 * Exercise index 1 to 3 whose configurations are listed; it also picks the exercise in
	 * workout.setEquipCfg and in a new configuration's th_exercise_id.
	 */
	private int num;  				
	private View v, vi_hint;
	/**
	 * Read from default shared preferences with true as the fallback; when false, an empty list is
	 * shown instead of the hint view.
	 */
	private boolean isShowHintsInEmptyForms;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	v = inflater.inflate(R.layout.frgmnt_equipcfg, null);
    	cntxt = getActivity();
    	GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();    	
    	
		lv_equipcfgs = (ListView) v.findViewById(R.id.fec_lv_items);
		rg_chooseEx = (RadioGroup) v.findViewById(R.id.fec_rg_chooseEx);
		vi_hint  = v.findViewById(R.id.fec_sv_hint);
		
		registerForContextMenu(lv_equipcfgs);
		
		lv_equipcfgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// по щелчку открываем фото для просмотра
				Intent intent1 = new Intent(cntxt, A_EquipCfgsPhoto.class);
				// The id given here is the row id the cursor adapter reports, so the photo screen
				// gets the configuration's database id.
				intent1.putExtra("equip_cfg_id", id);
				startActivity(intent1);
			}
		});

		rg_chooseEx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves num unchanged, but the list is still refilled.
				switch(checkedId)
				{
				case R.id.fec_rb_ex1:
					num = 1;
					break;
				case R.id.fec_rb_ex2:
					num = 2;
					break;
				case R.id.fec_rb_ex3:
					num = 3;
					break;
				}
				fillList();											// перезаполнить список
			}
		});
		
		// A missing "workout_id" argument falls back to -1.
		workout = new Workout(cntxt, sqdb, getArguments().getLong("workout_id", -1));
	    th_exercise = new ThExercise(cntxt, sqdb, workout.th_exercise._id);
    	equipcfgs = new Equipcfgs(cntxt, sqdb);
		// With no second exercise the whole radio group is hidden, so num stays 1.
		if (workout.th_exercise2 != null)											// если 2 упражнение активно
			th_exercise2 = new ThExercise(cntxt, sqdb, workout.th_exercise2._id);
		else
			rg_chooseEx.setVisibility(View.GONE);
		// With only the third missing, just its button is hidden and the choice between 1 and 2
		// stays.
		if (workout.th_exercise3 != null)											// если 3 упражнение активно
			th_exercise3 = new ThExercise(cntxt, sqdb, workout.th_exercise3._id);
		else
			v.findViewById(R.id.fec_rb_ex3).setVisibility(View.GONE);

		// Set before the first fillList, which needs num to pick a cursor.
		num = 1;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);

    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	// не показывать клавиатуру автоматически
		fillList();
    	return v;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list cursor is closed before the helper that owns the database.
		if (c_list!=null) c_list.close();
		sqhelper.close();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_equipcfgs, menu);   
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId())
		{
		case R.id.mEquipcfgs_add:	
			showEquipCfgAddOrEditDialog(true);								// отображаем диалог создания новой конфигурации
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/** Обратный вызов после camera интента (фото). Сразу обрабатываем фото из временного файла;
	 * 	отображаем его на форме (в диалоге).*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception here, including a failed decode that leaves imageBitmap null, ends in the
		// error toast and leaves the dialog unchanged.
		try{
			// фото было сделано, его нужно обработать
			if (resultCode == Activity.RESULT_OK && requestCode == GlblStatic.CAMERA_PIC_ON_CARD_REQUEST)
			{
				FileInputStream fis = new FileInputStream(equipcfg.getTempFullPathOnSD());
				Bitmap imageBitmap = BitmapFactory.decodeStream(fis);
				
				// уменьшаем размеры
				if (imageBitmap.getWidth() >= imageBitmap.getHeight()) {
					// The longer side becomes THUMBNAIL_BIG_SIDE_SIZE and the shorter keeps the
					// aspect ratio; a 4000x3000 photo gives a width of that size and a height of
					// 0.75 of it.
					int new_height = (int)(((float)imageBitmap.getHeight()/(float)imageBitmap.getWidth()) * GlblStatic.THUMBNAIL_BIG_SIDE_SIZE);
					imageBitmap = ThumbnailUtils.extractThumbnail(imageBitmap, GlblStatic.THUMBNAIL_BIG_SIDE_SIZE, new_height);
				} else {
					int new_width = (int)(((float)imageBitmap.getWidth()/(float)imageBitmap.getHeight()) * GlblStatic.THUMBNAIL_BIG_SIDE_SIZE);
					imageBitmap = ThumbnailUtils.extractThumbnail(imageBitmap, new_width, GlblStatic.THUMBNAIL_BIG_SIDE_SIZE);
				}
				// The temp file path goes in with the scaled bitmap, so the rotation is applied to
				// the small image, not the full photo.
				imageBitmap = GlblStatic.getRotatedImg(imageBitmap, equipcfg.getTempFullPathOnSD());			// поворачиваем
				ByteArrayOutputStream baos = new ByteArrayOutputStream();										// преобраз в массив byte
				// The JPEG bytes at quality 100 are only kept in memory; nothing reaches the
				// database until OK is pressed.
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				equipcfg.photo = baos.toByteArray(); 
				// Tells the OK handler that the temp file must be moved to a new file name.
				isPhotoTaken = true;
				
				// на форме		
				iv_photo.setImageBitmap(imageBitmap);
				fl_imgGroup.setVisibility(View.VISIBLE);
				iv_loupe.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e) {
			Toast.makeText(cntxt, R.string.bs_toast_procPhotoErr, Toast.LENGTH_LONG).show();
		}		
	} 

	
	// контекстное меню на списке фоток
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Replaced on every long press, using the row id of the pressed item; the three actions
		// below work on this object.
		equipcfg = new Equipcfg(cntxt, sqdb, ((AdapterView.AdapterContextMenuInfo) menuInfo).id);			
		// сохраним конфигурацию, по которой нажал длительный тап
		menu.add(Menu.NONE, GlblStatic.IDM_NOWIUSEIT, Menu.NONE, R.string.contextmenu_nowIUseIt);
		menu.add(Menu.NONE, GlblStatic.IDM_EDIT, Menu.NONE, R.string.contextmenu_edit);
		menu.add(Menu.NONE, GlblStatic.IDM_DEL, Menu.NONE, R.string.contextmenu_delete);
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GlblStatic.IDM_NOWIUSEIT:
			// Marks the configuration as used for exercise num, then refills the list so the
			// "active" label moves to it.
			workout.setEquipCfg(equipcfg, num);
			fillList(); 
			break;
		case GlblStatic.IDM_EDIT:
			showEquipCfgAddOrEditDialog(false);
			break;
		case GlblStatic.IDM_DEL:
			showDeleteDialog();
			break;
		}
		// Every item is reported as handled, including ids not listed.
		return true;
	}

	
    /** Заполнить список. Из-за привязки к числу возможно менять упражнение */
	private void fillList() {
		// Closing before reassigning keeps only one list cursor open at a time.
		if (c_list!=null) c_list.close();
		
		switch (num) {
		case 1:
			c_list = equipcfgs.getEquipcfgsByThExercise(th_exercise); 
			break;
		case 2:
			c_list = equipcfgs.getEquipcfgsByThExercise(th_exercise2); 
			break;
		case 3:
			c_list = equipcfgs.getEquipcfgsByThExercise(th_exercise3); 
			break;
		}
		EquipCfg_CursorAdapter adapter = new EquipCfg_CursorAdapter(cntxt, R.layout.list_equipcfg, c_list);
		lv_equipcfgs.setAdapter(adapter);
		
		// The hint replaces the list only when there are no rows and the preference is on;
		// otherwise an empty list is shown.
		if (c_list.getCount() == 0 && isShowHintsInEmptyForms) {
			lv_equipcfgs.setVisibility(View.GONE);
			vi_hint.setVisibility(View.VISIBLE);
		} else {
			lv_equipcfgs.setVisibility(View.VISIBLE);
			vi_hint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes empty from/to arrays to its parent, so all row binding is done by hand in getView.
	 */
	private class EquipCfg_CursorAdapter extends SimpleCursorAdapter {
		private Context context;
        private int layout;
        private Cursor c;
        
        public EquipCfg_CursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, new String[]{}, new int[]{});
			this.context = context;
			this.layout = layout;
			this.c = c;
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {			// отображаем i-ую строку списка
			// The Equipcfg constructor reads the cursor's current row, so the cursor must sit at
			// position first.
			c.moveToPosition(position);													// на всякий стоим на нужной записи
			Equipcfg equipcfg_current = new Equipcfg(context, sqdb, c); 				// создаем объект
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(layout, parent, false);

			// фото
			ImageView iv = (ImageView) rowView.findViewById(R.id.lec_iv_photo);
			// Rows without photo bytes hide the image view entirely.
			if (equipcfg_current.photo!=null) {
				Bitmap photo = BitmapFactory.decodeByteArray(equipcfg_current.photo, 0, equipcfg_current.photo.length);
				iv.setImageBitmap(photo);
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
			
			// описание
			TextView tv = (TextView) rowView.findViewById(R.id.lec_tv_description);
			tv.setText(equipcfg_current.comment);
			
			// дата добавления
			TextView tv1 = (TextView) rowView.findViewById(R.id.lec_tv_addDateTime);
			// Shows only the day part of addDateTime, as dd.MM.yyyy.
			tv1.setText(getString(R.string.ecs_tv_addDate) + " " + GlblStatic.getDate(equipcfg_current.addDateTime, "dd.MM.yyyy"));
			
			// активность
			TextView tv2 = (TextView) rowView.findViewById(R.id.lec_tv_usedThisCfg);
			// Only exercises 1 and 2 are checked against the workout; with num 3 the condition is
			// false and the label is hidden.
			if (num == 1 && workout.equip_cfg_id == equipcfg_current._id || 
					num == 2 && workout.equip_cfg_id2 == equipcfg_current._id)
				tv2.setText(R.string.eq_active);
			else
				tv2.setVisibility(View.GONE);
			
			return rowView;
        }
	}	

	
	/** Диалог добавления/редактирования конфигурации снаряда. */
	private void showEquipCfgAddOrEditDialog(boolean isAdded) 
    {
		// When editing, equipcfg is the object set by the last long press.
		if (isAdded)
			equipcfg = new Equipcfg(cntxt, sqdb);
		// Reset for each dialog, so a photo from an earlier dialog does not trigger a rename.
		isPhotoTaken = false;
		// создаем диалог
	    LayoutInflater li = LayoutInflater.from(cntxt);
	    View promptsView = li.inflate(R.layout.dialog_equipcfg, null);
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
	    alertDialogBuilder.setView(promptsView);
		fl_imgGroup = (FrameLayout) promptsView.findViewById(R.id.dec_fl_imgGroup); 
		// Shown only when there is a photo, either an existing one when editing or one set by
		// onActivityResult.
		fl_imgGroup.setVisibility(View.GONE);									// изначально невидимая группа, она понадобится после получения фото
		iv_loupe = (ImageView) promptsView.findViewById(R.id.dec_iv_loupe); 	// нужна, чтобы прятать после получения фото
		iv_photo = (ImageView) promptsView.findViewById(R.id.dec_iv_photo); 	// нужна, чтобы заменить на фото
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(cntxt, A_EquipCfgsPhoto.class);
				// Reads equipcfg._id at click time, so it is the id of the object being added or
				// edited.
				intent1.putExtra("equip_cfg_id", equipcfg._id);		
				startActivity(intent1);
			}
		});
		final EditText et_comment = (EditText) promptsView.findViewById(R.id.dec_et_exerciseName);
		Button btn1 = (Button) promptsView.findViewById(R.id.dec_btn_makePhoto);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    // The camera writes to the config's temp path; CAMERA_PIC_ON_CARD_REQUEST is checked in
			    // onActivityResult.
			    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(equipcfg.getTempFullPathOnSD())));
				startActivityForResult(cameraIntent, GlblStatic.CAMERA_PIC_ON_CARD_REQUEST);
			}
		});
    	btn1.setFocusableInTouchMode(true);			// чтобы фокус не добавлялся на EditText
    	btn1.requestFocus();
	    
	    // An edit fills the comment and the current photo from the stored configuration.
	    if (!isAdded)							// вызов из контекстного меню - заполняем форму
	    {
	    	et_comment.setText(equipcfg.comment);
	    	if (equipcfg.photo!=null) {
				iv_photo.setImageBitmap(BitmapFactory.decodeByteArray(equipcfg.photo, 0, equipcfg.photo.length));
				fl_imgGroup.setVisibility(View.VISIBLE);
	    	}
	    }

	    // This empty handler is replaced in onShow, so a click does not close the dialog before
	    // the input is checked.
	    alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() 
	    	{ public void onClick(DialogInterface dialog,int id) {} }	)
		    .setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog,int id) { dialog.cancel(); } } );
	    final AlertDialog alertDialog = alertDialogBuilder.create();
		
		// при создании диалог перекрываем обработчик нажатия кнопки OK, чтобы можно было предотвратить закрытие при ошибке	
	    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {														
	        @Override
	        public void onShow(DialogInterface dialog) {
	            // The button exists only once the dialog is shown, hence the replacement inside
	            // OnShowListener.
	            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	            b.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {						// если в форме ничего нет - не сохраняем
						// A comment that is blank after trimming and no photo counts as empty: a
						// toast appears and the dialog stays open.
						if ( et_comment.getText().toString().trim().equals("") && equipcfg.photo==null)
							Toast.makeText(cntxt, R.string.eq_nothingToSave, Toast.LENGTH_SHORT).show();
						else {
							// The comment is stored as typed, without trimming.
							equipcfg.comment = et_comment.getText().toString();
							// переименуем фото
							if (equipcfg.photo != null && isPhotoTaken) {
								// Every save with a newly taken photo gets a new name, "<current millis>.jpg",
								// and the temp file is then moved to it.
								equipcfg.photoNameOnSD = Calendar.getInstance().getTimeInMillis() + ".jpg";
								// Only the move is guarded; an exception shows a toast, and the
								// save below still runs.
								try {
									File tmpfile = new File(equipcfg.getTempFullPathOnSD());
									File destfile = new File(equipcfg.getFullPathOnSD());
									tmpfile.renameTo(destfile);
								} catch (Exception e) {
									Toast.makeText(cntxt, R.string._error, Toast.LENGTH_SHORT).show();					
								} 
							}
							
							// A new configuration gets the current time as addDateTime and is
							// linked to the exercise chosen by num.
							if (isAdded) {					// добавление новой конфигурации
								equipcfg.addDateTime = Calendar.getInstance().getTimeInMillis();
								switch (num) {
								case 1:		equipcfg.th_exercise_id = th_exercise._id;
											equipcfgs.addEquipcfg(equipcfg);
											break;
								case 2:		equipcfg.th_exercise_id = th_exercise2._id;
											equipcfgs.addEquipcfg(equipcfg);
											break;
								case 3:		equipcfg.th_exercise_id = th_exercise3._id;
											equipcfgs.addEquipcfg(equipcfg);
											break;
								}
								// A newly added configuration is marked as used for the current
								// exercise at once.
								workout.setEquipCfg(equipcfg, num);	// если добавили, то и отметим её изпользуемой
							} 
							else 								// редактирование старой конфигурации 
								equipcfg.save();
							
							// Refill first so the list shows the saved row, then close the dialog
							// by hand, since the stock close was suppressed.
							fillList();
							alertDialog.dismiss();
						}
	                }
	            });
	        }
	    });
	    
	    alertDialog.setTitle(isAdded ? R.string.thexs_ale_title_v1 : R.string.thexs_ale_title_v2);
	    alertDialog.show();
    }
	
	/** Отображает диалог об удалении конфигурации */
	private void showDeleteDialog() {
		AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
		dia.setTitle(R.string._dia_confirmDeleteTitle);
		// The question names the configuration by its add date and time, formatted dd.MM.yyyy
		// HH:mm.
		dia.setMessage(String.format(getString(R.string.deleteEqCfgQuestion), 
	    		GlblStatic.getDate(equipcfg.addDateTime, "dd.MM.yyyy HH:mm")));
		dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) { 
				// Deletes the configuration set by the last long press, then refills the list and
				// confirms with a toast.
				equipcfgs.deleteEquipcfg(equipcfg);
				fillList(); 
				Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show(); }
		});
		dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() 
			{ public void onClick(DialogInterface dialog,int id) { }	});
		dia.show();
	}
}
