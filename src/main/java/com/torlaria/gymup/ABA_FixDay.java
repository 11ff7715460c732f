/*
 * onCreate builds the whole screen in one pass. It opens the database through SQLOH_GymDB and
 * loads the Fixday, then turns it into an ArrayAdapter of plain strings shown in the common list
 * layout. The helper is kept in a field so that onDestroy can close it. The up arrow goes the same
 * way as back.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlaria.gymup_body.Bparam;
import com.torlaria.gymup_body.Fixday;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * One body fixation record (opened from ABA_FixDays with the extra "fixday_id"): its date as the
 * title, its body parameters with their sizes and the number of its photos.
 */
public class ABA_FixDay extends ActionBarActivity {

	private SQLOH_GymDB sqhelper;
	private SQLiteDatabase sqdb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);
		Context cntxt = this;
		GlblStatic.checkAndUpdateLocale(cntxt);

		sqhelper = new SQLOH_GymDB(cntxt);
		sqdb = sqhelper.getWritableDatabase();
		// When the extra is missing, the id is -1.
		Fixday fixday = new Fixday(cntxt, sqdb, getIntent().getLongExtra("fixday_id", -1));

		getSupportActionBar().setTitle(GlblStatic.getDate(fixday.fixDateTime, "dd.MM.yyyy"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		List<String> lines = new ArrayList<String>();
		if (!fixday.isEmptyComment()) lines.add(fixday.comment);
		Cursor c = fixday.getBParams();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Bparam bparam = new Bparam(cntxt, sqdb, c);
			// A parameter without a type is shown with "?" as its name. Its comment, if there is
			// one, follows in brackets, as in "name: size (comment)".
			lines.add((bparam.th_bparam == null ? "?" : bparam.th_bparam.name) + ": " + GlblStatic.getLookWellNumber(bparam.size)
					+ (bparam.isEmptyComment() ? "" : " (" + bparam.comment + ")"));
		}
		c.close();
		lines.add(fixday.getBPhotosAmount() + " " + getString(R.string.fdca_tv_bphoto));
		((ListView) findViewById(R.id._lv_items)).setAdapter(
				new ArrayAdapter<String>(cntxt, android.R.layout.simple_list_item_1, lines));
		// The caller always gets RESULT_OK, whatever the user does on this screen.
		setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sqhelper.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
