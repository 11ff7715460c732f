/*
 * Shows the exercise handbook in one of three lists: an expandable list grouped by muscle, a flat
 * list read from a database cursor, or a flat list of substring search results. The filter, search
 * text and list mode are shared fields. Menu items, the search view, the filter header and
 * activity results change them and then call fillList, which picks the visible list and gives it a
 * new adapter. Tapping an unlocked exercise either returns its id to the hosting activity
 * (selection mode, set through newInstanceChoosing) or opens it for editing. The list mode and
 * search text are kept across recreation in the saved-instance bundle.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.exercise.SearchedThExercise;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercisesFilter;
import com.torlaria.gymup.presentation.ThemeManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import timber.log.Timber;

public class ThExercisesFragment extends MyFragment {
    /**
     * Extra key under which a chosen exercise id is returned to the hosting activity, both from
     * procItemClick and when a choice is forwarded from a child activity.
     */
    public static final String OUTINTARG_TH_EXERCISE_ID = "th_exercise_id";
    private static final String ARGUMENT_IS_SELECTION_MODE = "isSelectionMode";
    private static final String ARGUMENT_DEST_TH_EXERCISE_ID = "thExerciseId";

    /**
     * Request codes must stay distinct, because onActivityResult dispatches on them to decide
     * whether to refill the list, reload the filter or finish with a result.
     */
    private final int REQUEST_THEXERCISE_CHOOSING = 1;
    private final int REQUEST_THEXERCISE_ADDING = 2;
    private final int REQUEST_THEXERCISE_CHANGING = 3;
    private final int REQUEST_FILTER_APPLYING = 4;
    /**
     * Values of mListMode; fillList, scrollContentToTop and onPrepareOptionsMenu each switch on
     * them, so a new mode needs a case in all three.
     */
    private final int LIST_MODE_FILTER_GROUP = 1;
    private final int LIST_MODE_FILTER_DONT_GROUP = 2;
    private final int LIST_MODE_SEARCH = 3;

    /**
     * Cursor behind the ungrouped list; fillList closes it before each rebuild and onDestroy
     * closes it at the end.
     */
    private Cursor c_list = null;
    private LinearLayout mLlNotFoundSection;
    private ListView mLvThExercises;
    private ExpandableListView mElvThExercises;
    /**
     * Parallel to mChildData: entry i holds the "muscle_id" of group i, and mChildData.get(i)
     * holds one map with a "th_exercise_id" per exercise in that group.
     */
    private ArrayList<Map<String, Integer>> mGroupData;
    private ArrayList<ArrayList<Map<String, Integer>>> mChildData;

    private ThExercisesFilter mThExercisesFilter;

    private View mHeaderForELV, mHeaderForLV; // вьюшки хедеров с фильтром для списков
    private List<ThExercise> mFoundThExercises; // найденные упражнения
    private Button mBtnAddExercise;
    private String mSearchSubstr; // что ищется
    private boolean mIsSelectionMode = false; // для выбора упражнения, а не редактирования
    private boolean mNeedExpandUserSection = false; // после добавления упражнения надо раскрыть пользовательскую секцию
    private int mListMode = LIST_MODE_FILTER_GROUP; // current list mode
    /**
     * Only values above zero are used by fillList to expand and scroll; the child adapter resets
     * it to -1 after its one highlight animation, so later refills no longer jump to it.
     */
    private long mDestThExerciseId = -1; // id of th_exercise which ui must be stressed (expanded group or spray animated)

    /**
     * Without arguments, getArguments() is null in onCreateView, so the fragment runs in edit mode
     * with no destination exercise.
     */
    public static ThExercisesFragment newInstance() {
        return new ThExercisesFragment();
    }

    /**
     * Puts the fragment in selection mode and marks thExerciseId as the exercise to expand, scroll
     * to and flash on first display.
     */
    public static ThExercisesFragment newInstanceChoosing(long thExerciseId) {
        var args = new Bundle();
        args.putBoolean(ARGUMENT_IS_SELECTION_MODE, true);
        args.putLong(ARGUMENT_DEST_TH_EXERCISE_ID, thExerciseId);
        var fragment = new ThExercisesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_th_exercises, container, false);

        // Restored mode and search text must be set before fillList runs further down, or the
        // first fill would use the defaults.
        if (savedInstanceState != null) {
            mListMode = savedInstanceState.getInt("listMode");
            mSearchSubstr = savedInstanceState.getString("searchSubstr");
        }
        if (getArguments() != null) { // если выбор
            mIsSelectionMode = getArguments().getBoolean(ARGUMENT_IS_SELECTION_MODE, false);
            mDestThExerciseId = getArguments().getLong(ARGUMENT_DEST_TH_EXERCISE_ID, -1);
        }

        // fab space footer
        final var spaceFooter = inflater.inflate(R.layout.ftr_fab_empty_space, null);

        // list group ui init
        mLvThExercises = view.findViewById(R.id.thexs_lv_exercises);
        mLvThExercises.addFooterView(spaceFooter, null, false); // for normal cooperation with fab
        // The filter header becomes list position 0 in both lists, which is why the click handlers
        // treat position 0 as the header and shift the other positions by one.
        mHeaderForLV = inflater.inflate(R.layout.hdr_filter, mLvThExercises, false);
        mHeaderForLV.setOnClickListener(v -> startFilterActivity()); // set listener on header item
        mLvThExercises.addHeaderView(mHeaderForLV, null, true);
        // not found ui group init
        mLlNotFoundSection = view.findViewById(R.id.ll_notFoundSection);
        mBtnAddExercise = view.findViewById(R.id.btn_add);

        mElvThExercises = view.findViewById(R.id.thexs_elv_exercises2);
        // The expandable list inflates its own footer, because one view cannot be added to two
        // lists.
        mElvThExercises.addFooterView(inflater.inflate(R.layout.ftr_fab_empty_space, null), null, false); // for normal cooperation with fab
        mHeaderForELV = inflater.inflate(R.layout.hdr_filter, mElvThExercises, false);
        mHeaderForELV.setOnClickListener(v -> startFilterActivity()); // set listener on header item
        mElvThExercises.addHeaderView(mHeaderForELV, null, true);
        // если нажали на хедер, где фильтр
        mElvThExercises.setOnItemClickListener((parent, v, position, id) -> {
            // Flat position 0 is the header, so only that position is handled here; exercise rows
            // are handled by the child click listener below.
            if (position == 0) startFilterActivity();
        });
        // click on th_exercise
        mElvThExercises.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The Integer id stored by the grouped query is unboxed and widened to a long; a row
            // whose exercise no longer exists is ignored after logging.
            long thExerciseId = mChildData.get(groupPosition).get(childPosition).get("th_exercise_id");
            ThExercise thExercise = null;
            try {
                thExercise = new ThExercise(thExerciseId);
            } catch (NoEntityException e) {
                e.printStackTrace();
            }
            if (thExercise != null) {
                procItemClick(thExercise);
            }
            // Returning false leaves the click unconsumed by this listener.
            return false;
        });

        // если нажали на хедер, где фильтр, иначе на упражнение
        mLvThExercises.setOnItemClickListener((parent, itemView, position, id) -> {
            if (position == 0) {
                startFilterActivity();
            } else {
                ThExercise thExercise = null;
                if (mListMode == LIST_MODE_SEARCH) {
                    // The search list has the header at position 0, so position 1 maps to index 0
                    // of mFoundThExercises.
                    thExercise = mFoundThExercises.get(position - 1);
                } else {
                    try {
                        // In the ungrouped mode the click id is the cursor row id provided by the
                        // cursor adapter, so the exercise is loaded from it.
                        thExercise = new ThExercise(id);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                }
                if (thExercise != null) {
                    procItemClick(thExercise);
                }
            }
        });

        // The not-found button passes the current search text to the adding screen; its result
        // arrives under REQUEST_THEXERCISE_ADDING.
        mBtnAddExercise.setOnClickListener(v -> startActivityForResult(ThExerciseActivity.getIntentForAdding(mAct, mSearchSubstr),
                REQUEST_THEXERCISE_ADDING));

        mThExercisesFilter = new ThExercisesFilter();
        try {
            // A failed parse is only logged, and the filter keeps the state it had after
            // construction.
            mThExercisesFilter.loadFromPreferences(1);
        } catch (JSONException e) {
            Timber.e(e);
        }
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // чтобы клава не вызывалась
        // The first fill runs after the filter is loaded; the cached exercises are reset only
        // after it.
        fillList(); // если полный список, то появится секция фильтра

        ThExerciseManager.get().resetCachedThExercises();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void scrollContentToTop() {
        // Scrolls whichever list fillList made visible: the expandable one for grouped mode, the
        // flat one for search and ungrouped modes.
        switch (mListMode) {
            case LIST_MODE_FILTER_GROUP:
                mElvThExercises.smoothScrollToPosition(0);
                break;
            case LIST_MODE_SEARCH:
            case LIST_MODE_FILTER_DONT_GROUP:
                mLvThExercises.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView; a null search text is saved as-is and means no search.
        outState.putInt("listMode", mListMode);
        outState.putString("searchSubstr", mSearchSubstr);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor still held by the ungrouped list, since fillList closes it only when
        // it builds a new list.
        if (c_list != null) c_list.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thexercises, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The "group" item shows only in ungrouped mode and the "list" item only in grouped mode,
        // so each offers the other mode; in search mode both are hidden.
        menu.findItem(R.id.mThexercises_group).setVisible(mListMode == LIST_MODE_FILTER_DONT_GROUP);
        menu.findItem(R.id.mThexercises_list).setVisible(mListMode == LIST_MODE_FILTER_GROUP);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.mThexercises_search));
        // The saved search text is put back into the view without submitting; the listener is
        // attached only after this call.
        if (mSearchSubstr != null) searchView.setQuery(mSearchSubstr, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Any typing clears the filter and switches to search mode, so a search always
                // runs over the whole handbook.
                mThExercisesFilter.reset();
                mSearchSubstr = query;
                mListMode = LIST_MODE_SEARCH;
                fillList();
                return false;
            }
        });

        searchView.setOnCloseListener(() -> {
            // Closing the search returns to the grouped list and rebuilds the menu so the
            // group/list toggle reappears.
            mSearchSubstr = null;
            mListMode = LIST_MODE_FILTER_GROUP;
            fillList();
            mAct.invalidateOptionsMenu();
            return false;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Adding from the menu starts the editor without a search text, unlike the not-found
        // button.
        if (itemId == R.id.mThexercises_add)         {
            startActivityForResult(new Intent(mAct, ThExerciseActivity.class),
                    REQUEST_THEXERCISE_ADDING);
            return true;
        } else if (itemId == R.id.mThexercises_group)         {
            mListMode = LIST_MODE_FILTER_GROUP;
            // The menu is invalidated so onPrepareOptionsMenu swaps the visible toggle item for
            // the new mode.
            mAct.invalidateOptionsMenu();
            fillList();
            return true;
        } else if (itemId == R.id.mThexercises_list)         {
            mListMode = LIST_MODE_FILTER_DONT_GROUP;
            mAct.invalidateOptionsMenu();
            fillList();
            return true;
        } else         {
            return super.onOptionsItemSelected(item);
        }
    }

    private void startFilterActivity() {
        Intent intent = new Intent(mAct, ThExercisesFilterActivity.class);
        startActivityForResult(intent, REQUEST_FILTER_APPLYING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed children change nothing; each case below assumes RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_THEXERCISE_CHOOSING:
                // With no data the info screen closed without a choice, but the exercise may have
                // changed, so the list is refilled without any scrolling.
                if (data == null) { // не выбрали упр. - раскрывашка могла измениться + не скроллим
                    fillList();
                } else { // выбрали упр
                    long thExerciseId = data.getLongExtra(OUTINTARG_TH_EXERCISE_ID, -1);
                    // A missing extra yields -1 and is ignored; otherwise the chosen id is passed
                    // on to this fragment's own caller and the activity finishes.
                    if (thExerciseId != -1) {
                        Intent intent = new Intent();
                        intent.putExtra(OUTINTARG_TH_EXERCISE_ID, thExerciseId);
                        mAct.setResult(Activity.RESULT_OK, intent);
                        mAct.finish();
                    }
                }
                break;
            case REQUEST_THEXERCISE_ADDING:
                // The cache is reset before refilling so the newly added exercise is read, and the
                // flag asks fillList to open group 0.
                ThExerciseManager.get().resetCachedThExercises();
                mNeedExpandUserSection = true;
                fillList();
                break;
            case REQUEST_THEXERCISE_CHANGING:
                fillList();
                break;
            case REQUEST_FILTER_APPLYING:
                try {
                    // The filter screen saves its choice to preferences, so it is reloaded with
                    // the same argument used in onCreateView.
                    mThExercisesFilter.loadFromPreferences(1);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                // A filter cannot show in search mode, so the list falls back to grouped mode; the
                // menu is rebuilt afterwards for the new mode.
                if (mListMode == LIST_MODE_SEARCH) { // если в режиме поиска - надо выйти
                    mListMode = LIST_MODE_FILTER_GROUP;
                }
                fillList();
                mAct.invalidateOptionsMenu();
                break;
        }
    }

    /**
     * Заполняет список в соответствии с режимом
     */
    private void fillList() {
        // Every mode rebuilds its adapter, so the old cursor is released first; the not-found
        // section is hidden and shown again only by an empty search.
        if (c_list != null) c_list.close();
        mLlNotFoundSection.setVisibility(View.GONE);
        switch (mListMode) {
            case LIST_MODE_FILTER_GROUP:
                mLvThExercises.setVisibility(View.GONE);
                mElvThExercises.setVisibility(View.VISIBLE);

                mGroupData = new ArrayList<>();
                mChildData = new ArrayList<>();
                // The search object is passed into the grouped query, which records the group and
                // child positions of the destination exercise; a negative groupPosition means it
                // was not placed.
                SearchedThExercise stWaitingForFind = null;
                if (mDestThExerciseId > 0) {
                    stWaitingForFind = new SearchedThExercise(mDestThExerciseId);
                }
                // Fills mGroupData and mChildData in place; the returned flag is what allows the
                // group 0 expansion below.
                boolean isStFound = ThExerciseManager.get()
                        .getThExercisesByGroups(mThExercisesFilter, mGroupData, mChildData, stWaitingForFind);
                Th_Exercise_ExpandableListAdapter ad_exercisesExp =
                        new Th_Exercise_ExpandableListAdapter(mAct, mGroupData, mChildData);
                mElvThExercises.setAdapter(ad_exercisesExp);
                fillHeader(mHeaderForELV);

                if (stWaitingForFind != null && stWaitingForFind.groupPosition >= 0) {
                    mElvThExercises.expandGroup(stWaitingForFind.groupPosition, false);
                    if (stWaitingForFind.childPosition >= 0) {
                        // Flat position from the two indices plus one, for example group 2 and
                        // child 3 give 6, which is then scrolled to the top of the list.
                        int position = stWaitingForFind.groupPosition + stWaitingForFind.childPosition + 1;
                        mElvThExercises.smoothScrollToPositionFromTop(position, 0);
                    }
                } else if (mNeedExpandUserSection && isStFound) { // после добавления нового th_exercise
                    // Only when no destination exercise was placed; the flag stays set for later
                    // grouped refills since nothing here clears it.
                    mElvThExercises.expandGroup(0); // раскр. пользовательскую секцию
                }
                break;
            case LIST_MODE_FILTER_DONT_GROUP:
                mElvThExercises.setVisibility(View.GONE);
                mLvThExercises.setVisibility(View.VISIBLE);

                // The new cursor is kept in c_list so the next fillList or onDestroy can close it.
                c_list = ThExerciseManager.get().getThExercises(mThExercisesFilter);
                Th_Exercise_CursorAdapter ad_exercises = new Th_Exercise_CursorAdapter(mAct, c_list);
                mLvThExercises.setAdapter(ad_exercises);
                fillHeader(mHeaderForLV);
                break;
            case LIST_MODE_SEARCH:
                mElvThExercises.setVisibility(View.GONE);
                mLvThExercises.setVisibility(View.VISIBLE);

                mFoundThExercises = ThExerciseManager.get().getThExercisesBySubstring(mSearchSubstr);
                Th_Exercise_ArrayAdapter ad_foundExercises = new Th_Exercise_ArrayAdapter(mAct, mFoundThExercises);
                mLvThExercises.setAdapter(ad_foundExercises);
                // In search mode the flat list's header keeps only its non-filter part, since the
                // filter was reset when searching began.
                mHeaderForLV.findViewById(R.id.ll_hideSection).setVisibility(View.GONE); // не показывать секцию фильтра

                // For an empty result the list is swapped for the not-found section, whose add
                // button names the search text.
                if (ad_foundExercises.getCount() == 0) {
                    mLvThExercises.setVisibility(View.GONE);
                    mLlNotFoundSection.setVisibility(View.VISIBLE);
                    mBtnAddExercise.setText(getString(R.string.thExercise_addToHandbook_action, mSearchSubstr));
                }
                break;
        }
    }

    private void fillHeader(View header) {
        // если фильтр задан, покажем это в хедере
        if (!mThExercisesFilter.isEmpty()) {
            header.findViewById(R.id.ll_hideSection).setVisibility(View.VISIBLE);
            TextView tvFilter = (TextView) header.findViewById(R.id.tvFilter);
            tvFilter.setText(mThExercisesFilter.getTextDescription());

            View iv_clear = header.findViewById(R.id.ivClear);
            // Clearing resets the filter in memory and refills in the current mode.
            iv_clear.setOnClickListener(v -> {
                mThExercisesFilter.reset();
                fillList();
            });
        } else {
            header.findViewById(R.id.ll_hideSection).setVisibility(View.GONE);
        }
    }

    /**
     * Действие при клике на упражнение (сам список или раскрытый список)
     */
    private void procItemClick(ThExercise thExercise) {
        // Locked exercises only show a snackbar, in both selection and edit mode.
        if (thExercise.isLocked()) {
            mAct.showAvailableInProSnackbar("startBuyAct_chooseThExercise");
        } else {
            if (mIsSelectionMode) {
                // In selection mode the tap ends the hosting activity with the exercise id as its
                // result.
                final var resultIntent = new Intent();
                resultIntent.putExtra(OUTINTARG_TH_EXERCISE_ID, thExercise.id);
                mAct.setResult(Activity.RESULT_OK, resultIntent);
                mAct.finish();
            } else {
                final var intent = new Intent(mAct, ThExerciseActivity.class);
                // The editor's result comes back as REQUEST_THEXERCISE_CHANGING, which only
                // refills the list.
                intent.putExtra("th_exercise_id", thExercise.id);
                startActivityForResult(intent, REQUEST_THEXERCISE_CHANGING);
            }
        }
    }

    @Override
    public void onFabClicked() {
        // The floating button opens the same filter screen as the list header.
        startFilterActivity();
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_filter_list_white_24dp;
    }

    /**
     * Адаптер для отображения списка упражнений ExpandableListView
     */
    private class Th_Exercise_ExpandableListAdapter extends SimpleExpandableListAdapter {
        private boolean mClickedPostAnimated = false; // clicked th exercise already animated?


        Th_Exercise_ExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, List<? extends List<? extends Map<String, ?>>> childData) {
            // The empty key and view arrays make the base class only inflate the row layouts,
            // leaving all binding to the overrides below.
            super(context, groupData, R.layout.item_muscle, new String[]{}, new int[]{},
                    childData, R.layout.item_th_exercise, new String[]{}, new int[]{});
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the positions themselves, so they are only unique within a group and do not
            // identify exercises.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A recycled row already carries its ViewHolder2 tag; a new row is inflated by the
            // base class and tagged once.
            if (convertView != null) {
                holder = (ViewHolder2) convertView.getTag();
            } else {
                convertView = super.getGroupView(groupPosition, isExpanded, null, parent);
                holder = new ViewHolder2();
                holder.tv_muscle = (TextView) convertView.findViewById(R.id.tv_muscle);
                holder.tv_childAmount = (TextView) convertView.findViewById(R.id.tv_childAmount);
                holder.iv_muscleImage = (ImageView) convertView.findViewById(R.id.iv_muscleImage);
                convertView.setTag(holder);
            }

            String muscleName;
            int muscleId = mGroupData.get(groupPosition).get("muscle_id");
            // -1 marks exercises without a muscle, shown with a fixed label and no image.
            if (muscleId == -1) {
                muscleName = getString(R.string.thExercise_muscleNotDefined_msg);
            } else {
                // Muscle ids and titles are parallel arrays, so the index found in the ids picks
                // the title; an unknown id leaves the title null.
                int indexOfMuscle = Ints.indexOf(ThExerciseManager.get().getMuscleIds(), muscleId);
                if (indexOfMuscle != -1) {
                    muscleName = ThExerciseManager.get().getMuscleTitles()[indexOfMuscle];
                } else {
                    muscleName = null;
                }
            }

            holder.tv_muscle.setText(muscleName);
            holder.tv_childAmount.setText(String.valueOf(mChildData.get(groupPosition).size()));
            // Groups with no exercises after filtering are drawn at half opacity instead of being
            // removed.
            convertView.setAlpha(mChildData.get(groupPosition).size() > 0 ? 1 : 0.5f);

            // показываем картинку группы
            Drawable image = null;
            if (muscleId != -1) {
                try {
                    // The image is read from the assets folder matching the current theme, for
                    // example muscles/light/5.png for muscle 5 in the light theme.
                    String imgPath = String.format("muscles/%s/%d.png",
                            ThemeManager.isLightTheme() ? "light" : "dark", muscleId);
                    image = Drawable.createFromStream(mAct.getAssets().open(imgPath), null);
                    holder.iv_muscleImage.setImageDrawable(image);
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
            // Covers both the -1 case and a missing asset, so recycled rows never keep an older
            // muscle's picture.
            if (image == null) holder.iv_muscleImage.setImageResource(R.drawable.ic_no_image);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Th_Exercise_ExpandableListAdapter.ViewHolder holder;
            if (convertView != null) {
                holder = (Th_Exercise_ExpandableListAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = super.getChildView(groupPosition, childPosition, isLastChild, null, parent);
                holder = new Th_Exercise_ExpandableListAdapter.ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.iv_exerciseImage = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.iv_isFavorite = (ImageView) convertView.findViewById(R.id.iv_isFavorite);
                holder.ib_info = convertView.findViewById(R.id.ib_info);
                convertView.setTag(holder);
            }

            // The exercise is reloaded by id for each bind, so edits made elsewhere show up on the
            // next draw.
            Map<String, Integer> map = mChildData.get(groupPosition).get(childPosition);
            ThExercise thExercise;
            try {
                thExercise = new ThExercise(map.get("th_exercise_id"));
            } catch (NoEntityException e) {
                Timber.e(e);
                return convertView; // no entity: the row is left unbound
            }

            if (thExercise.isLocked()) {
                holder.iv_lock.setVisibility(View.VISIBLE);
                holder.ib_info.setVisibility(View.GONE);
            } else {
                holder.iv_lock.setVisibility(View.GONE);
                // The info button exists only in selection mode; it opens the exercise for viewing
                // with selection enabled, and a choice made there comes back as
                // REQUEST_THEXERCISE_CHOOSING.
                if (mIsSelectionMode) { //  show info item
                    holder.ib_info.setVisibility(View.VISIBLE);
                    holder.ib_info.setOnClickListener(v -> {
                    // The id is read again from mChildData when clicked, using the positions
                    // captured when this row was bound.
                    long thExerciseId = mChildData.get(groupPosition).get(childPosition).get("th_exercise_id");
                    final var intent = new Intent(mAct, ThExerciseActivity.class);
                    intent.putExtra("th_exercise_id", thExerciseId);
                    intent.putExtra("mode", 1);
                    intent.putExtra("isSelectionMode", true);
                    startActivityForResult(intent, REQUEST_THEXERCISE_CHOOSING);
                });
                } else {
                    holder.ib_info.setVisibility(View.GONE);
                }
            }
            holder.tv_name.setText(thExercise.getBestName());
            holder.tv_info.setText(thExercise.getMainInfo(true));

            // Hidden first because rows are recycled; a row without a comment must not keep the
            // previous row's text.
            holder.tv_comment.setVisibility(View.GONE);
            if (thExercise.comment != null) {
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_comment.setText(thExercise.comment);
            }

            Drawable bestThumb = thExercise.getBestThumb();
            holder.iv_exerciseImage.setImageDrawable(bestThumb);
            holder.iv_isFavorite.setVisibility(thExercise.isFavorite ? View.VISIBLE : View.GONE);

            // если на этом th_exercise надо сделать акцент, то сделаем анимацию напрыск
            if (!mClickedPostAnimated && thExercise.id == mDestThExerciseId) {
                mClickedPostAnimated = true;
                int dimColor = ContextCompat.getColor(mAct, android.R.color.transparent);
                int brightColor = mAct.color_textColorSecondary;

                ObjectAnimator anim = ObjectAnimator.ofObject(convertView, "backgroundColor",
                        new ArgbEvaluator(), brightColor, dimColor);
                anim.setDuration(1000);
                anim.start();

                mDestThExerciseId = -1; // больше анимировать не надо
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tv_name;
            TextView tv_info;
            TextView tv_comment;
            ImageView iv_exerciseImage;
            ImageView iv_lock;
            ImageView iv_isFavorite;
            ImageButton ib_info;
        }
    }

    /**
     * Адаптер для отображения списка упражнений ListView
     */
    private class Th_Exercise_ArrayAdapter extends ArrayAdapter<ThExercise> {
        /**
         * Context kept for inflating rows; the item list is held by the base ArrayAdapter.
         */
        private final Context context;

        Th_Exercise_ArrayAdapter(Context context, List<ThExercise> values) {
            super(context, R.layout.item_th_exercise, values);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Th_Exercise_ArrayAdapter.ViewHolder holder;
            if (convertView != null) {
                holder = (Th_Exercise_ArrayAdapter.ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_th_exercise, parent, false);
                holder = new Th_Exercise_ArrayAdapter.ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.iv_exerciseImage = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.iv_isFavorite = (ImageView) convertView.findViewById(R.id.iv_isFavorite);
                holder.ib_info = convertView.findViewById(R.id.ib_info);
                convertView.setTag(holder);
            }

            // The position is already adjusted for the header by the ListView, so it indexes the
            // search results directly.
            final ThExercise thExercise = getItem(position);

            if (thExercise.isLocked()) {
                holder.iv_lock.setVisibility(View.VISIBLE);
                holder.ib_info.setVisibility(View.GONE);
            } else {
                holder.iv_lock.setVisibility(View.GONE);
                if (mIsSelectionMode) {
                    holder.ib_info.setVisibility(View.VISIBLE);
                    // The captured exercise is the one bound to this row, so the click opens the
                    // right item even after recycling, as long as the listener is replaced on each
                    // bind.
                    holder.ib_info.setOnClickListener(v -> {
                    final Intent intent = new Intent(mAct, ThExerciseActivity.class);
                    intent.putExtra("th_exercise_id", thExercise.id);
                    intent.putExtra("mode", 1);
                    intent.putExtra("isSelectionMode", true);
                    startActivityForResult(intent, REQUEST_THEXERCISE_CHOOSING);
                });
                } else {
                    holder.ib_info.setVisibility(View.GONE);
                }
            }

            holder.tv_name.setText(thExercise.getBestName());
            holder.tv_info.setText(thExercise.getMainInfo(true));

            // Reset for recycled rows before the optional comment is shown.
            holder.tv_comment.setVisibility(View.GONE);
            if (thExercise.comment != null) {
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_comment.setText(thExercise.comment);
            }

            Drawable bestThumb = thExercise.getBestThumb();
            holder.iv_exerciseImage.setImageDrawable(bestThumb);
            holder.iv_isFavorite.setVisibility(thExercise.isFavorite ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            TextView tv_name;
            TextView tv_info;
            TextView tv_comment;
            ImageView iv_exerciseImage;
            ImageView iv_lock;
            ImageView iv_isFavorite;
            ImageButton ib_info;
        }
    }

    /**
     * Адаптер для отображения списка упражнений ListView
     */
    private class Th_Exercise_CursorAdapter extends SimpleCursorAdapter {
        /**
         * Binds cursor rows by hand; the cursor is owned by the fragment's c_list, which closes
         * it, not by this adapter.
         */
        private final Context context;
        private final int layout;
        private final Cursor c;

        Th_Exercise_CursorAdapter(Context context, Cursor cursor) {
            // Empty column and view arrays: the base class supplies the count and row ids from the
            // cursor, while getView does all binding.
            super(context, R.layout.item_th_exercise, cursor, new String[]{}, new int[]{});
            layout = R.layout.item_th_exercise;
            this.context = context;
            this.c = cursor;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layout, parent, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.iv_exerciseImage = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.iv_isFavorite = (ImageView) convertView.findViewById(R.id.iv_isFavorite);
                holder.ib_info = convertView.findViewById(R.id.ib_info);
                convertView.setTag(holder);
            }

            // The shared cursor is moved to this row before the exercise is built from its current
            // columns, so the move must come first.
            c.moveToPosition(position);
            final ThExercise thExercise = new ThExercise(c);

            // Locked rows hide the info button in every mode; unlocked rows show it only in
            // selection mode.
            if (thExercise.isLocked()) {
                holder.iv_lock.setVisibility(View.VISIBLE);
                holder.ib_info.setVisibility(View.GONE);
            } else {
                holder.iv_lock.setVisibility(View.GONE);
                if (mIsSelectionMode) {
                    holder.ib_info.setVisibility(View.VISIBLE);
                    holder.ib_info.setOnClickListener(v -> {
                    final Intent intent = new Intent(mAct, ThExerciseActivity.class);
                    intent.putExtra("th_exercise_id", thExercise.id);
                    intent.putExtra("mode", 1);
                    intent.putExtra("isSelectionMode", true);
                    startActivityForResult(intent, REQUEST_THEXERCISE_CHOOSING);
                });
                } else {
                    holder.ib_info.setVisibility(View.GONE);
                }
            }

            holder.tv_name.setText(thExercise.getBestName());
            holder.tv_info.setText(thExercise.getMainInfo(true));

            // Reset for recycled rows before the optional comment is shown.
            holder.tv_comment.setVisibility(View.GONE);
            if (thExercise.comment != null) {
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_comment.setText(thExercise.comment);
            }

            Drawable bestThumb = thExercise.getBestThumb();
            holder.iv_exerciseImage.setImageDrawable(bestThumb);
            holder.iv_isFavorite.setVisibility(thExercise.isFavorite ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            TextView tv_name;
            TextView tv_info;
            TextView tv_comment;
            ImageView iv_exerciseImage;
            ImageView iv_lock;
            ImageView iv_isFavorite;
            ImageButton ib_info;
        }
    }

    /**
     * Holds the three views of a muscle group row, stored as the row's tag so they are looked up
     * only once per inflated view.
     */
    private static class ViewHolder2 {
        TextView tv_muscle;
        TextView tv_childAmount;
        ImageView iv_muscleImage;
    }
}
