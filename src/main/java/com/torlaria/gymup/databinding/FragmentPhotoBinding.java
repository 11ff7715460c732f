/*
 * Wraps the inflated photo layout in a typed holder with a ScrollView root. The holder includes a
 * comment widget, a circular image, several section layouts and two included layouts, and each
 * included layout is wrapped in its own nested binding. inflate always creates the view and then
 * hands it to bind. bind resolves all required views one by one and returns the holder only when
 * every lookup succeeds. Otherwise it throws NullPointerException with the resource name of the
 * first missing ID.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.widget.CommentView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Класс для привязки фрагмента с фото
 */
@SuppressWarnings("NullableProblems")
public final class FragmentPhotoBinding implements ViewBinding {
    /**
     * Holds the same ScrollView as stubIdForScrollAutoSaving, since both come from casting the
     * root in bind.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final CommentView cvComment;
    @NonNull
    public final ImageView ibClearPose;
    @NonNull
    public final PartialDateTimeBinding incDateTime;
    @NonNull
    public final PartialPhotoBinding incPhoto;
    @NonNull
    public final CircleImageView ivImage;
    @NonNull
    public final LinearLayout llDateTimeSection;
    @NonNull
    public final LinearLayout llPhotoSection;
    @NonNull
    public final LinearLayout llPoseSection;
    @NonNull
    public final LinearLayout llThBPoseSection;
    @NonNull
    public final ScrollView stubIdForScrollAutoSaving;
    @NonNull
    public final TextView tvPose;

    /**
     * Parameter order matches the order in which bind finds the views, and the root comes first.
     */
    private FragmentPhotoBinding (
        @NonNull ScrollView rootView,
        @NonNull CommentView cvComment,
        @NonNull ImageView ibClearPose,
        @NonNull PartialDateTimeBinding incDateTime,
        @NonNull PartialPhotoBinding incPhoto,
        @NonNull CircleImageView ivImage,
        @NonNull LinearLayout llDateTimeSection,
        @NonNull LinearLayout llPhotoSection,
        @NonNull LinearLayout llPoseSection,
        @NonNull LinearLayout llThBPoseSection,
        @NonNull ScrollView stubIdForScrollAutoSaving,
        @NonNull TextView tvPose
    ) {
        this.rootView = rootView;
        this.cvComment = cvComment;
        this.ibClearPose = ibClearPose;
        this.incDateTime = incDateTime;
        this.incPhoto = incPhoto;
        this.ivImage = ivImage;
        this.llDateTimeSection = llDateTimeSection;
        this.llPhotoSection = llPhotoSection;
        this.llPoseSection = llPoseSection;
        this.llThBPoseSection = llThBPoseSection;
        this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
        this.tvPose = tvPose;
    }

    @Override
    @NonNull
    public ScrollView getRoot () {
        return rootView;
    }

    @NonNull
    public static FragmentPhotoBinding inflate (@NonNull LayoutInflater inflater) {
        // No parent means default layout params and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPhotoBinding inflate (
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // Passing false keeps the inflater from attaching, so the method returns the layout's own
        // root even when a parent is supplied.
        View root = inflater.inflate(R.layout.fragment_photo, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true, because parent.addView on null
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPhotoBinding bind (@NonNull View rootView) {
        // id is updated before each lookup so that the final throw can name whichever view was not
        // found.
        int id = R.id.cv_comment;
        // findChildViewById is generic, so its result is cast to the declared type on assignment.
        // A view with this ID but a different class throws ClassCastException instead of the
        // missing-view error.
        CommentView cvComment = ViewBindings.findChildViewById(rootView, R.id.cv_comment);
        if (cvComment != null) {
            id = R.id.ib_clearPose;
            ImageView ibClearPose = ViewBindings.findChildViewById(rootView, R.id.ib_clearPose);
            if (ibClearPose != null) {
                id = R.id.inc_dateTime;
                // The included layout is fetched as a plain View and then wrapped in
                // PartialDateTimeBinding.
                View incDateTime = ViewBindings.findChildViewById(rootView, R.id.inc_dateTime);
                if (incDateTime != null) {
                    PartialDateTimeBinding binding_incDateTime = PartialDateTimeBinding.bind(incDateTime);

                    id = R.id.inc_photo;
                    View incPhoto = ViewBindings.findChildViewById(rootView, R.id.inc_photo);
                    if (incPhoto != null) {
                        // Same pattern for the photo include, which gets its own
                        // PartialPhotoBinding.
                        PartialPhotoBinding binding_incPhoto = PartialPhotoBinding.bind(incPhoto);

                        id = R.id.iv_image;
                        CircleImageView ivImage = ViewBindings.findChildViewById(rootView, R.id.iv_image);
                        if (ivImage != null) {
                            id = R.id.ll_dateTimeSection;
                            LinearLayout llDateTimeSection = ViewBindings.findChildViewById(rootView, R.id.ll_dateTimeSection);
                            if (llDateTimeSection != null) {
                                id = R.id.ll_photoSection;
                                LinearLayout llPhotoSection = ViewBindings.findChildViewById(rootView, R.id.ll_photoSection);
                                if (llPhotoSection != null) {
                                    id = R.id.ll_poseSection;
                                    LinearLayout llPoseSection = ViewBindings.findChildViewById(rootView, R.id.ll_poseSection);
                                    if (llPoseSection != null) {
                                        id = R.id.ll_thBPoseSection;
                                        LinearLayout llThBPoseSection = ViewBindings.findChildViewById(rootView, R.id.ll_thBPoseSection);
                                        if (llThBPoseSection != null) {
                                            // The root is cast here, after the ll_ lookups
                                            // succeed. An earlier missing view is therefore
                                            // reported before a wrong root type would raise
                                            // ClassCastException.
                                            ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;
                                            id = R.id.tv_pose;
                                            TextView tvPose = ViewBindings.findChildViewById(rootView, R.id.tv_pose);
                                            if (tvPose != null) {
                                                // rootView is cast again for the private root field,
                                                // so two fields end up holding the same ScrollView.
                                                return new FragmentPhotoBinding(
                                                    (ScrollView) rootView,
                                                    cvComment,
                                                    ibClearPose,
                                                    binding_incDateTime,
                                                    binding_incPhoto,
                                                    ivImage,
                                                    llDateTimeSection,
                                                    llPhotoSection,
                                                    llPoseSection,
                                                    llThBPoseSection,
                                                    stubIdForScrollAutoSaving,
                                                    tvPose);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if every view through ll_thBPoseSection is present but tv_pose is absent,
        // id was last set to R.id.tv_pose, and that name is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
