/*
 * Shows one equipment configuration photo full screen, with the option of opening its SD-card copy
 * in another app. onCreate loads the Equipcfg named by the "equip_cfg_id" extra (-1 when absent),
 * shows the photo bytes from the database at once, and, when an SD-card copy exists, loads it on a
 * worker thread and swaps it in on the UI thread. Unlike the body photo screen, there is no delete
 * action, and the context menu is registered only after the SD-card image has loaded. Tapping the
 * image closes the screen.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Equipcfg;

public class A_EquipCfgsPhoto extends Activity implements View.OnClickListener{
	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;
	private Context cntxt;
	
	private Equipcfg equipcfg;
	/**
	 * Written on the worker thread and read in the UI-thread block that is posted after the load
	 * attempt.
	 */
	private Boolean isError;
	
	private ImageView iv_photo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		
		cntxt = this;
        GlblStatic.checkAndUpdateLocale(cntxt);
		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		
        // default settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
        if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    
        iv_photo = (ImageView)findViewById(R.id.ph_iv_photo);
        iv_photo.setOnClickListener(this);
        
        equipcfg = new Equipcfg(cntxt, sqdb, getIntent().getLongExtra("equip_cfg_id", -1));

        // Database bytes are shown immediately; the SD-card image replaces them if it loads.
        if (equipcfg.photo!=null)
			iv_photo.setImageBitmap(BitmapFactory.decodeByteArray(
					equipcfg.photo, 0, equipcfg.photo.length));
			
		if (equipcfg.isPhotoExistOnSD()){
			showLoadPhototFromSDProcessDialog();
		}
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
		// Returning false suppresses the options menu, so the menu key only opens the context
		// menu.
		return false; // отключаем отображение меню активити
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The only entry needs the loaded SD-card bitmap; without it the menu is empty.
		if (equipcfg.photoFromSD!=null)
			menu.add(0, GlblStatic.IDM_OPEN_IN_EXT_APP, 0, getString(R.string.openInExtApp));
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case GlblStatic.IDM_OPEN_IN_EXT_APP:
        	try{
        	    Intent intent = new Intent();
        	    intent.setAction(android.content.Intent.ACTION_VIEW);
        	    intent.setDataAndType(Uri.parse("file://" + equipcfg.getFullPathOnSD()), "image/*");
        	    startActivity(intent);
        	    finish();
        	}
        	catch(Exception x){
        		Toast.makeText(cntxt, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
        	}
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
	
	/** Показать progress dialog с процессом загрузки фото с SD  */
    private void showLoadPhototFromSDProcessDialog(){
    	final ProgressDialog progress = ProgressDialog.show(
    	        cntxt, null, getString(R.string.readSDNotify), true);
    	new Thread(new Runnable() {  
    	  public void run() {
    		  isError = false;
    		  try {
				// Any exception from the SD-card load turns into the error toast.
				equipcfg.loadPhotoFromSD();
			} catch (Exception e) {
				isError = true;
			}
    	    runOnUiThread(new Runnable() {
  	    	  @Override
  	    	  public void run() {
  	    		  if (isError)
  	    			Toast.makeText(cntxt, getString(R.string.bp_toast_cantOpenImage), Toast.LENGTH_LONG).show();
  	    		  else{
	  	    		  iv_photo.setImageBitmap(equipcfg.photoFromSD);	    		  	
	  	    			// The context menu is registered only here, so long-press and the menu key
	  	    			// offer "open in another app" only after the SD-card image has loaded.
	  	    			registerForContextMenu(iv_photo);
  	    		  }
  	    		  try {
  	    			  progress.dismiss();
  	    		  } catch (IllegalArgumentException e) {
  	    			  // the dialog window is already gone together with its activity
  	    		  }
  	    	  }
  	       });
    	  }
    	}).start();
    }

}
