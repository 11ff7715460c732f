/*
 * Shows one FixDay or a form to create one, chosen by the "fixday_id" extra. With an id the FixDay
 * is loaded and a three-tab pager shows its description, measures and photos; without one a single
 * BodyFixDayFragment is placed in the container. The activity listens to its fragments: saving a
 * new day returns its id and finishes, while edits to the day, its measures or its photos set the
 * modified flag that onBackPressed turns into RESULT_OK. The delete menu appears only when a
 * FixDay is loaded.
 */
package com.torlaria.gymup.controller.body;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.y;
import android.support.v7.app.d;
import android.view.Menu;
import android.view.MenuItem;

import com.torlaria.gymup.R;
import com.torlaria.gymup.model.body.FixDay;
import com.torlaria.gymup.util.Prefs;
import com.torlaria.gymup.controller.BaseActivity;
import com.torlaria.gymup.controller.TabsPagerAdapter;

/**
 * Замеры параметров тела в динамике (дата). <p>
 */
public class FixDayActivity extends BaseActivity implements BodyFixDayFragment.FixDayListener,
        BodyFixDayMeasuresFragment.MeasuresListener, FixDayPhotosFragment.PhotosListener {
    private static final String TAG = "gymup-" + FixDayActivity.class.getSimpleName();

    /**
     * Null in create mode; set in onCreate for an existing day and replaced by onFixDayUpdated.
     * The menu, title and pager adapter all read it.
     */
    public FixDay fixDay;
    /**
     * Set by each callback that reports an edit; read only in onBackPressed.
     */
    public boolean modified = false;


    private void showDeleteDialog() {
        d.a_2 ad = new d.a_2(FixDayActivity.this);
        ad.b(R.string.fixday_delete_msg);
        ad.a(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletes through the FixDay's own manager, then sets RESULT_OK with no data and
                // finishes.
                fixDay.getManager().deleteFixDay(fixDay);
                FixDayActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        ad.b(R.string.cancel, null);
        ad.c();
    }

    @Override
    public void onFixDaySaved(FixDay fixDay) {
        // Used after a new day is created: the caller gets the new id under "fixday_id" with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("fixday_id", fixDay.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFixDayUpdated(FixDay fixDay) {
        // Replaces the activity's copy with the fragment's, so the title date and the pager
        // adapter use the updated values.
        this.fixDay = fixDay;
        updateTitle(); // обновим заголовок activity

        modified = true;
        refresh();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity; without edits
        // it is left unset.
        if (modified)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is absent, which selects create mode.
        long fixday_id = getIntent().getLongExtra("fixday_id", -1);

        if (fixday_id != -1) {
            fixDay = new FixDay(this, app.db, fixday_id);

            // setup viewpager and its adapter
            pagerAdapter = new FixDayPagerAdapter(
                    e(),
                    new String[] {
                            getString(R.string.title_description),
                            getString(R.string.fixday_measures_title),
                            getString(R.string.photos) });
            viewPager.setAdapter(pagerAdapter);
            // For example, 0 measures and 3 photos opens tab 2; 0 measures and 0 photos, or any
            // measures at all, opens tab 1.
            viewPager.setCurrentItem(fixDay.getMeasuresCount()==0 && fixDay.getPhotosCount()>0 ? 2 : 1); // если нет измерений но есть фото откроем вкладку с фото
            // Deferred until after onCreate so the current page's fragment is read once the pager
            // is set up.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });

            setLayoutMode(1);
            setNavigationMode(2);

        } else { // create new FixDay

            m frag = null;
            if (savedInstanceState != null) {
                frag = e().a(fragmentContainer.getId());
            }
            if (frag == null) {
                // Receives -1 here, the create-mode value read from the intent.
                frag = BodyFixDayFragment.newInstance(fixday_id);
                y fragmentTransaction = e().a();
                fragmentTransaction.b(fragmentContainer.getId(), frag);
                fragmentTransaction.b();
            }
            setCurrentFragment(frag);
            setLayoutMode(3);
            setNavigationMode(3);
        }
        // Runs in both modes: only the title when creating, and title plus the date as dd.MM.yyyy
        // when a day is loaded.
        updateTitle();
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu in create mode, so item_delete and showDeleteDialog are reached only when fixDay
        // is set.
        if (fixDay != null)
            getMenuInflater().inflate(R.menu.activity_fixday, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.item_delete:
                showDeleteDialog();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    };

    public void updateTitle() {
        if (fixDay == null) {
            setActivityTitle(getString(R.string.fixday_title));
        } else {
            setTitleAndSubtitle(
                    getString(R.string.fixday_title),
                    Prefs.formatDate(fixDay.date, "dd.MM.yyyy"));
        }
    };

    @Override
    public void onMeasuresChanged() { // warn that one of FixDayMeasure childs was modified
        modified = true;
    }

    @Override
    public void onPhotosChanged() { // warn that one of the photos was modified
        modified = true;
    }

    /**
     * Адаптер ViewPager для управления фрагментами параметров замера.
     */
    public class FixDayPagerAdapter extends TabsPagerAdapter {
        public FixDayPagerAdapter(r fm, String[] tabTitles) {
            super(fm, tabTitles);
        }

        /**
         * Each tab is built from fixDay.id, so the adapter works only once fixDay is loaded;
         * onCreate creates it only in that branch. Positions other than 0 to 2 return null.
         */
        @Override
        public m a(int position) {
            m item = null;
            switch (position) {
                case 0: // opens BodyFixDayFragment
                    item = BodyFixDayFragment.newInstance(fixDay.id);
                    break;
                case 1: // opens BodyFixDayMeasuresFragment
                    item = BodyFixDayMeasuresFragment.newInstance(fixDay.id);
                    break;
                case 2: // opens FixDayPhotosFragment
                    item = FixDayPhotosFragment.newInstance(fixDay.id);
                    break;
            }
            return item;
        }
    }
}
