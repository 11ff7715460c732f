/*
 * Shows the description of up to three exercises whose ids arrive as arguments, with a radio group
 * to switch between them. The field num records which of the three is shown, and the options menu,
 * image taps and the analog button all read it to act on that exercise. fillActivity fills images
 * and labelled text fields and hides any that have no data; user-added exercises show only a
 * no-data message. The analog menu item lists alternatives from a semicolon-separated id string
 * and opens a new description screen for the pick. In the free version that list is limited by
 * position and by how the screen was opened.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;
import com.torlaria.gymup_train.ThExercise;

import java.io.IOException;
import java.util.Vector;

public class F_ThExDescription extends Fragment implements View.OnClickListener{
    private SQLOH_GymDB sqhelper;
    private SQLiteDatabase sqdb;
    private Context cntxt;

    /**
     * The root view is kept because fillActivity and fillTextView look up child views on it after
     * onCreateView returns.
     */
    private View v;
    private ImageView iv1,iv2,iv3,iv4;
    private RadioGroup rg_chooseEx;
    private MenuItem menubtn_analog;
    /**
     * The second and third exercises stay null when their ids are absent; their radio buttons are
     * hidden then, so they cannot be selected.
     */
    private ThExercise th_exercise1, th_exercise2, th_exercise3;
    /**
     * Ranges over 1, 2 and 3. It is set at creation and by the radio listener, and is read by the
     * menu and the image click handler.
     */
    private int num; // number of radio button

    private boolean isFromDescription; // flag which shows did the activity started from same activity
    /**
     * -1 means no preselection in the analog dialog. It keeps the last accepted pick across
     * openings and is reset to -1 when a pick is refused.
     */
    private int checkedItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frgmnt_thex_description, null);
        cntxt = getActivity();
        GlblStatic.checkAndUpdateLocale(cntxt);
        sqhelper = new SQLOH_GymDB(cntxt);
        sqdb = sqhelper.getWritableDatabase();

        iv1 = (ImageView) v.findViewById(R.id.ted_iv_img1);
        iv2 = (ImageView) v.findViewById(R.id.ted_iv_img2);
        iv3 = (ImageView) v.findViewById(R.id.ted_iv_img3);
        iv4 = (ImageView) v.findViewById(R.id.ted_iv_img4);
        rg_chooseEx = (RadioGroup) v.findViewById(R.id.ted_rg_chooseEx);
        
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);

        rg_chooseEx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()  {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets num before filling, so later menu and image actions target the
                // exercise now on screen.
                switch (checkedId) {
                    case R.id.ted_rb_ex1:
                        num = 1;
                        fillActivity(th_exercise1);
                        actualizeActionBarItems(th_exercise1);
                        break;
                    case R.id.ted_rb_ex2:
                        num = 2;
                        fillActivity(th_exercise2);
                        actualizeActionBarItems(th_exercise2);
                        break;
                    case R.id.ted_rb_ex3:
                        num = 3;
                        fillActivity(th_exercise3);
                        actualizeActionBarItems(th_exercise3);
                        break;
                }
            }
        });

        // принимаем параметры
        isFromDescription = getArguments().getLong("isFromDescription", -1) != -1;
        // The first id is always used. If it is absent, -1 is passed on to ThExercise.
        th_exercise1 = new ThExercise(cntxt, sqdb, getArguments().getLong("th_exercise_id", -1));
        // Without a second id the whole radio group is hidden, leaving only the first exercise
        // visible.
        if( getArguments().getLong("th_exercise_id2", -1) != -1) // if not exists => -1
            th_exercise2 = new ThExercise(cntxt, sqdb, getArguments().getLong("th_exercise_id2", -1));
        else
            rg_chooseEx.setVisibility(View.GONE);
        // Without a third id only the third button is hidden; the first two stay selectable.
        if( getArguments().getLong("th_exercise_id3", -1) != -1) // if not exists => -1
            th_exercise3 = new ThExercise(cntxt, sqdb, getArguments().getLong("th_exercise_id3", -1));
        else
            v.findViewById(R.id.ted_rb_ex3).setVisibility(View.GONE);

        // The screen always starts on the first exercise.
        num = 1;
        fillActivity(th_exercise1);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sqhelper.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_thexdescr, menu);
        // Stays null until the menu is created, which is why actualizeActionBarItems checks it
        // before use.
        menubtn_analog = menu.findItem(R.id.mThexdescr_analog);
        // The menu is built after the view (and after a restored radio selection), so the analog
        // button reflects the exercise shown now.
        actualizeActionBarItems( num==1 ? th_exercise1 : (num==2 ? th_exercise2 : th_exercise3));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {     
        switch (item.getItemId()) {
            case R.id.mThexdescr_analog:
                // Passes the exercise chosen by num; for 3 this is th_exercise3, which exists only
                // when its radio button was visible.
                showSwitchAltExDialog( num==1 ? th_exercise1 : (num==2 ? th_exercise2 : th_exercise3));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Актуализируем оображение кнопок панели
     */
    private void actualizeActionBarItems( ThExercise th_exercise) {
        // The analog button is shown only when the exercise has an alternatives string. The null
        // guard covers radio changes that happen before the menu exists.
        if( menubtn_analog != null)
            menubtn_analog.setVisible( th_exercise.alternativeExercises != null);
    }

    /**
     * Заполняем форму
     */
    private void fillActivity(ThExercise th_exercise) {
        // User-added exercises carry no description data, so only the no-data reason is shown and
        // the content container is hidden.
        if( th_exercise.isAddedByUser) {
            v.findViewById(R.id.ted_tv_noDataReason).setVisibility(View.VISIBLE);
            v.findViewById(R.id.ted_ll_rootContainer).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.ted_tv_noDataReason).setVisibility(View.GONE);
            v.findViewById(R.id.ted_ll_rootContainer).setVisibility(View.VISIBLE);

            // Загружаем картинки; если картинки нет - скрываем её контейнер
            try {
                // getImg takes the picture number 1 to 4, matching iv1 to iv4 and their frames. An
                // IOException hides that frame, so the other pictures still show.
                iv1.setImageDrawable(th_exercise.getImg(1));
                ((FrameLayout) v.findViewById(R.id.ted_fl_img1)).setVisibility(View.VISIBLE);
            } catch (IOException e) {
                ((FrameLayout) v.findViewById(R.id.ted_fl_img1)).setVisibility(View.GONE);
            }

            try {
                iv2.setImageDrawable(th_exercise.getImg(2));
                ((FrameLayout) v.findViewById(R.id.ted_fl_img2)).setVisibility(View.VISIBLE);
            } catch (IOException e) {
                ((FrameLayout) v.findViewById(R.id.ted_fl_img2)).setVisibility(View.GONE);
            }

            try {
                iv3.setImageDrawable(th_exercise.getImg(3));
                ((FrameLayout) v.findViewById(R.id.ted_fl_img3)).setVisibility(View.VISIBLE);
            } catch (IOException e) {
                ((FrameLayout) v.findViewById(R.id.ted_fl_img3)).setVisibility(View.GONE);
            }

            try {
                iv4.setImageDrawable(th_exercise.getImg(4));
                ((FrameLayout) v.findViewById(R.id.ted_fl_img4)).setVisibility(View.VISIBLE);
            } catch (IOException e) {
                ((FrameLayout) v.findViewById(R.id.ted_fl_img4)).setVisibility(View.GONE);
            }

            ((TextView) v.findViewById(R.id.ted_tv_name)).setText(th_exercise.name);
            // Each field is hidden when its getter returns null, so only known attributes appear.
            fillTextView(R.id.ted_tv_mainMuscleWorked, R.string.ted_tv_muscle, th_exercise.getMainMuscleWorked());
            fillTextView(R.id.ted_tv_otherMuscles, R.string.ted_tv_muscle_dop, th_exercise.getOtherMuscles());
            fillTextView(R.id.ted_tv_mechanicsType, R.string.ted_tv_type, th_exercise.getMechanicsType());
            fillTextView(R.id.ted_tv_type, R.string.ted_tv_form, th_exercise.getType());
            fillTextView(R.id.ted_tv_equipment, R.string.ted_tv_equipment, th_exercise.getEquipment());
            fillTextView(R.id.ted_tv_force, R.string.ted_tv_power, th_exercise.getForce());
            fillTextView(R.id.ted_tv_level, R.string.ted_tv_hardLevel, th_exercise.getLevel());
            fillTextView(R.id.ted_tv_guide, R.string.ted_tv_instruction, th_exercise.getGuide());
        }
    }

    @Override
    public void onClick(View view) {
        // Starts from the first exercise's id and overrides it when num is 2 or 3, so the image
        // viewer opens the exercise on screen.
        long th_ex_id = th_exercise1._id;
        if( num == 2) th_ex_id = th_exercise2._id;
        if( num == 3) th_ex_id = th_exercise3._id;

        Intent intent = new Intent(cntxt, A_ThExsImage.class );
        intent.putExtra("th_exercise_id", th_ex_id);

        // The tapped image's number, 1 to 4, goes along so the viewer opens that same picture.
        switch(view.getId()){
            case R.id.ted_iv_img1:
                intent.putExtra("num", 1);
                startActivity(intent);
                break;
            case R.id.ted_iv_img2:
                intent.putExtra("num", 2);
                startActivity(intent);
                break;
            case R.id.ted_iv_img3:
                intent.putExtra("num", 3);
                startActivity(intent);
                break;
            case R.id.ted_iv_img4:
                intent.putExtra("num", 4);
                startActivity(intent);
                break;
        }
    }
    
    private void showSwitchAltExDialog( ThExercise th_exercise) {
        Vector<CharSequence> vctr = new Vector<CharSequence>();
        // The entries are exercise ids separated by ';'; for example "12;40;7" yields three items
        // in that order.
        final String items[] = th_exercise.alternativeExercises.split(";");
        // A 1-based position, so i > 1 means any entry after the first.
        int i = 1;
        for (String th_exercise_id : items ) {
            // in free version only the first analog is shown, and none if opened from a description
            if( !GlblStatic.APP_IS_PRO_VERSION && (i > 1 || isFromDescription))
                vctr.add( getString(R.string._availableInPRO));
            else {
                // Each entry must parse as a long; the name of the loaded exercise becomes the
                // visible item.
                ThExercise ex = new ThExercise(cntxt, sqdb, Long.parseLong(th_exercise_id));
                vctr.add(ex.name);
            }
            i++;
        }
        // convert to AlertDialog items array
        CharSequence[] choices = vctr.toArray(new CharSequence[vctr.size()] );

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntxt);
        // checkedItem preselects the last accepted pick, or none when it is -1.
        alertDialogBuilder.setSingleChoiceItems(choices, checkedItem, new DialogInterface.OnClickListener() {                                                                                 
            @Override
            public void onClick(DialogInterface dialog, int item) {
                checkedItem = item;

                // if not first item or activity started from description activity
                if ( item > 0 || isFromDescription ) { // not first item
                    if( GlblStatic.APP_IS_PRO_VERSION ) {
                        Intent intent = new Intent(cntxt, ABA_ThExDescription.class);
                        intent.putExtra("th_exercise_id", Long.valueOf(items[item]));
                        // Marks the new screen as opened from a description, which in the free
                        // version hides every analog name there.
                        intent.putExtra("isFromDescription", 1L); // true
                        startActivity(intent);
                    } else {
                        Toast.makeText(cntxt, R.string._availableInPRO, Toast.LENGTH_SHORT).show();
                        checkedItem = -1;
                    }
                } else { // first item
                    Intent intent = new Intent(cntxt, ABA_ThExDescription.class);
                    intent.putExtra("th_exercise_id", Long.valueOf(items[item]));
                    intent.putExtra("isFromDescription", 1L); // true
                    startActivity(intent);
                }
                // The dialog closes after any tap, whether or not a screen was opened.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(R.string.chooseAnalog);
        alertDialog.show();
    }

    /**
     * Заполняет TextView заголовком и переданным значением; если значения нет - скрывает TextView.
     * 
     * @param textViewId
     *            id TextVeiw, который необходимо запонить
     * @param titleStringId
     *            id ресурса с заголовком TextVeiw
     * @param val
     *            содержимое для вставки
     */
    private void fillTextView(int textViewId, int titleStringId, String val) {
        // Rebuilt on every call from the cached root view, so it works whichever exercise is
        // shown.
        TextView tv = (TextView) v.findViewById(textViewId);
        String title = getString( titleStringId);
        if( val!=null) {
            // The title is wrapped in a font tag coloured from the additionalInfoTitle resource,
            // followed by a space and the raw value; for "Level:" and "Beginner" the text becomes
            // the coloured title, then "Beginner".
            String htmlFrmtdLine = "<font color='"+ getResources().getColor(R.color.additionalInfoTitle)
                    + "'>"+ title +"</font> "+   val;
            tv.setText(Html.fromHtml(htmlFrmtdLine));
            tv.setVisibility(View.VISIBLE);
        } else
            tv.setVisibility(View.GONE);
    }
    
}
