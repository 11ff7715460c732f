/*
 * Shows the recorded history of one body measurement type, chosen by the th_bparam_id extra: its
 * name, a numbered list of past measurements and a line graph of their sizes. onCreate fills the
 * list through calcStat and draws the graph only when there is at least one measurement; otherwise
 * the list and graph are hidden and the no-data text remains only if hints are enabled. The list
 * cursor is kept in c_list until onDestroy, while the graph reads a second, chronologically
 * ordered cursor that it closes itself. Graph colours come from a static palette index that
 * drawCharts resets before drawing.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torlaria.gymup_body.Bparam;
import com.torlaria.gymup_body.Fixday;
import com.torlaria.gymup_body.Fixdays;
import com.torlaria.gymup_body.ThBparam;
import com.torlaria.gymup_sys.GlblStatic;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

public class ABA_ThBParamHistory extends ActionBarActivity {
  private Context cntxt;
  private SQLOH_GymDB sqhelper;
  private SQLiteDatabase sqdb;
  
  private boolean isShowHintsInEmptyForms;
  private Cursor c_list = null; // текущий курсор списка (для закрытия)
  private ThBparam th_bparam;
  private Bparam bparam;
  private Fixdays fixdays;

  /**
   * Static, so it is shared by all instances; drawCharts resets it so each graph starts from the
   * first colour.
   */
  static int nextGraphtColor = 0; // каким будет следующий цвет в графике
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bparam_history);
    
    cntxt = this;
    GlblStatic.checkAndUpdateLocale(cntxt);
    
    sqhelper = new SQLOH_GymDB(cntxt);
    sqdb = sqhelper.getWritableDatabase();
    
    // -1 is used when the extra is missing.
    long th_bparam_id = getIntent().getLongExtra("th_bparam_id", -1);
    th_bparam = new ThBparam(cntxt, sqdb, th_bparam_id);
    
    fixdays = new Fixdays(cntxt, sqdb);

    TextView tv = (TextView) findViewById(R.id.bph_tv_name);
    tv.setText(th_bparam.name);
    
    // настройки    
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
    isShowHintsInEmptyForms = GlblStatic.getBooleanPrefSafely(cntxt, settings, "isShowHintsInEmptyForms", true);        
    if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontDisableScreen", false))
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // флаг на постоянное включение экрана 
    if (GlblStatic.getBooleanPrefSafely(cntxt, settings, "dontBlockScreen", true))
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // снять защиту экрана     

    // calcStat fills the list and reports whether any measurement exists, so the graph is drawn
    // only over data.
    if (calcStat()){
      findViewById(R.id.bph_tv_noDataReason).setVisibility(View.GONE);        
      drawCharts();
    } else{
      findViewById(R.id.bph_lv_pastResults).setVisibility(View.GONE);
      findViewById(R.id.bph_ll_graph).setVisibility(View.GONE);
      // подсказку о пустой истории показываем только если это разрешено в настройках
      if (!isShowHintsInEmptyForms)
        findViewById(R.id.bph_tv_noDataReason).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (c_list != null)
      c_list.close();
    sqhelper.close();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportActionBar().setTitle(R.string._bParamHistory);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);      
        
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
      break;
      default:
        break;
    }
    return true;
  }        

  // заполняет список замеров, возвращает наличие хотя бы одного замера
  private boolean calcStat(){
    if (c_list != null)
      c_list.close(); // закрываем старый
    // The list query uses false here, while the graph uses true for chronological order.
    c_list = fixdays.getBodyMeasuresForThBparam(th_bparam, false);
    SimpleCursorAdapter sca_pastResults = new ThBParamPastResults_CursorAdapter(cntxt, R.layout.list_bparam_past_result, c_list);
    ((ListView)findViewById(R.id.bph_lv_pastResults)).setAdapter(sca_pastResults);
      
    // True for one or more rows; an empty history hides the list and graph in onCreate.
    return c_list.getCount() != 0;
  }
  
  /* 
   * Рисует график замеров
   */
  private void drawCharts() {
    nextGraphtColor = 0; // обнуляем, чтоб цвета в разных графиках были одинаковыми
    
    // строим график замеров
    LineGraphView graphView = new LineGraphView(cntxt, getString(R.string.bph_gv_graphTitle));

    Cursor c = fixdays.getBodyMeasuresForThBparam(th_bparam, true); // в хронологическом прорядке
    long measure_amount = c.getCount();
    c.moveToFirst();
    // Sized to the row count so each measurement gets exactly one point.
    GraphView.GraphViewData[] gvd_weights = new GraphView.GraphViewData[(int) c.getCount()]; // data
    int i=0;
    while (!c.isAfterLast()) { 
      bparam = new Bparam(cntxt, sqdb, c);
      // X is the 1-based sequence number, not the date: the third measurement sits at x = 3.
      gvd_weights[i] = new GraphView.GraphViewData(i+1, bparam.size);
      i++;            
      c.moveToNext();
    }
    c.close();

    GraphViewSeries series = new GraphViewSeries(
        "",
        // задаем цвет и толщину графика 
        new GraphViewSeries.GraphViewSeriesStyle(getNewColor(), 3), gvd_weights);
    graphView.addSeries(series); // data

    // устанавливаем видимую часть графика
    if (measure_amount > GlblStatic.BPARAM_AMOUNT_ON_SCREEN){
      graphView.setViewPort(measure_amount-GlblStatic.BPARAM_AMOUNT_ON_SCREEN, GlblStatic.BPARAM_AMOUNT_ON_SCREEN); 
      graphView.setScrollable(true); // activate horizontal scrolling
      graphView.setScalable(true); // activate horizontal and vertical zooming and scrolling
    }

    // добавляем на форму
    LinearLayout layout = (LinearLayout) findViewById(R.id.bph_ll_graph);
    layout.addView(graphView);
  }

  /**
   * Returns colours in turn from a six-entry palette, wrapping from GRAY back to RED.
   */
  private int getNewColor(){
    int[] graphColors = {
      Color.RED, 
      Color.GREEN, 
      Color.BLUE, 
      Color.WHITE, 
      Color.YELLOW, 
      Color.GRAY};

    int retColor = graphColors[nextGraphtColor];                
    nextGraphtColor++;
    if (nextGraphtColor >= graphColors.length)
      nextGraphtColor = 0;
    return retColor;
  }

  /*
   * Адаптер для заполнения списка
   */          
  private class ThBParamPastResults_CursorAdapter extends SimpleCursorAdapter{
    private Context context;
    private int layout;
    private Cursor c;

    public ThBParamPastResults_CursorAdapter(Context context, int layout, Cursor c) {
      super(context, layout, c, new String[]{}, new int[]{});
      this.context = context;            
      this.layout = layout;
      this.c = c;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // переместим курсор на нужную позицию
      c.moveToPosition(position);

      Bparam bparam_current = new Bparam(context, sqdb, c);
      // The date comes from the fixday the measurement belongs to, loaded by its id.
      Fixday fixday = new Fixday(context, sqdb, bparam_current.fixday_id);

      // получим inflater, чтоб получить доступ к ресурсам
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // inflate нашу строку, получаем View
      View rowView = inflater.inflate(layout, parent, false); 
      
      TextView tv = (TextView) rowView.findViewById(R.id.lbppr_tv_date);
      tv.setText(GlblStatic.getDate(fixday.fixDateTime, "dd.MM.yyyy"));

      TextView tvComment = (TextView) rowView.findViewById(R.id.lbppr_tv_comment);
      if (bparam_current.isEmptyComment())
        tvComment.setVisibility(View.GONE);
      else
        tvComment.setText(bparam_current.comment);

      TextView tvSize = (TextView) rowView.findViewById(R.id.lbppr_tv_size);
      // The size is formatted for display by GlblStatic.getLookWellNumber.
      tvSize.setText(GlblStatic.getLookWellNumber(bparam_current.size));


      // The variable is reused for the row number view.
      tvComment = (TextView) rowView.findViewById(R.id.lbppr_tv_num);
      // Rows are numbered down from the total: with 5 rows the first shows "5." and the last "1.".
      tvComment.setText((c.getCount()-c.getPosition())+".");

      return rowView;
    }
  }  
}
