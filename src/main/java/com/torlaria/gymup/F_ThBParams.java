/*
 * Lists body parameters and lets the user pick one, view its history, or add, rename and delete
 * user-added ones. In look mode a row tap opens the history screen. Otherwise the tapped id is
 * returned to the host activity with RESULT_OK and the activity finishes. The context menu loads
 * the long-pressed item into th_bparam, and the edit and delete handlers and dialogs then act on
 * that shared field. Every add, edit or delete ends in fillList, which re-queries the cursor and
 * rebinds a new adapter. The database and the list cursor are opened in onCreateView and closed in
 * onDestroy.
 */
package com.torlaria.gymup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_body.Fixdays;
import com.torlaria.gymup_body.ThBparam;
import com.torlaria.gymup_body.ThBparams;
import com.torlaria.gymup_sys.GlblStatic;

/**
 * This fragment is designed to choose th_bparam in some purpose.
 */
public class F_ThBParams extends Fragment {
    /**
     * The helper and its writable database are created in onCreateView, and the same sqdb is
     * handed to every ThBparams, Fixdays and ThBparam built here.
     */
    private SQLOH_GymDB sqhelper;
    private SQLiteDatabase sqdb;
    private Context cntxt;

    private ListView lv_bparams;
    private ThBparams th_bparams;
    /**
     * Holds the item being worked on. It is set by onCreateContextMenu to the long-pressed row, or
     * replaced by a fresh object when the add dialog opens, so context-item handlers depend on the
     * menu having been built first.
     */
    private ThBparam th_bparam;
    private Fixdays fixdays;

    private Boolean is_just_look; // флаг - являлось ли открытие формы просто просмотром?
    /**
     * Only one cursor is kept open at a time; fillList closes the previous one before replacing
     * it, and onDestroy closes the last.
     */
    private Cursor c_list = null; // курсор для ListView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_common_listview, null);
        // Инициализируем глобальные переменные
        cntxt = getActivity();
        GlblStatic.checkAndUpdateLocale(cntxt);
        sqhelper = new SQLOH_GymDB(cntxt);
        sqdb = sqhelper.getWritableDatabase();
        lv_bparams = (ListView) v.findViewById(R.id._lv_items);
        registerForContextMenu(lv_bparams);
        // With a cursor adapter the id argument is the row's _id, so no position-to-id lookup is
        // needed here.
        lv_bparams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A Boolean object is unboxed here, so it must already be set, which the argument
                // read below does before any tap can arrive.
                if (is_just_look) {
                    Intent intent = new Intent(cntxt, ABA_ThBParamHistory.class);
                    intent.putExtra("th_bparam_id", id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("th_bparam_id", id);
                    // In selection mode the chosen id goes back to the caller under the same extra
                    // key that the history screen receives.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        // принимаем параметры
        is_just_look = getArguments().getBoolean("is_just_look", false);
        th_bparams = new ThBparams(cntxt, sqdb);
        fixdays = new Fixdays(cntxt, sqdb);
        // Runs only after th_bparams and fixdays exist, because fillList and the adapter's getView
        // both use them.
        fillList();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the helper, since it reads from the database the helper
        // owns.
        if( c_list!=null) c_list.close();
        sqhelper.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_thbparams, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mThbparams_add:
                showThBParamAddOrEditDialog(true);
                break;
        }
        // Reports every item as handled, including any id other than the add item.
        return true;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info id is the row id of the long-pressed entry; loading it now lets
        // onContextItemSelected act on the right parameter.
        th_bparam = new ThBparam(cntxt, sqdb, ((AdapterView.AdapterContextMenuInfo) menuInfo).id);

        // These ids (history, edit, delete) must match the cases in onContextItemSelected.
        menu.add(0, GlblStatic.IDM_HISTORY, 0, R.string._bParamHistory);
        // Built-in parameters get only the history entry, so they can never be edited or deleted
        // from here.
        if( th_bparam.isAddedByUser) {
            menu.add(0, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
            menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case GlblStatic.IDM_HISTORY:
                Intent intent = new Intent(cntxt, ABA_ThBParamHistory.class);
                intent.putExtra("th_bparam_id", th_bparam._id);
                startActivity(intent);
                break;
            case GlblStatic.IDM_EDIT:
                showThBParamAddOrEditDialog(false);
                break;
            case GlblStatic.IDM_DEL:
                // Deletion is refused with a toast while any fixday still uses this parameter;
                // only unused ones reach the confirm dialog.
                if( fixdays.isThBParamInUse(th_bparam)) {
                    Toast.makeText(cntxt, R.string.thbps_toast_usingDeleteErr, Toast.LENGTH_SHORT).show();
                } else
                    showDeleteDialog();
                break;
        }
        return true;
    }

    /**
     * Заполняет ListView списком
     */
    private void fillList() {
        if( c_list!=null) c_list.close();
        c_list = th_bparams.getThBParams();

        // A new adapter is created on every refresh instead of swapping the cursor into the old
        // one.
        Th_BParams_CursorAdapter adapter =
                new Th_BParams_CursorAdapter(cntxt, R.layout.list_th_bparam, c_list);
        lv_bparams.setAdapter(adapter);
    }

    /**
     * Показывает диалог добавления ИЛИ редактирования параметра тела
     */
    private void showThBParamAddOrEditDialog(final boolean isAdded){
        // In edit mode th_bparam is left as set by the context menu, so the dialog edits that row.
        if ( isAdded) {
            th_bparam = new ThBparam(cntxt, sqdb);
        }
        View promptsView = LayoutInflater.from(cntxt).inflate(R.layout.dialog_th_bparam, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        alertDialogBuilder.setView(promptsView);

        final EditText et_param = (EditText) promptsView.findViewById(R.id.dtbp_et_part);
        if( !isAdded )
            et_param.setText(th_bparam.name);

        alertDialogBuilder
                .setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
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
                        // Whitespace-only input is rejected, but the stored name is the untrimmed
                        // text, so " Waist " is saved with its spaces.
                        if( et_param.getText().toString().trim().equals("") ) {
                            et_param.requestFocus();
                            et_param.setError(getString(R.string._errmsg_fillField));
                        } else {
                            th_bparam.name = et_param.getText().toString();
                            // New entries are marked user-added before being inserted through
                            // th_bparams, while edits write back through the object itself.
                            if( isAdded) {
                                th_bparam.isAddedByUser = true;
                                th_bparams.add(th_bparam);
                            } else {
                                th_bparam.save();
                            }
                            // The list is refreshed before dismissing so the new or renamed name
                            // shows at once.
                            fillList();
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The title resource is chosen by mode: v1 for adding, v2 for editing.
        alertDialog.setTitle(isAdded ? R.string.thexs_ale_title_v1 : R.string.thexs_ale_title_v2);
        alertDialog.show();
    }
    
    /**
     * Показывает диалог удаления.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
        dia.setTitle(R.string._dia_confirmDeleteTitle);
        // The parameter's name fills the placeholder in the deleteQuestion format string.
        dia.setMessage(String.format(getString(R.string.deleteQuestion), th_bparam.name));
        dia.setPositiveButton(getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes the context-menu item, then rebuilds the list so the row
                        // disappears before the toast shows.
                        th_bparams.delete(th_bparam);
                        fillList();
                        Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        dia.show();
    }

    /**
     * Класс адаптера списка параметров тела, использующий CURSOR
     */
    private class Th_BParams_CursorAdapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;
        /**
         * Same cursor as c_list, which the fragment closes; the adapter never closes it itself.
         */
        private Cursor c;

        public Th_BParams_CursorAdapter(Context context, int layout, Cursor c) {
            // The from/to mappings are empty because getView binds each row by hand.
            super(context, layout, c, new String[] {}, new int[] {});
            this.context = context;
            this.layout = layout;
            this.c = c;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Moves the shared cursor to the row and builds a ThBparam from its current values.
            c.moveToPosition(position);
            ThBparam th_bparam_current = new ThBparam(context, sqdb, c);

             // используем layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call; convertView is not used.
            View rowView = inflater.inflate(layout, parent, false);
            TextView tv = (TextView) rowView.findViewById(R.id.ltm_tv_name);
            tv.setText(th_bparam_current.name);
            // User-added parameters are drawn in yellow to set them apart from built-in ones.
            if (th_bparam_current.isAddedByUser)
                tv.setTextColor(Color.parseColor("yellow"));

            tv = (TextView) rowView.findViewById(R.id.ltm_tv_measAmount);
            // The measurement count comes from fixdays. With 0 the counter view is removed from
            // the layout; with 3 it shows thbps_measAmount formatted with 3.
            int amount = fixdays.getMeasAmountForThBparam(th_bparam_current);
            if( amount==0 ) {
                tv.setVisibility(View.GONE);
            } else
                tv.setText(String.format(cntxt.getString(R.string.thbps_measAmount), amount));
            return rowView;
        }
    }

}
