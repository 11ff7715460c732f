/*
 * Shows the exercise catalogue in one of three layouts: an expandable list grouped by muscle, a
 * flat cursor-backed list, or the results of a name search. A tap either opens the exercise or
 * returns its id to the calling activity. The filter is restored from saved settings on creation
 * and edited in ABA_ThExsFilter under request code 100. onActivityResult copies the result back
 * before fillList rebuilds the visible list. Context-menu actions all act on the field
 * th_exercise, set by the last tap or long-press. Add, edit and delete end by calling fillList,
 * and every adapter and ThExercise reads through the one sqdb opened in onCreateView.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Programs;
import com.torlaria.gymup_train.ThExercise;
import com.torlaria.gymup_train.ThExercises;
import com.torlaria.gymup_train.Trainings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment with a list of exercises.
 */
public class F_ThExercises extends Fragment {

    /**
     * Activity context captured in onCreateView; dialogs, adapters and every ThExercise
     * constructor use it.
     */
    private Context cntxt;
    private boolean is_just_look; // if false, the tapped exercise is returned to the calling activity
    private boolean isNeedExpandUserSection = false; // if true, group with user exercises will be expanded

    /**
     * Group rows for mode 1, rebuilt on each fillList in that mode; each map carries "muscle_id",
     * where "-1" marks the group of user-added exercises.
     */
    private ArrayList<Map<String, String>> groupData;
    /**
     * Children for mode 1, indexed [group][child] in step with groupData; each map's
     * "th_exercise_id" string is parsed back to a long by the child click, the context menu and
     * getChildView.
     */
    private ArrayList<ArrayList<Map<String, String>>> childData;
    /**
     * Flat list shared by modes 2 and 3; fillList shows exactly one of the two list views.
     */
    private ListView lv_th_exercises;
    private ExpandableListView elv_th_exercises;
    private SQLOH_GymDB sqhelper;
    private SQLiteDatabase sqdb;
    /**
     * Cursor behind the mode-2 adapter, kept so it can be closed before the next fill and in
     * onDestroy.
     */
    private Cursor c_list = null;
    /**
     * Reset only by a new fragment instance, so the filter toast appears at most once per instance
     * even if the view is recreated.
     */
    private boolean isFirstOpen = true;
    /**
     * The mode also decides how a flat-list row maps to an exercise: in mode 3 the id comes from
     * searchSubstrId, in mode 2 from the adapter's row id.
     */
    private int listMode = 1; // 1 - grouped by muscles, 2 - simple list, 3 - search by name
    /**
     * Last text searched; it prefills the search dialog the next time it opens.
     */
    private String searchSubstr = null;
    /**
     * Exercise ids as strings, one per row of the search result list and in row order; written by
     * the search worker thread.
     */
    private String[] searchSubstrId;

    /**
     * Null until onCreateOptionsMenu runs; actualizeActionBarItems does nothing while it is null.
     */
    private MenuItem menubtn_filter;

    private ThExercises th_exercises = null;
    private ThExercise th_exercise = null; // current th_exercise for procItemClick and context menu
    /**
     * Non-null from "replace from" until the replacement finishes or the exercise is deleted;
     * onCreateContextMenu offers "replace to" instead of "replace from" while it is set.
     */
    private ThExercise th_exercise_replaceFrom = null;
    /**
     * Target of the pending replacement, loaded only through the "replace to" item.
     */
    private ThExercise th_exercise_replaceTo = null;


    /**
     * Inflates the layout, opens the database, wires both lists and restores the filter before the
     * first fillList. sqdb and th_exercises must exist before fillList runs, because every adapter
     * loads its rows through them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_th_exercises, null);
        cntxt = getActivity();
        GlblStatic.checkAndUpdateLocale(cntxt);
        sqhelper = new SQLOH_GymDB(cntxt);
        sqdb = sqhelper.getWritableDatabase();

        lv_th_exercises = (ListView) v.findViewById(R.id.thexs_lv_exercises);
        elv_th_exercises = (ExpandableListView) v.findViewById(R.id.thexs_elv_exercises2);
        // Long-presses on group or child rows reach onCreateContextMenu with an
        // ExpandableListContextMenuInfo.
        registerForContextMenu(elv_th_exercises);
        elv_th_exercises.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The database id is read from the child's map rather than from the listener's id
                // argument, because the adapter is built from maps.
                th_exercise = new ThExercise(cntxt, sqdb,
                        Long.parseLong(childData.get(groupPosition).get(childPosition).get("th_exercise_id")));
                procItemClick(v);
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
        registerForContextMenu(lv_th_exercises);
        lv_th_exercises.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 3 the array adapter's rows carry no database id, so the id is read from
                // searchSubstrId at the same position; in mode 2 the cursor adapter supplies the
                // row's _id.
                th_exercise = new ThExercise(cntxt, sqdb,
                        (listMode == 3) ? Long.parseLong(searchSubstrId[position]) : id);
                procItemClick(view);
            }
        });

        // The fragment expects an arguments bundle; without the key this defaults to false, so a
        // tap returns the exercise to the caller.
        is_just_look = getArguments().getBoolean("is_just_look", false); // just look or select th_exercise for the caller?

        th_exercises = new ThExercises(cntxt, sqdb);
        // The saved filter is loaded before the first fill, so the opening list already reflects
        // it.
        th_exercises.filter.loadFromSavedFilter();

        // notify user, if needed, that we opened list with filter
        if (isFirstOpen) {
            isFirstOpen = false;
            // The toast appears only when the restored filter holds some criterion and the
            // "isShowAutoFilterNotify" preference, default true, allows it.
            if (!th_exercises.filter.isEmpty()) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
                if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowAutoFilterNotify", true))
                    Toast.makeText(cntxt, getString(R.string.fthexs_toast_userFilterAppliedError), Toast.LENGTH_SHORT).show();
            }
        }

        fillList();

        // Keeps the soft keyboard hidden when the list opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return v;
    }

    /**
     * Closes the mode-2 cursor and then the database helper; no adapter may load rows after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (c_list != null) c_list.close();
        sqhelper.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_thexercises, menu);
        menubtn_filter = menu.findItem(R.id.mThexercises_filter);
        // menubtn_filter is null until here (e.g. when a filter result arrives after recreation),
        // so the icon is set again now.
        actualizeActionBarItems();
    }

    /**
     * Returns true for every item, including ids not handled in the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mThexercises_search:
                showSearchDialog();
                break;
            case R.id.mThexercises_filter:
                Intent intent = new Intent(cntxt, ABA_ThExsFilter.class);
                // Every current filter field is sent, so the filter screen opens with the criteria
                // already in force.
                intent.putExtra("mainMuscleWorked", th_exercises.filter.mainMuscleWorked);
                intent.putExtra("mechanicsType", th_exercises.filter.mechanicsType);
                intent.putExtra("type", th_exercises.filter.type);
                intent.putExtra("equipment", th_exercises.filter.equipment);
                intent.putExtra("force", th_exercises.filter.force);
                intent.putExtra("level", th_exercises.filter.level);
                intent.putExtra("isKnown", th_exercises.filter.isKnown);
                intent.putExtra("isPopular", th_exercises.filter.isPopular);
                // True only in mode 1; from search mode it is sent as false, so applying a filter
                // afterwards lands in mode 2 unless the user turns grouping on.
                intent.putExtra("isGroupByMuscle", (listMode == 1));
                startActivityForResult(intent, 100);
                break;
            case R.id.mThexercises_add:
                showThExerciseAddOrEditDialog(true);
                break;
        }
        return true;
    }

    /**
     * Resolves the long-pressed exercise from whichever list was used, loads it into th_exercise
     * and builds the menu. For example, with replaceFrom set and a standard exercise pressed, the
     * items are history, "replace to" and the description.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        long th_exercise_id = -1;

        if (v.getId() == R.id.thexs_lv_exercises) {
            // Search-result positions index searchSubstrId, as in the item click listener.
            if (listMode == 3) {
                int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                th_exercise_id = Long.parseLong(searchSubstrId[pos]);
            } else {
                th_exercise_id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
            }
        }
        else { // v.getId()==R.id.thexs_elv_exercises2
            int groupPos = ExpandableListView.getPackedPositionGroup(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition);
            // A child position of -1 means a group header was long-pressed, so no menu is built.
            if (childPos == -1) { // no exercise were selected
                return;
            }
            th_exercise_id = Long.parseLong(childData.get(groupPos).get(childPos).get("th_exercise_id"));
        }

        th_exercise = new ThExercise(cntxt, sqdb, th_exercise_id);
        // In the free version a level-3 exercise gets only a toast and an empty menu, so no action
        // can be chosen for it.
        if (!GlblStatic.APP_IS_PRO_VERSION && th_exercise.level == 3) {
            Toast.makeText(cntxt, R.string.thexs_toast_onlyInProMsg, Toast.LENGTH_LONG).show();
            return;
        }

        menu.add(Menu.NONE, GlblStatic.IDM_HISTORY, 0, R.string._execHistory); // show execution history

        if (th_exercise_replaceFrom == null) {
            menu.add(Menu.NONE, GlblStatic.IDM_REPLACE_FROM, 0, R.string.contextmenu_replaceFrom);
        }
        else {
            menu.add(Menu.NONE, GlblStatic.IDM_REPLACE_TO, 0, R.string.contextmenu_replaceTo);
        }
        // Only user-added exercises can be edited or deleted; standard ones offer their
        // description instead.
        if (th_exercise.isAddedByUser) {
            menu.add(Menu.NONE, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
            menu.add(Menu.NONE, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
        }
        else {
            menu.add(Menu.NONE, GlblStatic.IDM_INFO, 0, R.string._aboutExercise);
        }
    }

    /**
     * Every action works on th_exercise as set by the preceding onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Programs programs;
        Trainings trainings;
        Intent intent;

        switch (item.getItemId()) {
            case GlblStatic.IDM_EDIT: // edit
                showThExerciseAddOrEditDialog(false);
                break;
            case GlblStatic.IDM_DEL: // delete
                programs = new Programs(cntxt, sqdb);
                trainings = new Trainings(cntxt, sqdb);
                // Deletion is refused while any program or training refers to the exercise; only
                // then does the confirmation dialog appear.
                if (programs.isThExerciseInUse(th_exercise) || trainings.isThExerciseInUse(th_exercise))
                    Toast.makeText(cntxt, R.string.thexs_toast_usingExDeleteErr, Toast.LENGTH_SHORT).show();
                else
                    showDeleteDialog();
                break;
            case GlblStatic.IDM_INFO: // about exercise
                intent = new Intent(cntxt, ABA_ThExDescription.class);
                intent.putExtra("th_exercise_id", th_exercise._id);
                startActivity(intent);
                break;
            case GlblStatic.IDM_REPLACE_FROM: // replace from
                // A separate object is loaded by id, so edits made later through th_exercise do
                // not change the chosen source.
                th_exercise_replaceFrom = new ThExercise(cntxt, sqdb, th_exercise._id);
                Toast.makeText(cntxt, R.string.thexs_toast_replaceAdvice, Toast.LENGTH_LONG).show();
                break;
            case GlblStatic.IDM_REPLACE_TO: // replace to
                // th_exercise here is the exercise long-pressed after the source was chosen, and
                // it becomes the target.
                th_exercise_replaceTo = new ThExercise(cntxt, sqdb, th_exercise._id);
                showReplaceDialog();
                break;
            case GlblStatic.IDM_HISTORY: // execution history
                intent = new Intent(cntxt, ABA_ExecHistory.class);
                intent.putExtra("th_exercise_id", th_exercise._id);
                intent.putExtra("measure", 1);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Handles only request 100 with RESULT_OK. Each int criterion defaults to -1 and each flag to
     * false when missing. The mode becomes 1 or 2, so a running search is left.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                th_exercises.filter.mainMuscleWorked = data.getExtras().getInt("mainMuscleWorked", -1);
                th_exercises.filter.mechanicsType = data.getExtras().getInt("mechanicsType", -1);
                th_exercises.filter.type = data.getExtras().getInt("type", -1);
                th_exercises.filter.equipment = data.getExtras().getInt("equipment", -1);
                th_exercises.filter.force = data.getExtras().getInt("force", -1);
                th_exercises.filter.level = data.getExtras().getInt("level", -1);
                th_exercises.filter.isKnown = data.getExtras().getBoolean("isKnown");
                th_exercises.filter.isPopular = data.getExtras().getBoolean("isPopular");
                // A missing flag defaults to true, giving the grouped view.
                listMode = data.getExtras().getBoolean("isGroupByMuscle", true) ? 1 : 2;
                fillList();
                actualizeActionBarItems();
            }
        }
    }

    /* Fills list with correct method depending on mode */
    private void fillList(){
        // The earlier mode-2 cursor is closed even when switching to another mode, because mode 2
        // opens a fresh cursor on every fill.
        if (c_list != null) c_list.close();

        switch (listMode) {
            case 1: // grouped by muscles
                lv_th_exercises.setVisibility(View.GONE);
                elv_th_exercises.setVisibility(View.VISIBLE);
                groupData = new ArrayList<Map<String, String>>();
                childData = new ArrayList<ArrayList<Map<String, String>>>();
                // Both lists are filled in place by th_exercises; the return value tells whether
                // any user-added exercise was found.
                Boolean isFoundUserExercise = th_exercises.getThExercisesByGroups_withFilter(groupData, childData);

                // Set up our adapter
                SimpleExpandableListAdapter adapter = new Th_Exercise_ExpandableListAdapter(cntxt, groupData, childData);
                // A new adapter is set each time, so open groups collapse unless expanded again
                // just below.
                elv_th_exercises.setAdapter(adapter);
                // isNeedExpandUserSection is set after an add, edit or delete and is not cleared
                // here, so later mode-1 fills also open group 0 while user exercises exist.
                if (isNeedExpandUserSection && isFoundUserExercise)
                    elv_th_exercises.expandGroup(0);
                break;
            case 2: // simple list
                elv_th_exercises.setVisibility(View.GONE);
                lv_th_exercises.setVisibility(View.VISIBLE);
                // The cursor is kept in c_list so the next fill or onDestroy can close it.
                c_list = th_exercises.getThExercises_withFilter();
                SimpleCursorAdapter adapter2 = new Th_Exercise_CursorAdapter(cntxt, R.layout.list_th_exercise, c_list);
                lv_th_exercises.setAdapter(adapter2);
                break;
            case 3: // search by name
                elv_th_exercises.setVisibility(View.GONE);
                lv_th_exercises.setVisibility(View.VISIBLE);
                // In mode 3 the list is filled asynchronously behind a progress dialog.
                showSearchThExProcessDialog();
                break;
        }
    }

    /* Processes a single tap on exercise in list */
    private void procItemClick(View v) {
        // Locked level-3 exercises in the free version stop here with a toast, before any
        // navigation or result.
        if (!GlblStatic.APP_IS_PRO_VERSION && th_exercise.level == 3) {
            Toast.makeText(cntxt, R.string.thexs_toast_onlyInProMsg, Toast.LENGTH_LONG).show();
            return;
        }

        // In look-only mode a user exercise opens its context menu (edit, delete, replace,
        // history), since it has no description screen; a standard one opens its description.
        if (is_just_look) {
            if (th_exercise.isAddedByUser)
                v.showContextMenu();
            else { // about th_exercise: standard th_exercise
                Intent intent = new Intent(cntxt, ABA_ThExDescription.class);
                intent.putExtra("th_exercise_id", th_exercise._id);
                startActivity(intent);
            }
        } else {
            // In pick mode the id goes back as the activity result and the host activity finishes.
            Intent intent = new Intent();
            intent.putExtra("th_exercise_id", th_exercise._id);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /* Defines icon of the filter action bar item. */
    private void actualizeActionBarItems() {
        // The "on" icon marks a filter holding at least one criterion; before the menu exists the
        // call is skipped and onCreateOptionsMenu sets the icon later.
        if (menubtn_filter != null)
            menubtn_filter.setIcon(getResources().getDrawable(
                th_exercises.filter.isEmpty() ? R.drawable.ic_ab_filter : R.drawable.ic_ab_filter_on));
    }

    /* Shows dialog with addition or editing exercise */
    private void showThExerciseAddOrEditDialog(final boolean isAdded) {
        // get dialog_th_exercise.xml view
        View promptsView = LayoutInflater.from(cntxt).inflate(R.layout.dialog_th_exercise, null);
        // isAdded selects between creating a new user exercise and renaming th_exercise as chosen
        // from the context menu.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        alertDialogBuilder.setView(promptsView);
        final EditText et_thexName = (EditText) promptsView.findViewById(R.id.dte_et_exerciseName);

        if (isAdded) {
            // Adding replaces th_exercise with a new, empty object, so the context-menu selection
            // no longer lives in that field.
            th_exercise = new ThExercise(cntxt, sqdb);
        }
        else {
            // Editing starts from the current name.
            et_thexName.setText(th_exercise.name);
        }

        // This empty listener only makes the button appear; the handler that validates input is
        // attached in onShow.
        alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            })
            .setNegativeButton(getString(R.string._alebtn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
            });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // positive button is overridden so that the dialog stays open on invalid input
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // A blank or all-space name keeps the dialog open with an error; otherwise the
                // name is stored exactly as typed, including spaces at its ends.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // check errors
                        if (et_thexName.getText().toString().trim().equals("")) {
                            et_thexName.requestFocus();
                            et_thexName.setError(getString(R.string._errmsg_fillField));
                            return;
                        }

                        th_exercise.name = et_thexName.getText().toString();
                        // A new exercise is marked user-added before th_exercises.add inserts it;
                        // an existing one is written back with save.
                        if (isAdded) {
                            th_exercise.isAddedByUser = true;
                            th_exercises.add(th_exercise);
                        }
                        else {
                            th_exercise.save();
                        }
                        // Asks fillList to open group 0 so the changed user exercise is visible.
                        isNeedExpandUserSection = true;

                        fillList();
                        alertDialog.dismiss();
                    }
                });
            }
        });
        // Shows the keyboard at once, because the dialog exists only to type a name.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setTitle(isAdded ? R.string.thexs_ale_title_v1 : R.string.thexs_ale_title_v2);
        alertDialog.show();
    }

    /**
     * Confirms and deletes th_exercise. On yes, the list is refilled and a pending replace source
     * equal to the deleted exercise is cleared, so "replace to" cannot later refer to it.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
        dia.setTitle(R.string._dia_confirmDeleteTitle);
        dia.setMessage(String.format(getString(R.string.deleteQuestion), th_exercise.name));
        dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                th_exercises.delete(th_exercise);
                isNeedExpandUserSection = true;
                fillList();
                // Exercises are compared by _id, since replaceFrom is a separate object from
                // th_exercise.
                if (th_exercise_replaceFrom != null && th_exercise_replaceFrom._id == th_exercise._id) th_exercise_replaceFrom = null;
                Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
            }
        });
        dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dia.show();
    }

    /**
     * Confirms moving from replaceFrom to replaceTo through th_exercises.ReplaceThExercise. A
     * user-added source leads to a second question about deleting it; a standard source ends the
     * flow by clearing replaceFrom.
     */
    private void showReplaceDialog() {
        AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
        dia1.setTitle(R.string.fthexs_dia_replaceTitle);
        // Both ends are set at this point: replaceTo is only chosen through item IDM_REPLACE_TO, which is
        // only offered once replaceFrom is set.
        dia1.setMessage(String.format(getString(R.string.thexs_dia_confirm), th_exercise_replaceFrom.name, th_exercise_replaceTo.name));
        dia1.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                th_exercises.ReplaceThExercise(th_exercise_replaceFrom, th_exercise_replaceTo);

                // replaceFrom stays set here because showDeleteAfterReplaceDialog needs its name
                // and id.
                if (th_exercise_replaceFrom.isAddedByUser) // ask to delete the replaced user exercise
                    showDeleteAfterReplaceDialog();
                else {
                    Toast.makeText(cntxt, getString(R.string.thexs_toast_replaceThExNotif), Toast.LENGTH_SHORT).show();
                    th_exercise_replaceFrom = null;
                }
            }
        });
        dia1.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dia1.show();
    }

    /**
     * Offers to delete the replaced user exercise. The dialog cannot be cancelled, so one of its
     * two buttons runs and both clear replaceFrom, ending the flow.
     */
    private void showDeleteAfterReplaceDialog() {
        AlertDialog.Builder dia2 = new AlertDialog.Builder(cntxt);
        dia2.setTitle(R.string.thexs_ale_finUpdateConfirmTitle);
        dia2.setMessage(String.format(getString(R.string.thexs_ale_delEmptyThEx), th_exercise_replaceFrom.name));
        dia2.setCancelable(false);
        dia2.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The list is refilled only on this path, after the removal.
                th_exercises.delete(th_exercise_replaceFrom);
                fillList();
                Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
                th_exercise_replaceFrom = null;
            }
        });
        dia2.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                th_exercise_replaceFrom = null;
            }
        });
        dia2.show();
    }

    /**
     * Asks for a name fragment. A valid entry clears the filter, refreshes its icon, switches to
     * mode 3 and fills the list, so search results ignore the earlier filter.
     */
    private void showSearchDialog() {
        // get dialog_search_thex.xml view
        View promptsView = LayoutInflater.from(cntxt).inflate(R.layout.dialog_search_thex, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        alertDialogBuilder.setView(promptsView);
        final EditText et_thexName = (EditText) promptsView.findViewById(R.id.dsthex_et_exerciseName);

        // Prefills the last search so it can be refined.
        if (searchSubstr != null) et_thexName.setText(searchSubstr);

        // Empty here for the same reason as in the add dialog: validation is attached in onShow.
        alertDialogBuilder.setPositiveButton(getString(R.string._alebtn_ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            })
            .setNegativeButton(getString(R.string._alebtn_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (et_thexName.getText().toString().trim().equals("")) {
                            et_thexName.requestFocus();
                            et_thexName.setError(getString(R.string._errmsg_fillField));
                        } else {
                            // The filter is reset before the search and the icon updated to match.
                            th_exercises.filter.reset();
                            actualizeActionBarItems();

                            searchSubstr = et_thexName.getText().toString();
                            alertDialog.dismiss();
                            // The mode is set after searchSubstr, which the worker started by
                            // fillList reads.
                            listMode = 3;
                            fillList();
                        }
                    }
                });
            }
        });
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setTitle(R.string.thex_searchByName);
        alertDialog.show();
    }

    /**
     * Runs getThExercises_bySubstring on a worker thread and sets the result adapter back on the
     * UI thread while an indeterminate progress dialog is shown.
     */
    private void showSearchThExProcessDialog() {
        final ProgressDialog progress = ProgressDialog.show(
                cntxt, null, getString(R.string.thex_searchInProcessNotify), true);
        // The activity is captured on the UI thread before the worker starts, because getActivity
        // can return null once the fragment is detached.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Produces the id strings that later clicks and context menus index by row
                // position.
                searchSubstrId = th_exercises.getThExercises_bySubstring(searchSubstr);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Th_Exercise_ArrayAdapter adapter3 = new Th_Exercise_ArrayAdapter(cntxt, searchSubstrId);
                        lv_th_exercises.setAdapter(adapter3);
                        // Dismissing can throw IllegalArgumentException when the dialog's window
                        // has already gone with its activity; that case is ignored.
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

    // ---------------------------------------------------------------------
    // ArrayAdapter realization
    // ---------------------------------------------------------------------
    private class Th_Exercise_ArrayAdapter extends ArrayAdapter<String> {
        /**
         * Row adapter for search results: values holds exercise ids as strings, and each row loads
         * its ThExercise from sqdb by id when drawn.
         */
        private final Context context;
        private final String[] values;

        public Th_Exercise_ArrayAdapter(Context context, String[] values) {
            super(context, R.layout.list_th_exercise, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_th_exercise, parent, false);

            // get data
            ThExercise th_exercise_current = new ThExercise(context, sqdb, Long.parseLong(values[position]));

            TextView tv =(TextView) rowView.findViewById(R.id.lte_tv_name); // name
            tv.setText(th_exercise_current.name);
            // User-added exercises are drawn with yellow names.
            if (th_exercise_current.isAddedByUser) tv.setTextColor(Color.parseColor("yellow")); // for own exercises

            ImageView iv;
            iv = (ImageView) rowView.findViewById(R.id.lte_iv_exerciseImage); // first frame
            // Frame 1 is hidden when its image cannot be loaded.
            try {
                iv.setImageDrawable(th_exercise_current.getImg(1));
            } catch (IOException e) {
                iv.setVisibility(View.GONE);
            }

            iv = (ImageView) rowView.findViewById(R.id.lte_iv_exerciseImage2); // second frame
            try {
                // Frame 2 is made visible again explicitly, so its visibility always matches
                // whether its image loaded.
                iv.setImageDrawable(th_exercise_current.getImg(2));
                iv.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                iv.setVisibility(View.GONE);
            }

            // in the free version exercises of level 3 are shown with a lock
            iv =(ImageView) rowView.findViewById(R.id.lte_iv_lock); //lock icon
            // The lock shows only for level-3 exercises in the free version, matching the check
            // that blocks taps and context menus.
            iv.setVisibility((!GlblStatic.APP_IS_PRO_VERSION && th_exercise_current.level==3) ? View.VISIBLE : View.GONE);

            return rowView;
        }
    }

    // ---------------------------------------------------------------------
    // Adapter realization
    // ---------------------------------------------------------------------
    private class Th_Exercise_CursorAdapter extends SimpleCursorAdapter {
        /**
         * Row adapter for mode 2, reading exercises from the filtered cursor.
         */
        private Context context;
        private int layout;
        private Cursor c;

        public Th_Exercise_CursorAdapter(Context context, int layout, Cursor c) {
            // Empty from and to arrays leave the base class nothing to bind; getView draws every
            // field itself.
            super(context, layout, c, new String[]{}, new int[]{});
            this.context=context;
            this.layout=layout;
            this.c = c;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cursor is moved to the row first, because ThExercise reads its fields from the
            // cursor's current row.
            c.moveToPosition(position);

            // get data
            ThExercise th_exercise_current = new ThExercise(context, sqdb, c);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(layout, parent, false);

            TextView tv;
            ImageView iv;
            tv = (TextView) rowView.findViewById(R.id.lte_tv_name); // name
            tv.setText(th_exercise_current.name);
            if (th_exercise_current.isAddedByUser) tv.setTextColor(Color.parseColor("yellow")); // for own exercises

            iv = (ImageView) rowView.findViewById(R.id.lte_iv_exerciseImage); // first frame
            try {
                iv.setImageDrawable(th_exercise_current.getImg(1));
            } catch (IOException e) {
                iv.setVisibility(View.GONE);
            }

            iv = (ImageView) rowView.findViewById(R.id.lte_iv_exerciseImage2); // second frame
            try {
                iv.setImageDrawable(th_exercise_current.getImg(2));
                iv.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                iv.setVisibility(View.GONE);
            }

            // in the free version exercises of level 3 are shown with a lock
            iv =(ImageView) rowView.findViewById(R.id.lte_iv_lock); // lock icon
            iv.setVisibility((!GlblStatic.APP_IS_PRO_VERSION && th_exercise_current.level==3) ? View.VISIBLE : View.GONE);

            return rowView;
        }
    }

    // ---------------------------------------------------------------------
    // Adapter realization
    // ---------------------------------------------------------------------
    private class Th_Exercise_ExpandableListAdapter extends SimpleExpandableListAdapter {
        /**
         * Muscle groups and their exercises for mode 1, drawn from the fragment's groupData and
         * childData.
         */
        private Context context;

        public Th_Exercise_ExpandableListAdapter(Context context,
                                        List<? extends Map<String, ?>> groupData,
                                        List<? extends List<? extends Map<String, ?>>> childData) {
            // The base class inflates the group and child layouts; the empty key arrays leave all
            // text and images to the overrides.
            super(context, groupData, R.layout.elv_th_exercise_muscle,
                    new String[]{}, new int[]{},
                    childData, R.layout.elv_th_exercise_exercise,
                    new String[]{}, new int[]{});
            this.context = context;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The base view is reused and then filled in with the muscle name, count and image.
            View rowView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            TextView tv;
            ImageView iv;

            // "-1" is the group of user-added exercises; it has a fixed title and no muscle image.
            String muscle_id = groupData.get(groupPosition).get("muscle_id");
            String muscle_name;
            if (muscle_id.equals("-1")) { // own exercises
                muscle_name = getString(R.string.customExercisesGroup);
            } else {
                // The title is looked up by resource name: muscle_id "4" gives "res_muscle4".
                muscle_name = GlblStatic.getStringResSafely("res_muscle" + muscle_id, cntxt);
            }
            tv = (TextView) rowView.findViewById(R.id.elvtem_tv_muscle);
            tv.setText(muscle_name);

            tv = (TextView) rowView.findViewById(R.id.elvtem_tv_childAmount);
            // Shows how many exercises the group holds after filtering.
            tv.setText(String.valueOf(childData.get(groupPosition).size()));

            iv = (ImageView) rowView.findViewById(R.id.elvtem_iv_muscleImage);
            if (muscle_id.equals("-1")) { // own exercises
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                try {
                    // The muscle image comes from assets as th_mgroups/<muscle_id>.png and is
                    // hidden when that file cannot be opened.
                    InputStream ims = cntxt.getAssets().open("th_mgroups/" + muscle_id + ".png");
                    Drawable d = Drawable.createFromStream(ims, null);
                    iv.setImageDrawable(d);
                } catch (IOException e) {
                    iv.setVisibility(View.GONE);
                }
            }

            return rowView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each child row loads its ThExercise from sqdb by the id stored in its map, every
            // time the row is drawn.
            Map<String, String> childMap = childData.get(groupPosition).get(childPosition);
            ThExercise th_exercise_current = new ThExercise(context, sqdb, Long.parseLong(childMap.get("th_exercise_id")));
            View rowView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            TextView tv;
            ImageView iv;

            tv = (TextView) rowView.findViewById(R.id.elvtee_tv_exercise);
            tv.setText(th_exercise_current.name);

            // Unlike the flat adapters, frame 1 is made visible again explicitly.
            iv = (ImageView) rowView.findViewById(R.id.elvtee_iv_exerciseImage);
            try {
                iv.setImageDrawable(th_exercise_current.getImg(1));
                iv.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                iv.setVisibility(View.GONE);
            }

            iv = (ImageView) rowView.findViewById(R.id.elvtee_iv_exerciseImage2);
            try {
                iv.setImageDrawable(th_exercise_current.getImg(2));
                iv.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                iv.setVisibility(View.GONE);
            }

            // in the free version exercises of level 3 are shown with a lock
            iv =(ImageView) rowView.findViewById(R.id.elvtee_iv_lock); //lock icon
            iv.setVisibility((!GlblStatic.APP_IS_PRO_VERSION && th_exercise_current.level==3) ? View.VISIBLE : View.GONE);

            return rowView;
        }
    }
}
