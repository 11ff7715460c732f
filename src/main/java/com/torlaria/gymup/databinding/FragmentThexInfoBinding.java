/*
 * Holds direct references to the views of the R.layout.fragment_thex_info screen, so callers reach
 * them through fields instead of repeated lookups. A caller gets an instance from inflate, which
 * builds the layout and hands its root to bind, or from bind alone when the view tree already
 * exists. bind looks up each child id in a fixed order and wraps the included posts layout in its
 * own binding. Only when every view is found does it pass them all to the private constructor; the
 * first absent id ends the search with a NullPointerException naming that id. The root ScrollView
 * serves both as getRoot() and as stubIdForScrollAutoSaving, and every field is final, so an
 * instance never changes after bind returns.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.widget.CommentView;
import com.google.android.material.button.MaterialButton;

/**
 * An instance stays tied to the single view tree given to bind, because no field can be
 * reassigned; binding a second tree takes a second call to bind.
 */
public final class FragmentThexInfoBinding implements ViewBinding {
    /**
     * The layout root as passed to bind, cast to ScrollView; getRoot returns it, and it is the
     * same object later stored in stubIdForScrollAutoSaving.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * The fields from here down can be used without null checks, because bind refuses to build an
     * instance unless each of its lookups returned a view.
     */
    @NonNull
    public final MaterialButton btnAddCameraPhoto;

    @NonNull
    public final MaterialButton btnAddCameraPhoto2;

    @NonNull
    public final MaterialButton btnAddGalleryPhoto;

    @NonNull
    public final MaterialButton btnAddGalleryPhoto2;

    @NonNull
    public final MaterialButton btnExpand;

    @NonNull
    public final MaterialButton btnMainAction;

    @NonNull
    public final CommentView cvComment;

    @NonNull
    public final EditText etCustomName;

    @NonNull
    public final EditText etGuide;

    /**
     * Unlike the other fields, this holds a nested binding rather than a View. bind finds the
     * included layout's root by the inc_posts id and binds it, so that layout's own views are
     * reached through this field.
     */
    @NonNull
    public final PartialPostsThexerciseBinding incPosts;

    /**
     * Like every field below, these image views are found only by id. bind checks that they are
     * present, not their visibility or content.
     */
    @NonNull
    public final ImageView ivClearEquipment;

    @NonNull
    public final ImageView ivClearForce;

    @NonNull
    public final ImageView ivClearLevel;

    @NonNull
    public final ImageView ivClearMainMuscleWorked;

    @NonNull
    public final ImageView ivClearMechanicsType;

    @NonNull
    public final ImageView ivClearOtherMuscles;

    @NonNull
    public final ImageView ivClearType;

    @NonNull
    public final ImageView ivEditImages;

    @NonNull
    public final ImageView ivEditName;

    @NonNull
    public final ImageView ivMusclesScheme;

    @NonNull
    public final ImageView ivPlayVideoIcon;

    @NonNull
    public final LinearLayout llAnalogsContainer;

    @NonNull
    public final LinearLayout llAnalogsSection;

    @NonNull
    public final LinearLayout llBuiltImagesSection;

    @NonNull
    public final LinearLayout llBuiltNameSection;

    @NonNull
    public final LinearLayout llCustomNameSection;

    @NonNull
    public final LinearLayout llEquipmentSection;

    @NonNull
    public final LinearLayout llForceSection;

    @NonNull
    public final LinearLayout llGuideSection;

    @NonNull
    public final LinearLayout llLevelSection;

    @NonNull
    public final LinearLayout llMainMuscleWorkedSection;

    @NonNull
    public final LinearLayout llMechanicsTypeSection;

    @NonNull
    public final LinearLayout llMusclesSchemeSection;

    @NonNull
    public final LinearLayout llOtherMusclesSection;

    @NonNull
    public final LinearLayout llPhotosSection;

    @NonNull
    public final LinearLayout llPostsSection;

    @NonNull
    public final LinearLayout llReplacedImagesSection;

    @NonNull
    public final LinearLayout llTypeSection;

    @NonNull
    public final LinearLayout llVideoSection;

    /**
     * These RecyclerViews are only located here; this class sets no adapter or layout manager on
     * them, so that setup happens wherever the binding is used.
     */
    @NonNull
    public final RecyclerView rvInnerImages;

    @NonNull
    public final RecyclerView rvPhotos;

    @NonNull
    public final RecyclerView rvReplacedImages;

    /**
     * Not looked up by id: bind assigns the root itself here. This field and getRoot() therefore
     * return the same ScrollView, and a layout whose root is not a ScrollView cannot be bound.
     */
    @NonNull
    public final ScrollView stubIdForScrollAutoSaving;

    @NonNull
    public final TextView tvCustomNameTitle;

    @NonNull
    public final TextView tvEquipment;

    @NonNull
    public final TextView tvForce;

    @NonNull
    public final TextView tvInnerName;

    @NonNull
    public final TextView tvLevel;

    @NonNull
    public final TextView tvMainMuscleWorked;

    @NonNull
    public final TextView tvMechanicsType;

    @NonNull
    public final TextView tvNoImages;

    @NonNull
    public final TextView tvOtherMuscles;

    @NonNull
    public final TextView tvType;

    /**
     * Typed as plain View, so any view class carrying vi_dividerUnderComment passes bind's lookup
     * without a cast failure; only the id's presence is checked.
     */
    @NonNull
    public final View viDividerUnderComment;

    /**
     * Only bind calls this, and only once every view has been found. Many neighbouring parameters
     * share a type, such as the long run of LinearLayouts, so swapping two arguments here or at
     * the call in bind still compiles but points a field at the wrong view. Keep the parameter
     * list, the argument list and the field list in the same order.
     */
    private FragmentThexInfoBinding(@NonNull ScrollView rootView,
            @NonNull MaterialButton btnAddCameraPhoto, @NonNull MaterialButton btnAddCameraPhoto2,
            @NonNull MaterialButton btnAddGalleryPhoto, @NonNull MaterialButton btnAddGalleryPhoto2,
            @NonNull MaterialButton btnExpand, @NonNull MaterialButton btnMainAction,
            @NonNull CommentView cvComment, @NonNull EditText etCustomName,
            @NonNull EditText etGuide, @NonNull PartialPostsThexerciseBinding incPosts,
            @NonNull ImageView ivClearEquipment, @NonNull ImageView ivClearForce,
            @NonNull ImageView ivClearLevel, @NonNull ImageView ivClearMainMuscleWorked,
            @NonNull ImageView ivClearMechanicsType, @NonNull ImageView ivClearOtherMuscles,
            @NonNull ImageView ivClearType, @NonNull ImageView ivEditImages,
            @NonNull ImageView ivEditName, @NonNull ImageView ivMusclesScheme,
            @NonNull ImageView ivPlayVideoIcon, @NonNull LinearLayout llAnalogsContainer,
            @NonNull LinearLayout llAnalogsSection, @NonNull LinearLayout llBuiltImagesSection,
            @NonNull LinearLayout llBuiltNameSection, @NonNull LinearLayout llCustomNameSection,
            @NonNull LinearLayout llEquipmentSection, @NonNull LinearLayout llForceSection,
            @NonNull LinearLayout llGuideSection, @NonNull LinearLayout llLevelSection,
            @NonNull LinearLayout llMainMuscleWorkedSection,
            @NonNull LinearLayout llMechanicsTypeSection,
            @NonNull LinearLayout llMusclesSchemeSection,
            @NonNull LinearLayout llOtherMusclesSection, @NonNull LinearLayout llPhotosSection,
            @NonNull LinearLayout llPostsSection, @NonNull LinearLayout llReplacedImagesSection,
            @NonNull LinearLayout llTypeSection, @NonNull LinearLayout llVideoSection,
            @NonNull RecyclerView rvInnerImages, @NonNull RecyclerView rvPhotos,
            @NonNull RecyclerView rvReplacedImages, @NonNull ScrollView stubIdForScrollAutoSaving,
            @NonNull TextView tvCustomNameTitle, @NonNull TextView tvEquipment,
            @NonNull TextView tvForce, @NonNull TextView tvInnerName, @NonNull TextView tvLevel,
            @NonNull TextView tvMainMuscleWorked, @NonNull TextView tvMechanicsType,
            @NonNull TextView tvNoImages, @NonNull TextView tvOtherMuscles,
            @NonNull TextView tvType, @NonNull View viDividerUnderComment) {
        // Plain assignments with no checks; the non-null guarantee comes entirely from the lookups
        // in bind, so any other call made from inside this class would have to supply the same
        // guarantee itself.
        this.rootView = rootView;
        this.btnAddCameraPhoto = btnAddCameraPhoto;
        this.btnAddCameraPhoto2 = btnAddCameraPhoto2;
        this.btnAddGalleryPhoto = btnAddGalleryPhoto;
        this.btnAddGalleryPhoto2 = btnAddGalleryPhoto2;
        this.btnExpand = btnExpand;
        this.btnMainAction = btnMainAction;
        this.cvComment = cvComment;
        this.etCustomName = etCustomName;
        this.etGuide = etGuide;
        this.incPosts = incPosts;
        this.ivClearEquipment = ivClearEquipment;
        this.ivClearForce = ivClearForce;
        this.ivClearLevel = ivClearLevel;
        this.ivClearMainMuscleWorked = ivClearMainMuscleWorked;
        this.ivClearMechanicsType = ivClearMechanicsType;
        this.ivClearOtherMuscles = ivClearOtherMuscles;
        this.ivClearType = ivClearType;
        this.ivEditImages = ivEditImages;
        this.ivEditName = ivEditName;
        this.ivMusclesScheme = ivMusclesScheme;
        this.ivPlayVideoIcon = ivPlayVideoIcon;
        this.llAnalogsContainer = llAnalogsContainer;
        this.llAnalogsSection = llAnalogsSection;
        this.llBuiltImagesSection = llBuiltImagesSection;
        this.llBuiltNameSection = llBuiltNameSection;
        this.llCustomNameSection = llCustomNameSection;
        this.llEquipmentSection = llEquipmentSection;
        this.llForceSection = llForceSection;
        this.llGuideSection = llGuideSection;
        this.llLevelSection = llLevelSection;
        this.llMainMuscleWorkedSection = llMainMuscleWorkedSection;
        this.llMechanicsTypeSection = llMechanicsTypeSection;
        this.llMusclesSchemeSection = llMusclesSchemeSection;
        this.llOtherMusclesSection = llOtherMusclesSection;
        this.llPhotosSection = llPhotosSection;
        this.llPostsSection = llPostsSection;
        this.llReplacedImagesSection = llReplacedImagesSection;
        this.llTypeSection = llTypeSection;
        this.llVideoSection = llVideoSection;
        this.rvInnerImages = rvInnerImages;
        this.rvPhotos = rvPhotos;
        this.rvReplacedImages = rvReplacedImages;
        this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
        this.tvCustomNameTitle = tvCustomNameTitle;
        this.tvEquipment = tvEquipment;
        this.tvForce = tvForce;
        this.tvInnerName = tvInnerName;
        this.tvLevel = tvLevel;
        this.tvMainMuscleWorked = tvMainMuscleWorked;
        this.tvMechanicsType = tvMechanicsType;
        this.tvNoImages = tvNoImages;
        this.tvOtherMuscles = tvOtherMuscles;
        this.tvType = tvType;
        this.viDividerUnderComment = viDividerUnderComment;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Narrows the ViewBinding return type to ScrollView, so callers get the concrete root type
        // without a cast.
        return rootView;
    }

    @NonNull
    public static FragmentThexInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the returned root is detached and the
        // inflater has no parent from which to derive its layout params. The caller must add
        // getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentThexInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true. With true,
        // LayoutInflater returns the parent rather than the layout root, and bind needs the
        // ScrollView. Passing parent still lets the inflater build layout params that suit it.
        View root = inflater.inflate(R.layout.fragment_thex_info, parent, false);
        // Attaching is done by hand instead. parent must be non-null in this case: a null parent
        // with attachToParent true fails at addView with a NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any exception from bind propagates to the caller. When attachToParent is true, the root
        // has already been added to parent by this point, so a failed bind leaves it attached.
        return bind(root);
    }

    /**
     * Works on an existing tree as well as one fresh from inflate. rootView must be a ScrollView
     * whose descendants carry every id looked up below; otherwise the method throws instead of
     * returning.
     */
    @NonNull
    public static FragmentThexInfoBinding bind(@NonNull View rootView) {
        // Any missing view breaks out with its id, which is then reported.
        int id;
        // The labelled block gives a single error path: any break skips the return below and falls
        // through to the throw. The method therefore either returns a complete binding or throws,
        // and never yields a partial one.
        missingId: {
            // Each step sets id before its lookup, so when a break fires, id holds exactly the id
            // that was not found. Lookups run in field order and stop at the first gap: if both
            // btn_expand and tv_type were absent, only btn_expand would be reported. A view that
            // has the id but is not a MaterialButton fails the assignment with a
            // ClassCastException instead.
            id = R.id.btn_addCameraPhoto;
            MaterialButton btnAddCameraPhoto = ViewBindings.findChildViewById(rootView, id);
            if (btnAddCameraPhoto == null) {
                break missingId;
            }

            id = R.id.btn_addCameraPhoto2;
            MaterialButton btnAddCameraPhoto2 = ViewBindings.findChildViewById(rootView, id);
            if (btnAddCameraPhoto2 == null) {
                break missingId;
            }

            id = R.id.btn_addGalleryPhoto;
            MaterialButton btnAddGalleryPhoto = ViewBindings.findChildViewById(rootView, id);
            if (btnAddGalleryPhoto == null) {
                break missingId;
            }

            id = R.id.btn_addGalleryPhoto2;
            MaterialButton btnAddGalleryPhoto2 = ViewBindings.findChildViewById(rootView, id);
            if (btnAddGalleryPhoto2 == null) {
                break missingId;
            }

            id = R.id.btn_expand;
            MaterialButton btnExpand = ViewBindings.findChildViewById(rootView, id);
            if (btnExpand == null) {
                break missingId;
            }

            id = R.id.btn_mainAction;
            MaterialButton btnMainAction = ViewBindings.findChildViewById(rootView, id);
            if (btnMainAction == null) {
                break missingId;
            }

            id = R.id.cv_comment;
            CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
            if (cvComment == null) {
                break missingId;
            }

            id = R.id.et_customName;
            EditText etCustomName = ViewBindings.findChildViewById(rootView, id);
            if (etCustomName == null) {
                break missingId;
            }

            id = R.id.et_guide;
            EditText etGuide = ViewBindings.findChildViewById(rootView, id);
            if (etGuide == null) {
                break missingId;
            }

            id = R.id.inc_posts;
            // The include is fetched as a plain View because its root type belongs to the included
            // layout, not to this one.
            View incPosts = ViewBindings.findChildViewById(rootView, id);
            if (incPosts == null) {
                break missingId;
            }
            // The included root is handed to PartialPostsThexerciseBinding.bind, which resolves
            // that layout's own views. The constructor receives the resulting binding, not the
            // View.
            PartialPostsThexerciseBinding binding_incPosts = PartialPostsThexerciseBinding.bind(incPosts);

            id = R.id.iv_clearEquipment;
            ImageView ivClearEquipment = ViewBindings.findChildViewById(rootView, id);
            if (ivClearEquipment == null) {
                break missingId;
            }

            id = R.id.iv_clearForce;
            ImageView ivClearForce = ViewBindings.findChildViewById(rootView, id);
            if (ivClearForce == null) {
                break missingId;
            }

            id = R.id.iv_clearLevel;
            ImageView ivClearLevel = ViewBindings.findChildViewById(rootView, id);
            if (ivClearLevel == null) {
                break missingId;
            }

            id = R.id.iv_clearMainMuscleWorked;
            ImageView ivClearMainMuscleWorked = ViewBindings.findChildViewById(rootView, id);
            if (ivClearMainMuscleWorked == null) {
                break missingId;
            }

            id = R.id.iv_clearMechanicsType;
            ImageView ivClearMechanicsType = ViewBindings.findChildViewById(rootView, id);
            if (ivClearMechanicsType == null) {
                break missingId;
            }

            id = R.id.iv_clearOtherMuscles;
            ImageView ivClearOtherMuscles = ViewBindings.findChildViewById(rootView, id);
            if (ivClearOtherMuscles == null) {
                break missingId;
            }

            id = R.id.iv_clearType;
            ImageView ivClearType = ViewBindings.findChildViewById(rootView, id);
            if (ivClearType == null) {
                break missingId;
            }

            id = R.id.iv_editImages;
            ImageView ivEditImages = ViewBindings.findChildViewById(rootView, id);
            if (ivEditImages == null) {
                break missingId;
            }

            id = R.id.iv_editName;
            ImageView ivEditName = ViewBindings.findChildViewById(rootView, id);
            if (ivEditName == null) {
                break missingId;
            }

            id = R.id.iv_musclesScheme;
            ImageView ivMusclesScheme = ViewBindings.findChildViewById(rootView, id);
            if (ivMusclesScheme == null) {
                break missingId;
            }

            id = R.id.iv_playVideoIcon;
            ImageView ivPlayVideoIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayVideoIcon == null) {
                break missingId;
            }

            id = R.id.ll_analogsContainer;
            LinearLayout llAnalogsContainer = ViewBindings.findChildViewById(rootView, id);
            if (llAnalogsContainer == null) {
                break missingId;
            }

            id = R.id.ll_analogsSection;
            LinearLayout llAnalogsSection = ViewBindings.findChildViewById(rootView, id);
            if (llAnalogsSection == null) {
                break missingId;
            }

            id = R.id.ll_builtImagesSection;
            LinearLayout llBuiltImagesSection = ViewBindings.findChildViewById(rootView, id);
            if (llBuiltImagesSection == null) {
                break missingId;
            }

            id = R.id.ll_builtNameSection;
            LinearLayout llBuiltNameSection = ViewBindings.findChildViewById(rootView, id);
            if (llBuiltNameSection == null) {
                break missingId;
            }

            id = R.id.ll_customNameSection;
            LinearLayout llCustomNameSection = ViewBindings.findChildViewById(rootView, id);
            if (llCustomNameSection == null) {
                break missingId;
            }

            id = R.id.ll_equipmentSection;
            LinearLayout llEquipmentSection = ViewBindings.findChildViewById(rootView, id);
            if (llEquipmentSection == null) {
                break missingId;
            }

            id = R.id.ll_forceSection;
            LinearLayout llForceSection = ViewBindings.findChildViewById(rootView, id);
            if (llForceSection == null) {
                break missingId;
            }

            id = R.id.ll_guideSection;
            LinearLayout llGuideSection = ViewBindings.findChildViewById(rootView, id);
            if (llGuideSection == null) {
                break missingId;
            }

            id = R.id.ll_levelSection;
            LinearLayout llLevelSection = ViewBindings.findChildViewById(rootView, id);
            if (llLevelSection == null) {
                break missingId;
            }

            id = R.id.ll_mainMuscleWorkedSection;
            LinearLayout llMainMuscleWorkedSection = ViewBindings.findChildViewById(rootView, id);
            if (llMainMuscleWorkedSection == null) {
                break missingId;
            }

            id = R.id.ll_mechanicsTypeSection;
            LinearLayout llMechanicsTypeSection = ViewBindings.findChildViewById(rootView, id);
            if (llMechanicsTypeSection == null) {
                break missingId;
            }

            id = R.id.ll_musclesSchemeSection;
            LinearLayout llMusclesSchemeSection = ViewBindings.findChildViewById(rootView, id);
            if (llMusclesSchemeSection == null) {
                break missingId;
            }

            id = R.id.ll_otherMusclesSection;
            LinearLayout llOtherMusclesSection = ViewBindings.findChildViewById(rootView, id);
            if (llOtherMusclesSection == null) {
                break missingId;
            }

            id = R.id.ll_photosSection;
            LinearLayout llPhotosSection = ViewBindings.findChildViewById(rootView, id);
            if (llPhotosSection == null) {
                break missingId;
            }

            id = R.id.ll_postsSection;
            LinearLayout llPostsSection = ViewBindings.findChildViewById(rootView, id);
            if (llPostsSection == null) {
                break missingId;
            }

            id = R.id.ll_replacedImagesSection;
            LinearLayout llReplacedImagesSection = ViewBindings.findChildViewById(rootView, id);
            if (llReplacedImagesSection == null) {
                break missingId;
            }

            id = R.id.ll_typeSection;
            LinearLayout llTypeSection = ViewBindings.findChildViewById(rootView, id);
            if (llTypeSection == null) {
                break missingId;
            }

            id = R.id.ll_videoSection;
            LinearLayout llVideoSection = ViewBindings.findChildViewById(rootView, id);
            if (llVideoSection == null) {
                break missingId;
            }

            id = R.id.rv_innerImages;
            RecyclerView rvInnerImages = ViewBindings.findChildViewById(rootView, id);
            if (rvInnerImages == null) {
                break missingId;
            }

            id = R.id.rv_photos;
            RecyclerView rvPhotos = ViewBindings.findChildViewById(rootView, id);
            if (rvPhotos == null) {
                break missingId;
            }

            id = R.id.rv_replacedImages;
            RecyclerView rvReplacedImages = ViewBindings.findChildViewById(rootView, id);
            if (rvReplacedImages == null) {
                break missingId;
            }

            // No lookup and no id update here: the root itself is reused. This cast runs after the
            // RecyclerView lookups, so with a non-ScrollView root the method throws
            // ClassCastException at this line. The exception is a lookup above that already broke
            // out, in which case the NullPointerException path is taken instead.
            ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

            id = R.id.tv_customNameTitle;
            TextView tvCustomNameTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomNameTitle == null) {
                break missingId;
            }

            id = R.id.tv_equipment;
            TextView tvEquipment = ViewBindings.findChildViewById(rootView, id);
            if (tvEquipment == null) {
                break missingId;
            }

            id = R.id.tv_force;
            TextView tvForce = ViewBindings.findChildViewById(rootView, id);
            if (tvForce == null) {
                break missingId;
            }

            id = R.id.tv_innerName;
            TextView tvInnerName = ViewBindings.findChildViewById(rootView, id);
            if (tvInnerName == null) {
                break missingId;
            }

            id = R.id.tv_level;
            TextView tvLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvLevel == null) {
                break missingId;
            }

            id = R.id.tv_mainMuscleWorked;
            TextView tvMainMuscleWorked = ViewBindings.findChildViewById(rootView, id);
            if (tvMainMuscleWorked == null) {
                break missingId;
            }

            id = R.id.tv_mechanicsType;
            TextView tvMechanicsType = ViewBindings.findChildViewById(rootView, id);
            if (tvMechanicsType == null) {
                break missingId;
            }

            id = R.id.tv_noImages;
            TextView tvNoImages = ViewBindings.findChildViewById(rootView, id);
            if (tvNoImages == null) {
                break missingId;
            }

            id = R.id.tv_otherMuscles;
            TextView tvOtherMuscles = ViewBindings.findChildViewById(rootView, id);
            if (tvOtherMuscles == null) {
                break missingId;
            }

            id = R.id.tv_type;
            TextView tvType = ViewBindings.findChildViewById(rootView, id);
            if (tvType == null) {
                break missingId;
            }

            id = R.id.vi_dividerUnderComment;
            View viDividerUnderComment = ViewBindings.findChildViewById(rootView, id);
            if (viDividerUnderComment == null) {
                break missingId;
            }

            // Reached only when every lookup above found its view. The root is cast again for the
            // rootView parameter, and it is the same object as stubIdForScrollAutoSaving, so those
            // two fields end up identical.
            return new FragmentThexInfoBinding((ScrollView) rootView, btnAddCameraPhoto,
                    btnAddCameraPhoto2, btnAddGalleryPhoto, btnAddGalleryPhoto2, btnExpand,
                    btnMainAction, cvComment, etCustomName, etGuide, binding_incPosts,
                    ivClearEquipment, ivClearForce, ivClearLevel, ivClearMainMuscleWorked,
                    ivClearMechanicsType, ivClearOtherMuscles, ivClearType, ivEditImages,
                    ivEditName, ivMusclesScheme, ivPlayVideoIcon, llAnalogsContainer,
                    llAnalogsSection, llBuiltImagesSection, llBuiltNameSection,
                    llCustomNameSection, llEquipmentSection, llForceSection, llGuideSection,
                    llLevelSection, llMainMuscleWorkedSection, llMechanicsTypeSection,
                    llMusclesSchemeSection, llOtherMusclesSection, llPhotosSection, llPostsSection,
                    llReplacedImagesSection, llTypeSection, llVideoSection, rvInnerImages,
                    rvPhotos, rvReplacedImages, stubIdForScrollAutoSaving, tvCustomNameTitle,
                    tvEquipment, tvForce, tvInnerName, tvLevel, tvMainMuscleWorked,
                    tvMechanicsType, tvNoImages, tvOtherMuscles, tvType, viDividerUnderComment);
        }
        // Turns the numeric id into its "package:type/entry" name. A missing btn_expand, for
        // example, gives "com.torlaria.gymup:id/btn_expand". This only works because id always
        // holds an R.id constant assigned above.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by the resolved resource name. Because
        // NullPointerException is unchecked, inflate passes it straight through to its own caller
        // rather than returning a binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
