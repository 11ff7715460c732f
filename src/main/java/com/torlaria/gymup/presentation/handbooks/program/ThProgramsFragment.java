/*
 * Shows the handbook programs in a list, filtered by a stored filter or by a search substring. The
 * list has a clickable filter header at position 0 and a non-selectable footer. onCreateView loads
 * the filter from preferences and calls fillList. The search view, the filter activity's result
 * and the header's clear button each change searchSubstr or mThProgramsFilter and call fillList
 * again, which rebuilds the adapter and the header. In selection mode, a row tap or a confirmed
 * detail screen passes the Program to the Callback instead of opening the detail activity.
 */
package com.torlaria.gymup.presentation.handbooks.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ThProgramsFilter;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;

import java.util.List;

import org.json.JSONException;

import timber.log.Timber;

public class ThProgramsFragment extends MyFragment {
    public static final String OUTINTARG_TH_PROGRAM_ID = "th_program_id";
    private static final String ARGUMENT_IS_SELECTION_MODE = "isSelectionMode";
    /**
     * Request codes that let onActivityResult tell a program chosen on the detail screen apart
     * from a filter edited on the filter screen.
     */
    private final int REQUEST_PROGRAM_CHOOSING = 1;
    private final int REQUEST_FILTER_APPLYING = 2;
    /**
     * Read only from the fragment arguments in onCreateView; both the row click handler and the
     * adapter's info button check it.
     */
    private boolean mIsSelectionMode = false;
    /**
     * May stay null; in that case selection-mode choices are silently dropped.
     */
    private Callback mCallback;
    /**
     * Null means no search is active; any non-null value, even an empty string, makes fillList
     * search by substring and ignore the filter.
     */
    @Nullable private String searchSubstr = null;

    private ProgramManager mProgramManager;
    private ThProgramsFilter mThProgramsFilter;

    private ListView mLvThPrograms;
    private View mViHeaderForLV; // view-заголовок для ListView
    private ThProgramAdapter mAdapter;

    /**
     * Caches a row's subviews in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView tvName, tvComment, tvTags;
        ImageView ivLock, ivInfo;
    }

    public static ThProgramsFragment newInstance() {
        return new ThProgramsFragment();
    }

    /**
     * The selection flag travels in the arguments Bundle so that it survives fragment recreation
     * and is read back in onCreateView.
     */
    public static ThProgramsFragment newInstance_choosing() {
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_SELECTION_MODE, true);
        ThProgramsFragment f = new ThProgramsFragment();
        f.setArguments(args);
        return f;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_list, container, false);

        // The search text is restored before fillList runs below, so a recreated screen shows the
        // same search results.
        if (savedInstanceState != null) {
            searchSubstr = savedInstanceState.getString("searchSubstr");
        }

        Bundle args = getArguments();
        if (args != null) {
            mIsSelectionMode = args.getBoolean(ARGUMENT_IS_SELECTION_MODE, false);
        }

        mLvThPrograms = v.findViewById(R.id.lv_items);

        View viFooter = inflater.inflate(R.layout.ftr_fab_empty_space, null);
        mLvThPrograms.addFooterView(viFooter, null, false);

        mViHeaderForLV = inflater.inflate(R.layout.hdr_filter, mLvThPrograms, false);
        mViHeaderForLV.setOnClickListener(v1 -> startFilterActivity());
        // The header is added as selectable, so it takes list position 0 in item clicks and every
        // program row is shifted by one.
        mLvThPrograms.addHeaderView(mViHeaderForLV, null, true);

        mLvThPrograms.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                startFilterActivity();
                return;
            }
            // Subtracts one for the header, so a tap at list position 3 shows adapter item 2; the
            // footer is not selectable and never reaches this code.
            Program program = mAdapter.getItem(position - 1);
            if (mIsSelectionMode) {
                if (mCallback != null) {
                    mCallback.onProgramChosen(program);
                }
                return;
            }
            Intent intent = new Intent(mAct, ThProgramActivity.class);
            intent.putExtra(OUTINTARG_TH_PROGRAM_ID, program._id);
            startActivity(intent);
        });

        mProgramManager = ProgramManager.get();

        mThProgramsFilter = new ThProgramsFilter();
        try {
            // A JSON failure is only logged, which leaves the filter as freshly constructed.
            mThProgramsFilter.loadFromPreferences(1);
        } catch (JSONException e) {
            Timber.e(e);
        }

        // fillList needs mProgramManager and mThProgramsFilter, so it must run after both are set
        // above.
        fillList();

        // keep the soft keyboard hidden
        mAct.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called and the search
        // view never appears.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("searchSubstr", searchSubstr);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_PROGRAM_CHOOSING:
                if (data == null) return;
                // -1 marks a missing id; an id is passed on only when a callback is set.
                long programId = data.getLongExtra(ThProgramsFragment.OUTINTARG_TH_PROGRAM_ID, -1);
                if (programId != -1 && mCallback != null) {
                    Program program = null;
                    try {
                        // Program loads by id and throws NoEntityException when no row exists; in
                        // that case nothing is delivered.
                        program = new Program(programId);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                    }
                    if (program != null) {
                        mCallback.onProgramChosen(program);
                    }
                }
                break;
            // The filter screen works through preferences, so the filter is reloaded from them
            // before the list is refilled.
            case REQUEST_FILTER_APPLYING:
                try {
                    mThProgramsFilter.loadFromPreferences(1);
                } catch (JSONException e) {
                    Timber.e(e);
                }
                fillList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thprograms, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem miSearch = menu.findItem(R.id.menu_search);
        // Runs each time the menu is prepared: it restores the query without submitting it and
        // attaches the listeners again.
        SearchView v = (SearchView) MenuItemCompat.getActionView(miSearch);
        if (searchSubstr != null) {
            v.setQuery(searchSubstr, false);
        }
        v.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke queries the manager again and replaces the adapter; clearing the
                // text gives "" and not null, so search mode stays on.
                searchSubstr = newText;
                fillList();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Closing the search reloads the filter from preferences, because fillList reset it while
        // searching. The menu is then invalidated so it is prepared afresh.
        v.setOnCloseListener(() -> {
            searchSubstr = null;
            try {
                mThProgramsFilter.loadFromPreferences(1);
            } catch (JSONException e) {
                Timber.e(e);
            }
            fillList();
            mAct.invalidateOptionsMenu();
            return false;
        });
    }

    @Override
    public void scrollContentToTop() {
        mLvThPrograms.smoothScrollToPosition(0);
    }

    private void startFilterActivity() {
        Intent intent = new Intent(mAct, ThProgramsFilterActivity.class);
        startActivityForResult(intent, REQUEST_FILTER_APPLYING);
    }

    private void fillList() {
        List<Program> thPrograms;
        if (searchSubstr == null) {
            thPrograms = mProgramManager.getThProgramsByFilter(mThProgramsFilter);
        } else {
            // Resetting makes fillHeader hide the filter header during a search; the close
            // listener restores the filter from preferences.
            mThProgramsFilter.reset();
            thPrograms = mProgramManager.getThProgramsBySubstring(searchSubstr);
        }
        // A new adapter is built on each call instead of updating the old one, which also returns
        // the list to its first position.
        mAdapter = new ThProgramAdapter(mAct, thPrograms);
        mLvThPrograms.setAdapter(mAdapter);

        fillHeader();
    }

    private void fillHeader() {
        // The description and the clear button are shown only when the filter has criteria.
        if (!mThProgramsFilter.isEmpty()) {
            mViHeaderForLV.findViewById(R.id.ll_hideSection).setVisibility(View.VISIBLE);
            ((TextView) mViHeaderForLV.findViewById(R.id.tvFilter)).setText(
                    mThProgramsFilter.getTextDescription());
            // The clear button resets the in-memory filter and refills the list; the listener is
            // attached again each time the header is refilled.
            mViHeaderForLV.findViewById(R.id.ivClear).setOnClickListener(view -> {
                mThProgramsFilter.reset();
                fillList();
            });
        } else {
            mViHeaderForLV.findViewById(R.id.ll_hideSection).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFabClicked() {
        startFilterActivity();
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_filter_list_white_24dp;
    }

    public interface Callback {
        void onProgramChosen(Program program);
    }

    // adapter

    private class ThProgramAdapter extends ArrayAdapter<Program> {
        private final Context context;

        ThProgramAdapter(Context context, List<Program> programs) {
            super(context, R.layout.item_th_program, programs);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row;
            ViewHolder holder;
            // The row is inflated and its holder built only when no recycled view is offered;
            // otherwise the cached holder is reused.
            if (convertView == null) {
                row = LayoutInflater.from(context).inflate(R.layout.item_th_program, parent, false);
                holder = new ViewHolder();
                holder.tvName = row.findViewById(R.id.tv_title);
                holder.tvComment = row.findViewById(R.id.tv_comment);
                holder.tvTags = row.findViewById(R.id.tv_tags);
                holder.ivLock = row.findViewById(R.id.iv_lock);
                holder.ivInfo = row.findViewById(R.id.ib_info);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            Program program = getItem(position);
            // Both branches set every visibility, because a recycled row may still show a previous
            // program's lock, info button or comment.
            holder.ivLock.setVisibility((program.isLocked()) ? View.VISIBLE : View.GONE);
            if (mIsSelectionMode) {
                holder.ivInfo.setVisibility(View.VISIBLE);
                // The info button opens the detail screen in selection mode for a result; a
                // confirmed choice comes back through onActivityResult as
                // REQUEST_PROGRAM_CHOOSING.
                holder.ivInfo.setOnClickListener(v -> {
                    Intent intent = new Intent(mAct, ThProgramActivity.class);
                    intent.putExtra(OUTINTARG_TH_PROGRAM_ID, program._id);
                    intent.putExtra("mode", 1);
                    intent.putExtra(ARGUMENT_IS_SELECTION_MODE, true);
                    startActivityForResult(intent, REQUEST_PROGRAM_CHOOSING);
                });
            } else {
                holder.ivInfo.setVisibility(View.GONE);
            }

            holder.tvName.setText(program.getName());
            // The comment is hidden by default and shown only when a description exists, which
            // clears stale text left from recycling.
            holder.tvComment.setVisibility(View.GONE);
            String description = program.getDescription();
            if (description != null) {
                holder.tvComment.setVisibility(View.VISIBLE);
                // Line breaks become spaces so the description reads as one line in the row.
                holder.tvComment.setText(description.replace("\n", " "));
            }
            holder.tvTags.setText(program.getTags());

            return row;
        }
    }

}
