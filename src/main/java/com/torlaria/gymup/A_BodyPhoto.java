/*
 * Shows one body photo full screen and lets the user open its SD-card copy in another app or
 * delete it. onCreate loads the Bphoto named by the "bphoto_id" extra (-1 when absent) and its
 * Fixday, shows the photo bytes from the database at once, and, when a copy exists on the SD card,
 * loads it on a worker thread and swaps it in on the UI thread. The menu key opens the image's
 * context menu instead of an options menu, and tapping the image closes the screen. Deleting goes
 * through a confirmation dialog, then Fixday.deleteBphoto, RESULT_OK and finish.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlaria.gymup_body.Bphoto;
import com.torlaria.gymup_body.Fixday;
import com.torlaria.gymup_sys.GlblStatic;

public class A_BodyPhoto extends Activity implements View.OnClickListener{
	private Context cntxt;
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private Bphoto bphoto;
	private ImageView iv_photo;
	private Fixday fixday;
	
	/**
	 * Set by the worker thread and read in the runOnUiThread block, which is posted only after the
	 * load attempt has finished.
	 */
	private Boolean isError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		cntxt = this;
        GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		
		iv_photo = (ImageView)findViewById(R.id.ph_iv_photo);
		iv_photo.setOnClickListener(this);
		registerForContextMenu(iv_photo);

		bphoto = new Bphoto(cntxt, sqdb, getIntent().getLongExtra("bphoto_id", -1));
	    // The Fixday is kept because deleting the photo goes through it.
	    fixday = new Fixday(cntxt, sqdb, bphoto.fixday_id);
		
		// When the record holds image bytes they are decoded and shown at once, before any SD-card
		// load.
		if (bphoto.photo!=null){
			iv_photo.setImageBitmap(BitmapFactory.decodeByteArray(
					bphoto.photo, 0, bphoto.photo.length));	
		}
		if (bphoto.isPhotoExistOnSD())
			showLoadPhototFromSDProcessDialog();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);  // default settings
        if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
	}

	/** Показать progress dialog с процессом загрузки фото с SD  */
    private void showLoadPhototFromSDProcessDialog(){
    	final ProgressDialog progress = ProgressDialog.show(
    	        cntxt, null, getString(R.string.readSDNotify), true);
    	new Thread(new Runnable() {  
    	  public void run() {
    		  isError = false;
    		  try {
				// Runs off the UI thread; any exception from the load shows the error toast
				// instead of the image.
				bphoto.loadPhotoFromSD();
			} catch (Exception e) {
				isError = true;
			}
    	    // The view and the toast can only be touched on the UI thread, so the result is handed
    	    // back here.
    	    runOnUiThread(new Runnable() {
  	    	  @Override
  	    	  public void run() {
  	    		  if (isError)
  	    			Toast.makeText(cntxt, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
  	    		  else  	    			
  	    			  iv_photo.setImageBitmap(bphoto.photoFromSD);	    		  	
  	    		  try {
  	    			  progress.dismiss();
  	    		  } catch (IllegalArgumentException e) {
  	    			  // The dialog's window went away with the activity that created it.
  	    		  }
  	    	  }
  	       });
    	  }
    	}).start();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sqhelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// просто открываем контекст-меню
		iv_photo.showContextMenu();				
		// Returning false suppresses the options menu, so the menu key only shows the context
		// menu.
		return false; // отключаем отображение меню активити
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The external viewer option appears only after the SD image has loaded. Ids
		// IDM_OPEN_IN_EXT_APP and IDM_DEL must match onContextItemSelected.
		if (bphoto.photoFromSD!=null)
			menu.add(0, GlblStatic.IDM_OPEN_IN_EXT_APP, 0, getString(R.string.openInExtApp));
		// The delete entry is added every time; its id must match the IDM_DEL case in
		// onContextItemSelected.
		menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case GlblStatic.IDM_OPEN_IN_EXT_APP:
        	try{
        	    Intent intent = new Intent();
        	    intent.setAction(android.content.Intent.ACTION_VIEW);
        	    intent.setDataAndType(Uri.parse("file://" + bphoto.getFullPathOnSD()), "image/*");
        	    startActivity(intent);
        	    finish();
        	}
        	catch(Exception x){
        		Toast.makeText(cntxt, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
        	}
        	break;        	
        case GlblStatic.IDM_DEL:
        	showDeleteDialog();        	
        	break;
          default:
            break;
        }
        return true;
    }
    
	@Override
	public void onClick(View v) {
        switch(v.getId()){
        case R.id.ph_iv_photo:
            finish();
        	break;
        }
    }
	
    /** Показывает диалоговое окно для подтверждения удаления */
    private void showDeleteDialog() {
        AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
        dia.setTitle(R.string._dia_confirmDeleteTitle);
        dia.setMessage(R.string._dia_confirmDeleteMsg);
        dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
            @Override
        public void onClick(DialogInterface dialog, int id) {
        		// The photo is removed first; RESULT_OK with an empty intent then tells the
        		// starting activity that something was deleted.
        		fixday.deleteBphoto(bphoto);
        	    Intent intent = new Intent();
        	    setResult(RESULT_OK, intent);
        	    finish();
        	    Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
        	}                
        });
        // The "no" handler does nothing, so the dialog just closes and the photo stays.
        dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
            @Override
        public void onClick(DialogInterface dialog, int id) {
        	}                
        });
        dia.show();
    }

}
