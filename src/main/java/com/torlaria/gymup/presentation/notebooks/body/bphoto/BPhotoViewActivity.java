/*
 * Shows a full-screen, swipeable pager of body photos whose ids and start position arrive in the
 * launching intent. mBPhotoList holds the loaded photos and mCurrPos the one shown. The toolbar
 * menu edits, deletes or externally opens the current photo, and the list is reloaded or trimmed
 * to match. mIsItemsChanged records whether anything was edited or deleted. Back, pull-down and
 * external opening each return RESULT_OK when it is set, and deleting the last photo returns
 * RESULT_OK directly.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.presentation.base.activity.My1Activity;
import com.torlaria.gymup.feature.bphoto.presentation.bphoto.main.widget.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.library.widget.PullBackLayout;

import timber.log.Timber;

/**
 * Обеспечивает просмотр фото тела
 */
public class BPhotoViewActivity extends My1Activity {
    public static final String EXTRA_BPHOTO_IDS = "bphoto_ids";
    public static final String EXTRA_BPHOTO_POS = "bphoto_pos";
    /**
     * Request code for the edit screen; an OK result reloads the current photo.
     */
    private final int REQUEST_BPHOTO_CHANGING = 1;
    @NonNull
    private final List<BPhoto> mBPhotoList = new ArrayList<>();
    private PhotoAdapter mAdapter;
    private HackyViewPager mViewPager;
    private FrameLayout mFlRoot;
    private ActionBar mActionBar;
    private int mCurrPos;
    private boolean mIsItemsChanged = false;    // были ли изменения в списке фото

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_pager);

        // Every id must load. If any is missing, handleNoEntityException takes over and setup
        // stops before any view is bound.
        long[] bPhotoIds = this.getIntent().getLongArrayExtra(EXTRA_BPHOTO_IDS);
        int bPhotoPos = this.getIntent().getIntExtra(EXTRA_BPHOTO_POS, 0);

        try {
            for (long bPhotoId : bPhotoIds) {
                mBPhotoList.add(new BPhoto(bPhotoId));
            }
        } catch (NoEntityException e) {
            Timber.e(e);
            handleNoEntityException();
            return;
        }

        PullBackLayout pullBackLayout = findViewById(R.id.pbl_puller);
        mFlRoot = findViewById(R.id.ll_root);
        mViewPager = findViewById(R.id.viewpager);
        mAdapter = new PhotoAdapter(this);
        mViewPager.setAdapter(mAdapter);
        // The start page is set before the listener is added, so the first position is applied by
        // the explicit onPhotoChanged call below.
        mViewPager.setCurrentItem(bPhotoPos);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPhotoChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only a completed pull acts; see PullCallback.
        pullBackLayout.setCallback(new PullCallback());

        MaterialToolbar myToolBar = findViewById(R.id.toolbar2);
        setSupportActionBar(myToolBar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(R.string.bPhoto_viewPhoto_title);
        }
        // Runs after the toolbar setup because it writes the subtitle; it also sets mCurrPos for
        // the first page.
        onPhotoChanged(bPhotoPos);

        mNotTouchScreenOrientation = true;
    }

    @Override
    public void onBackPressed() {
        // если есть изменения, назад посылаем Ok
        if (mIsItemsChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_BPHOTO_CHANGING:
                if (resultCode == RESULT_OK) {
                    // The edited photo is reloaded by id and replaces the list entry at the same
                    // position. The menu is rebuilt because whether the file exists may have
                    // changed.
                    invalidateOptionsMenu();
                    BPhoto bPhoto;
                    try {
                        bPhoto = new BPhoto(mBPhotoList.get(mCurrPos)._id);
                    } catch (NoEntityException e) {
                        Timber.e(e);
                        return;
                    }
                    mBPhotoList.set(mCurrPos, bPhoto);
                    mAdapter.notifyDataSetChanged();
                    mIsItemsChanged = true;
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_body_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Open in external app" shows only when storage is mounted and the current photo's file
        // exists.
        boolean isOpenBphotoToExtAppPossible = StorageHelper.isSdMounted() && mBPhotoList.get(mCurrPos).isPhotoExistOnSD();
        menu.findItem(R.id.menu_openInExtApp).setVisible(isOpenBphotoToExtAppPossible);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_delete) {
            showDeleteDialog(() -> {
                // The photo is deleted first and then removed from the list. After
                // notifyDataSetChanged, mCurrPos is refreshed from the pager's current item, since
                // the old index now points at a different photo or past the end.
                BPhotoManager.get().deleteBphoto(mBPhotoList.get(mCurrPos));
                mBPhotoList.remove(mCurrPos);
                if (mBPhotoList.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mIsItemsChanged = true;
                    mAdapter.notifyDataSetChanged();
                    int currPos = mViewPager.getCurrentItem();
                    onPhotoChanged(currPos);
                }
            });
            return true;
        } else if (itemId == R.id.menu_edit) {
            // Opens the edit screen for the current photo's id; its result comes back under
            // REQUEST_BPHOTO_CHANGING.
            Intent intent = BPhotoActivity.getStartIntent_edit(this, mBPhotoList.get(mCurrPos)._id);
            startActivityForResult(intent, REQUEST_BPHOTO_CHANGING);
            return true;
        } else if (itemId == R.id.menu_openInExtApp) {
            Intent viewImageIntent = IntentUtils.getViewImageIntent(mApp, mBPhotoList.get(mCurrPos).getFullPathOnSD());
            if (checkIntent(viewImageIntent)) {
                startActivity(viewImageIntent);
                // Leaving for the external viewer also finishes this screen, after reporting any
                // earlier changes.
                if (mIsItemsChanged) {
                    setResult(RESULT_OK);
                }
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onPhotoChanged(int position) {
        mCurrPos = position;
        // Example: position 0 of 5 photos shows "1/5".
        mActionBar.setSubtitle((position + 1) + "/" + mBPhotoList.size());
    }


    /**
     * Only onPullComplete acts. It reports changes the same way back does, then closes with the
     * shared-element transition.
     */
    private class PullCallback implements ooo.oxo.library.widget.PullBackLayout.Callback {
        PullCallback() {
        }

        @Override
        public void onPullStart() {
        }

        @Override
        public void onPull(float progress) {
        }

        @Override
        public void onPullCancel() {
        }

        @Override
        public void onPullComplete() {
            if (mIsItemsChanged) {
                setResult(RESULT_OK);
            }
            supportFinishAfterTransition();
        }
    }

    public class PhotoAdapter extends PagerAdapter {
        private final LayoutInflater mLayoutInflater;

        PhotoAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mBPhotoList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so
            // reloaded or deleted photos show at once.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mLayoutInflater.inflate(R.layout.item_bphoto, container, false);
            PhotoView ivImage = view.findViewById(R.id.iv_image);
            TextView tvMainInfo = view.findViewById(R.id.tv_mainInfo);
            TextView tvComment = view.findViewById(R.id.tv_comment);

            BPhoto bPhoto = mBPhotoList.get(position);
            // The main line is the photo's date/time, followed by " • " and the pose name when a
            // pose is set.
            String mainInfo = DateUtils.getMyDateTime2(mApp, bPhoto.fixDateTime);
            if (bPhoto.thBPoseId != -1) {
                mainInfo += " \u2022 " + bPhoto.getThBPose().name;
            }
            tvMainInfo.setText(mainInfo);
            tvComment.setVisibility(View.GONE);
            // The comment view is hidden unless the comment is non-null; an empty comment still
            // shows the view.
            if (bPhoto.comment != null) {
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(bPhoto.comment);
            }
            Bitmap bitmap = bPhoto.getPhotoFromSD(); // first, try to get file photo
            // Falls back to the thumbnail kept in the database when no bitmap comes from the file.
            if (bitmap == null) {
                bitmap = bPhoto.getThumbnailPhotoFromDb();
            }
            ivImage.setImageBitmap(bitmap);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added; the object is that same view, as
            // isViewFromObject expects.
            container.removeView((FrameLayout) object);
        }
    }
}
