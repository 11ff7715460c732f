/*
 * Turns a mixed list of Combinable items into rows: each item's type number picks a holder class
 * when rows are created and a bind call when they are filled. Listeners are handed to holders only
 * at creation, so the setters have to run before the list is first shown. getItemsInSection lets a
 * caller take the whole run of photos around one position, bounded by the nearest non-photo rows
 * on each side.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotosFilter;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleBPoseItem;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleDateItem;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.FabSpaceHolder;
import com.torlaria.gymup.presentation.base.list_common.HintHolder;
import com.torlaria.gymup.presentation.base.list_common.MyRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list of BPhotos, recycler.
 */
public class BPhotoAdapter extends MyRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Each listener is read once, when its holder is built; a setter called later does not reach
     * holders that already exist.
     */
    private BPhotoHolder.BPhotoListener mBPhotoListener;
    private FilterHolder.FilterListener mFilterListener;
    private HintHolder.HintListener mHintListener;
    private TitleDateHolder.TitleDateListener mTitleDateListener;
    private TitleBPoseHolder.TitleBPoseListener mTitleBPoseListener;

    public BPhotoAdapter(My3Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any type number without its own case, 4 included, gets the empty FAB space row, which
        // takes no listener.
        switch (viewType) {
            case 5: // hint
                return new HintHolder(inflater.inflate(R.layout.partial_screen_hint, parent, false), mHintListener);
            case 0: // filter
                return new FilterHolder(mAct, inflater.inflate(R.layout.item_body_filter, parent, false), mFilterListener);
            case 6: // pose title
                return new TitleBPoseHolder(inflater.inflate(R.layout.item_title1, parent, false), mTitleBPoseListener);
            case 1: // date title
                return new TitleDateHolder(inflater.inflate(R.layout.item_title2, parent, false), mTitleDateListener);
            case 7: // body photo
                return new BPhotoHolder(inflater.inflate(R.layout.item_bphoto2, parent, false), mBPhotoListener);
            case 4: // space under FAB
            default:
                return new FabSpaceHolder(inflater.inflate(R.layout.ftr_fab_empty_space, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Hint and FAB space rows (types 5 and 4) are not bound and show only what their layout
        // and constructor set up. Each cast relies on the holder having been created for the same
        // type number that getItemType returns here.
        Combinable item = mItemList.get(position);
        switch (item.getItemType()) {
            case 0:
                ((FilterHolder) holder).bindView((BPhotosFilter) item);
                break;
            case 6:
                ((TitleBPoseHolder) holder).bindView((TitleBPoseItem) item);
                break;
            case 1:
                ((TitleDateHolder) holder).bindView((TitleDateItem) item);
                break;
            case 7:
                ((BPhotoHolder) holder).bindView((BPhoto) item);
                break;
        }
    }

    /**
     * The photo listener receives adapter positions rather than BPhoto objects, so its owner looks
     * the item up itself.
     */
    public void setListener(BPhotoHolder.BPhotoListener listener) {
        mBPhotoListener = listener;
    }

    public void setFilterListener(FilterHolder.FilterListener filterListener) {
        mFilterListener = filterListener;
    }

    public void setHintListener(HintHolder.HintListener hintListener) {
        mHintListener = hintListener;
    }

    public void setTitleDateListener(TitleDateHolder.TitleDateListener titleDateListener) {
        mTitleDateListener = titleDateListener;
    }

    public void setTitleBPoseListener(TitleBPoseHolder.TitleBPoseListener titleBPoseListener) {
        mTitleBPoseListener = titleBPoseListener;
    }

    /**
     * Returns list of items (BPhoto) that belongs one section (for example, items of one date).
     *
     * @param nItem position in list
     * @return items of the section containing the given position
     */
    public List<BPhoto> getItemsInSection(int nItem) {
        // Walks backwards from nItem while the neighbours are photos (type 7); the first
        // non-photo, such as a title, ends the section.
        int nItemStart = nItem;
        for (int i = (nItem - 1); i >= 0; i--) { // iterate down
            if (mItemList.get(i).getItemType() != 7) break;
            nItemStart = i;
        }
        int nItemEnd = nItem;
        // Walks forwards the same way up to the next non-photo row or the end of the list.
        for (int i = (nItem + 1); i < mItemList.size(); i++) { // iterate up
            if (mItemList.get(i).getItemType() != 7) break;
            nItemEnd = i;
        }
        // For [filter, date, photo, photo, photo, date, photo] and nItem 3, the start settles at 2
        // and the end at 4, so positions 2 to 4 come back. nItem itself is always included.
        List<BPhoto> bPhotoList = new ArrayList<>();
        for (int i = nItemStart; i <= nItemEnd; i++) {
            bPhotoList.add((BPhoto) mItemList.get(i));
        }
        return bPhotoList;
    }

    /**
     * Interface that listens to click events in list.
     */
    public interface ActionListener {
        void OnItemClick(BPhoto bPhoto);

        void OnItemLongClick(BPhoto bPhoto);
    }
}
