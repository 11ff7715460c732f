/*
 * Lists the user's training programs from the database and lets the user open, add, edit, clone,
 * delete, export or import them. The "mode" extra of the launching intent decides what a tap does:
 * with no mode the program opens normally and a context menu is offered, mode 1 returns the tapped
 * program id to the caller, and mode 2 opens the program to pick a day, which onActivityResult
 * then forwards to the caller before finishing. One writable database opened in onCreate is shared
 * by the Programs helper, every Program and the row adapter, and is closed in onDestroy along with
 * the list cursor. The context menu stores the pressed program in the program field, which the
 * chosen action and its dialogs then read. Each change ends with fillList, which reloads the
 * cursor and switches between the list and the empty-state hint.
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
import android.os.Environment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.Program;
import com.torlaria.gymup_train.Programs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ABA_Programs extends ActionBarActivity {
  private Context cntxt;
  private SQLOH_GymDB sqhelper;
  private SQLiteDatabase sqdb;
  
  private Programs programs;
  /**
   * Program the current action works on: set from the context menu for edit, info, export, clone
   * and delete, or to a new instance by the add dialog; it must be set before any of those actions
   * run.
   */
  private Program program;
  /**
   * Holds only the add-way chooser; the add/edit dialog uses its own local of the same name.
   */
  private AlertDialog alertDialog;
  private Cursor c_list = null; // текущий курсор списка (для закрытия)
  private ListView lv_programs;
  private View vi_hint;
  /**
   * Values other than 1 and 2 fall to the browsing branch on tap, but only the -1 default
   * registers the context menu.
   */
  private int mode = -1; // 1 - выбор программы, 2 - выбор дня программы
  /**
   * Read once in onCreate; when true, an empty program list is replaced by the hint view.
   */
  private boolean isShowHintsInEmptyForms;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_program);
    
    cntxt = this;
    GlblStatic.checkAndUpdateLocale(cntxt);
    
    sqhelper = new SQLOH_GymDB(cntxt);
    // This one connection is handed to Programs, to each Program and to the adapter, and is
    // released through the helper in onDestroy.
    sqdb = sqhelper.getWritableDatabase();
    
    lv_programs = (ListView) findViewById(R.id.pr_lv_items);
    vi_hint = findViewById(R.id.pr_sv_hint);        

    // назначаем, на что реагировать
    lv_programs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         Intent intent = new Intent(cntxt, ABA_Program.class);
         // The adapter id is the row id of the program under the tap, passed on as program_id in
         // every mode.
         intent.putExtra("program_id", Long.valueOf(id));
         switch (mode){
           case 1:
             setResult(RESULT_OK, intent);
             finish();
             break;
           case 2:
             intent.putExtra("mode", 1); // укажем, что было обращение из окна ABA_Programs
             // DAY_REQUEST_ID is handled in onActivityResult. When a day comes back, this
             // activity finishes too and forwards day_id.
             startActivityForResult(intent, GlblStatic.DAY_REQUEST_ID);
             break;
           default:
             startActivity(intent);
             break;
         }
       }
    });

    // Must exist before fillList runs below, since fillList reads the program list through it.
    programs = new Programs(cntxt, sqdb);
    
    mode = getIntent().getIntExtra("mode", -1);
    // Selection screens (modes 1 and 2) get no context menu, so edit, export, clone and delete are
    // only reachable while browsing.
    if (mode == -1)
      registerForContextMenu(lv_programs);

    // настройки    
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
    isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);        
    if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false))
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // флаг на постоянное включение экрана 
    if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true))
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // снять защиту экрана     

    // Runs last because it needs programs and isShowHintsInEmptyForms, both set above.
    fillList();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The list cursor is closed before the helper closes the database it reads from.
    if (c_list != null)
      c_list.close();
    sqhelper.close();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_programs, menu);
    // The title follows the mode: pick a program, pick a day of a program, or the plain list
    // title.
    switch (mode){
      case 1:
        getSupportActionBar().setTitle(R.string.pr_chooseProgram);
        break;
      case 2:
        getSupportActionBar().setTitle(R.string.pr_chooseDayOfProgram);
        break;
      default:
        getSupportActionBar().setTitle(R.string.prs_tv_title);
        break;
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);      
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
      break;
      case R.id.mPrograms_add:
        showSwitchPorgramAddWayDialog();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override  
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // The context-menu id is the row id of the long-pressed program; it is loaded now and kept in
    // the field so the action chosen later still sees it.
    long program_id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
    program = new Program(cntxt, sqdb, program_id);
        
    // These item ids (edit, export, clone, info, delete) must match the cases in onContextItemSelected, or
    // the item silently does nothing.
    menu.add(0, GlblStatic.IDM_EDIT, 0, R.string.contextmenu_edit);
    menu.add(0, GlblStatic.IDM_EXPORT, 0, R.string.contextmenu_export);
    menu.add(0, GlblStatic.IDM_CLONE, 0, R.string.contextmenu_clone);
    // The info item is offered only when the program has info, so showProgramInfoDialog is never
    // reached from here with null info.
    if (program.info != null)
      menu.add(0, GlblStatic.IDM_ADDIT_INFO, 0, R.string.contextmenu_additInfo);            
    menu.add(0, GlblStatic.IDM_DEL, 0, R.string.contextmenu_delete);
  }  
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case GlblStatic.IDM_EDIT:
        showProgramAddOrEditDialog(false);
        break;
      case GlblStatic.IDM_ADDIT_INFO:
        showProgramInfoDialog();
        break;
      case GlblStatic.IDM_EXPORT:
        // проверим на наличие карты памяти
        if (!"mounted".equals(Environment.getExternalStorageState())) {
          Toast.makeText(cntxt, R.string.prs_toa_noCardError, Toast.LENGTH_LONG).show();                                
          break;
        }        
        // Export always writes program.xml in the programs folder, replacing any earlier export;
        // import reads the same path. If the folder cannot be opened for writing, FileWriter
        // throws IOException and the export-error toast is shown.
        File obj_file = new File(Environment.getExternalStorageDirectory()+ File.separator +GlblStatic.PROGRAMS_FOLDER, "program.xml"); 
        try {
          FileWriter obj_out = new FileWriter(obj_file); 
          BufferedWriter bw = new BufferedWriter(obj_out);

          try {
            // An error while building or writing the XML is caught here with a short toast, so the
            // writer is still closed below.
            bw.write(program.getXmlContent());
          } catch (Exception e) {
            Toast.makeText(cntxt, R.string._error, Toast.LENGTH_SHORT).show();
          }

          bw.close();
      
          showExportResultNotifyDialog();
          
        } catch (IOException e) {
          Toast.makeText(cntxt, R.string.prs_toa_exportError, Toast.LENGTH_LONG).show();
        }        
        break;
      case GlblStatic.IDM_CLONE: // clone
        // The copy includes the program's content; the list is reloaded to show it.
        programs.cloneProgramWithContent(program);
        fillList();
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
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK, such as a backed-out handbook or day pick, are ignored.
    if (resultCode == RESULT_OK) {
      // добавляем выбранную из справочника программу
      if (data.hasExtra("th_program_id") && requestCode == GlblStatic.TH_PROGRAM_REQUEST_ID){
        long th_program_id = data.getExtras().getLong("th_program_id");
        program = new Program(cntxt, sqdb, th_program_id);
        programs.addWithContentToUserProgramFromHandbook(program);
        fillList();
      }

      // пользователь выбрал день программы
      if (requestCode == GlblStatic.DAY_REQUEST_ID && data.hasExtra("day_id")){
        Intent intent = new Intent(cntxt, ABA_Program.class);
        intent.putExtra("day_id", data.getLongExtra("day_id", -1));
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

  // заполняет список program
  private void fillList(){
    // The old cursor is closed before it is replaced, because the new adapter below takes over a
    // fresh cursor.
    if (c_list != null)
      c_list.close(); // закрываем старый
    c_list = programs.getUserPrograms();
    SimpleCursorAdapter sca_programs = new Program_CursorAdapter(cntxt, R.layout.list_program, c_list);
    lv_programs.setAdapter(sca_programs);
    // The hint replaces the list only when the list is empty and the setting allows hints;
    // otherwise an empty list stays visible.
    if ((lv_programs.getCount() == 0) && isShowHintsInEmptyForms){
      lv_programs.setVisibility(View.GONE);
      vi_hint.setVisibility(View.VISIBLE);
    }
    else{
      lv_programs.setVisibility(View.VISIBLE);
      vi_hint.setVisibility(View.GONE);
    }
  }

  // диалог добавления/изменения программы
  private void showProgramAddOrEditDialog(final boolean isAdded){
    // Adding builds a new Program; editing reuses the one chosen from the context menu.
    if (isAdded)
      program = new Program(cntxt, sqdb);

    LayoutInflater li = LayoutInflater.from(cntxt);
    View promptsView = li.inflate(R.layout.dialog_program, null);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
    alertDialogBuilder.setView(promptsView);

    final EditText nameEdit = (EditText) promptsView.findViewById(R.id.pr_et_name);
    final EditText commentEdit = (EditText) promptsView.findViewById(R.id.pr_et_comment);
    TextView tvName = (TextView) promptsView.findViewById(R.id.pr_tv_name);
    tvName.setFocusableInTouchMode(true);
    tvName.requestFocus();

    // выставим имеющиеся значения
    if (!isAdded){
      nameEdit.setText(program.name);
      commentEdit.setText(program.comment);
    }else
      nameEdit.setText(getString(R.string._program)+" #"+(programs.getUserProgramsAmount()+1));

    alertDialogBuilder
      .setPositiveButton(getString(R.string._alebtn_ok), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,int id) {
        }
      })
      .setNegativeButton(getString(R.string._alebtn_cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,int id) {
          dialog.cancel();
        }
      });

    // create alert dialog
    final AlertDialog alertDialog = alertDialogBuilder.create();            
    // диалог отображаем в OnShowListener, чтобы предотвратить закрытие при ошибочном вводе
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // The button exists only once the dialog is shown, so its listener is replaced here; this
        // replacement does not dismiss on its own, which is why dismiss is called after a valid
        // save.
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Проверка ввода
            if (nameEdit.getText().toString().trim().equals("")) { // если пусто
              nameEdit.requestFocus(); // получаем фокус
              nameEdit.setError(getString(R.string._errmsg_fillField)); // анимированно "стряхиваем"                                
            } else {
              // Only the check trims; the name is stored exactly as typed.
              program.name = nameEdit.getText().toString();
              program.comment = commentEdit.getText().toString();
              // A new program is inserted through Programs; an edited one saves itself.
              if (isAdded)
                programs.add(program);
              else
                program.save();
              fillList();
              alertDialog.dismiss();
            }
          }
        });
      }

    });

    if (program == null)
      alertDialog.setTitle(R.string.thexs_ale_title_v1);
    else
      alertDialog.setTitle(R.string.thexs_ale_title_v2);

    // show it
    alertDialog.show();        
  }

  // выбор способа добавления программы
  private void showSwitchPorgramAddWayDialog(){
    // The order of these choices must match the cases 0, 1 and 2 in the click handler below.
    final CharSequence[] choices = {
      getString(R.string.dpaw_rb_dictionary), 
      getString(R.string.dpaw_rb_manually), 
      getString(R.string.dpaw_rb_import)
    };

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);            
    // With -1 no item is preselected; a tap acts at once and the chooser is then cancelled.
    alertDialogBuilder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        switch (item){
          case 0: // выбор программы из справочника
            Intent intent = new Intent(cntxt, ABA_Handbooks.class);
            intent.putExtra("handbook_type", 1); // укажем чтобы показывался только справочник программ
            // The chosen handbook program comes back in onActivityResult under
            // TH_PROGRAM_REQUEST_ID.
            startActivityForResult(intent, GlblStatic.TH_PROGRAM_REQUEST_ID);
            break;
          case 1:
            showProgramAddOrEditDialog(true);
            break;
          case 2: // импорт из файла
            // проверим на наличие карты памяти
            if (!"mounted".equals(Environment.getExternalStorageState())) {
              Toast.makeText(cntxt, R.string.prs_toa_noCardError, Toast.LENGTH_LONG).show();                                
              break;
            }        

            // Reads the same file that export writes.
            File obj_file = new File(Environment.getExternalStorageDirectory()+ File.separator +GlblStatic.PROGRAMS_FOLDER, "program.xml"); 
            try {
              BufferedReader br = new BufferedReader(new FileReader(obj_file));
              String line;
              String text = "";
              // Lines are joined back with '\n' and passed whole to the parser: a file with lines
              // "a" and "b" gives "a\nb\n".
              while ((line = br.readLine()) != null)
                text += line + '\n';
              br.close();

              // A false result brings up the database-version notice; the list is reloaded either
              // way.
              if (!programs.addWithContent_fromXml(text))
                showDiffDBVersionNotify();

              fillList();
            }
            catch (IOException e) {
              Toast.makeText(cntxt, getString(R.string.prs_toa_importError)+" "+GlblStatic.PROGRAMS_FOLDER+File.separator+"program.xml", Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Closes the chooser after any choice, including a failed import.
        dialog.cancel();
      }
    });
    // create alert dialog
    alertDialog = alertDialogBuilder.create();            
    // show it 
    alertDialog.setTitle(getString(R.string.dpaw_tv_title));
    alertDialog.show();
  }

  /**
   * Shown when an imported file cannot be added; it cannot be cancelled, so only OK closes it.
   */
  protected void showDiffDBVersionNotify() {
    AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
    builder.setTitle(getString(R.string.prs_dia_diffDBNotifyTitle));  // заголовок
    builder.setMessage(getString(R.string.prs_dia_diffDBNotify)); // текст
    builder.setIcon(R.drawable.ic_action_warning);
    builder.setCancelable(false);
    builder.setPositiveButton(getString(R.string._alebtn_ok), 
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
      }
    );
    // Отображаем диалоговое окно
    builder.show();    
  }

  /**
   * Shows the info of the context-menu program as a plain message.
   */
  private void showProgramInfoDialog(){
    AlertDialog.Builder builder;
    builder = new AlertDialog.Builder(cntxt);
    builder.setMessage(program.info);
    builder.show();
  }

  // диалог подтверждения экспорта
  private void showExportResultNotifyDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
    builder.setTitle(getString(R.string.prs_ale_title)); // заголовок
    // The message is filled in with the relative path of the exported file.
    builder.setMessage(String.format(getString(R.string.prs_ale_info), GlblStatic.PROGRAMS_FOLDER+File.separator+"program.xml")); // текст
    builder.setIcon(R.drawable.ic_action_about);

    // Добавляем кнопки подтверждения
    builder.setNeutralButton(getString(R.string._alebtn_ok),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
      }
    );

    // Отображаем диалоговое окно
    builder.show();
  }

  /**
   * Asks before deleting the context-menu program by name; Yes deletes it, reloads the list and
   * shows a toast, and No only closes the dialog.
   */
  private void showDeleteDialog(){
    AlertDialog.Builder dia = new AlertDialog.Builder(cntxt);
    dia.setTitle(R.string._dia_confirmDeleteTitle);
    dia.setMessage(String.format(getString(R.string.deleteQuestion), program.name));
    dia.setPositiveButton(
    getString(R.string._alebtn_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        programs.delete(program);
        fillList();
        Toast.makeText(cntxt, R.string._toast_delNotif, Toast.LENGTH_SHORT).show();
      }
    });
    dia.setNegativeButton(getString(R.string._alebtn_no), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
      }
    });
    dia.show();
  }  

  /*
   * Адаптер для заполнения списка
   */          
  private class Program_CursorAdapter extends SimpleCursorAdapter{
    private Context context;
    private int layout;
    private Cursor c;

    public Program_CursorAdapter(Context context, int layout, Cursor c) {
      // Empty from/to arrays because getView binds each row itself; the cursor is also kept here
      // so getView can move it to each position.
      super(context, layout, c, new String[]{}, new int[]{});
      this.context = context;            
      this.layout = layout;
      this.c = c;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // переместим курсор на нужную позицию
      c.moveToPosition(position);

      // The Program is read from the cursor row just moved to, not loaded by id.
      Program program_current = new Program(context, sqdb, c);
      // получим inflater, чтоб получить доступ к ресурсам
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // inflate нашу строку, получаем View
      View rowView = inflater.inflate(layout, parent, false); 
            
      TextView tv = (TextView) rowView.findViewById(R.id.lp_tv_name);
      tv.setText(program_current.name);

      TextView tvComment = (TextView) rowView.findViewById(R.id.lp_tv_comment);
        // The comment line is hidden when the comment is null or only whitespace.
        if (program_current.comment != null && !program_current.comment.trim().equals(""))
          tvComment.setText(program_current.comment);
      else
        tvComment.setVisibility(View.GONE);
      return rowView;
    }
  }
}
