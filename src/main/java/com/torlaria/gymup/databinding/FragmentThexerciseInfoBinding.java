/*
 * Gives typed access to the views of the fragment_thexercise_info layout, whose root is a
 * ScrollView. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * every required child by resource id, wraps the included posts layout in its own binding, and
 * passes all results to the private constructor. A binding is produced only when every lookup
 * succeeds. The first missing id ends bind with a NullPointerException that names it. The fields
 * are final, so callers read views from them for the life of the binding instead of calling
 * findViewById.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.widget.CommentView;
import com.google.android.material.button.MaterialButton;

/**
 * Holds one final reference per bound view plus the root. The constructor is private, so instances
 * come only from bind, and every field points at a view found in the same tree that bind was
 * given.
 */
public final class FragmentThexerciseInfoBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and exposed through getRoot, which narrows the type to
   * ScrollView. The stubIdForScrollAutoSaving field holds the same object.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public field below, this is set once in the constructor from a non-null lookup in
   * bind. Callers read it directly and never reassign it.
   */
  @NonNull
  public final MaterialButton btnAddImageByCamera;

  @NonNull
  public final MaterialButton btnAddImageByGallery;

  @NonNull
  public final MaterialButton btnAddPhotoByCamera;

  @NonNull
  public final MaterialButton btnAddPhotoByGallery;

  @NonNull
  public final MaterialButton btnExpand;

  @NonNull
  public final CommentView cvComment;

  /**
   * Binding of the included posts layout rather than a raw view. bind finds the include's root by
   * inc_posts and wraps it with PartialPostsThexerciseBinding.bind, so that layout's children are
   * reached through this object.
   */
  @NonNull
  public final PartialPostsThexerciseBinding incPosts;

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
  public final ImageView ivVisualLabelTooltip;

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

  @NonNull
  public final LinearLayout llVisualLabelSection;

  /**
   * This class holds the RecyclerView references only. It sets no adapter or layout manager on
   * them, so that setup has to happen wherever the binding is used.
   */
  @NonNull
  public final RecyclerView rvInnerImages;

  @NonNull
  public final RecyclerView rvPhotos;

  @NonNull
  public final RecyclerView rvReplacedImages;

  /**
   * Refers to the same object as rootView. bind fills it by casting the root instead of searching
   * for a child, so it adds no separate view to the tree.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvCustomName;

  @NonNull
  public final TextView tvCustomNameTitle;

  @NonNull
  public final TextView tvEquipment;

  @NonNull
  public final TextView tvForce;

  @NonNull
  public final TextView tvGuide;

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

  @NonNull
  public final TextView tvVisualLabel;

  private FragmentThexerciseInfoBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddImageByCamera, @NonNull MaterialButton btnAddImageByGallery,
      @NonNull MaterialButton btnAddPhotoByCamera, @NonNull MaterialButton btnAddPhotoByGallery,
      @NonNull MaterialButton btnExpand, @NonNull CommentView cvComment,
      @NonNull PartialPostsThexerciseBinding incPosts, @NonNull ImageView ivClearEquipment,
      @NonNull ImageView ivClearForce, @NonNull ImageView ivClearLevel,
      @NonNull ImageView ivClearMainMuscleWorked, @NonNull ImageView ivClearMechanicsType,
      @NonNull ImageView ivClearOtherMuscles, @NonNull ImageView ivClearType,
      @NonNull ImageView ivEditImages, @NonNull ImageView ivEditName,
      @NonNull ImageView ivMusclesScheme, @NonNull ImageView ivPlayVideoIcon,
      @NonNull ImageView ivVisualLabelTooltip, @NonNull LinearLayout llAnalogsContainer,
      @NonNull LinearLayout llAnalogsSection, @NonNull LinearLayout llBuiltImagesSection,
      @NonNull LinearLayout llBuiltNameSection, @NonNull LinearLayout llCustomNameSection,
      @NonNull LinearLayout llEquipmentSection, @NonNull LinearLayout llForceSection,
      @NonNull LinearLayout llGuideSection, @NonNull LinearLayout llLevelSection,
      @NonNull LinearLayout llMainMuscleWorkedSection,
      @NonNull LinearLayout llMechanicsTypeSection, @NonNull LinearLayout llMusclesSchemeSection,
      @NonNull LinearLayout llOtherMusclesSection, @NonNull LinearLayout llPhotosSection,
      @NonNull LinearLayout llPostsSection, @NonNull LinearLayout llReplacedImagesSection,
      @NonNull LinearLayout llTypeSection, @NonNull LinearLayout llVideoSection,
      @NonNull LinearLayout llVisualLabelSection, @NonNull RecyclerView rvInnerImages,
      @NonNull RecyclerView rvPhotos, @NonNull RecyclerView rvReplacedImages,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvCustomName,
      @NonNull TextView tvCustomNameTitle, @NonNull TextView tvEquipment,
      @NonNull TextView tvForce, @NonNull TextView tvGuide, @NonNull TextView tvInnerName,
      @NonNull TextView tvLevel, @NonNull TextView tvMainMuscleWorked,
      @NonNull TextView tvMechanicsType, @NonNull TextView tvNoImages,
      @NonNull TextView tvOtherMuscles, @NonNull TextView tvType, @NonNull TextView tvVisualLabel) {
    // Each assignment copies one argument into the field of the same name. The fields are final,
    // so this is the only place any of them is set.
    this.rootView = rootView;
    this.btnAddImageByCamera = btnAddImageByCamera;
    this.btnAddImageByGallery = btnAddImageByGallery;
    this.btnAddPhotoByCamera = btnAddPhotoByCamera;
    this.btnAddPhotoByGallery = btnAddPhotoByGallery;
    this.btnExpand = btnExpand;
    this.cvComment = cvComment;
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
    this.ivVisualLabelTooltip = ivVisualLabelTooltip;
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
    this.llVisualLabelSection = llVisualLabelSection;
    this.rvInnerImages = rvInnerImages;
    this.rvPhotos = rvPhotos;
    this.rvReplacedImages = rvReplacedImages;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvCustomName = tvCustomName;
    this.tvCustomNameTitle = tvCustomNameTitle;
    this.tvEquipment = tvEquipment;
    this.tvForce = tvForce;
    this.tvGuide = tvGuide;
    this.tvInnerName = tvInnerName;
    this.tvLevel = tvLevel;
    this.tvMainMuscleWorked = tvMainMuscleWorked;
    this.tvMechanicsType = tvMechanicsType;
    this.tvNoImages = tvNoImages;
    this.tvOtherMuscles = tvOtherMuscles;
    this.tvType = tvType;
    this.tvVisualLabel = tvVisualLabel;
  }

  /**
   * Satisfies ViewBinding, which declares View as the return type. The covariant ScrollView type
   * lets callers use scrolling methods on the root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes of the root element are not turned into
   * LayoutParams and the root is not attached anywhere. The caller must put getRoot() into a
   * hierarchy itself, for example by returning it from a fragment's onCreateView.
   */
  @NonNull
  public static FragmentThexerciseInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, so the null parent is never dereferenced on this path.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThexerciseInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachment is always false. This lets the inflater build
    // LayoutParams for the root from the parent's type while keeping the add under this method's
    // control. With false, the inflater returns the layout root itself, not the parent.
    View root = inflater.inflate(R.layout.fragment_thexercise_info, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly. When attachToParent is false, parent may be null and only affects the
    // LayoutParams.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a view is missing, the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Looks up views in a fixed order: buttons, comment view, posts include, image views, linear
   * layouts, recycler views, the root as ScrollView, then text views. rootView must be the root of
   * this layout. A root of another type fails either at a lookup or at the ScrollView cast.
   */
  @NonNull
  public static FragmentThexerciseInfoBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the value written before the failing lookup
    // survives the break and reaches the error path below.
    int id;
    // Labeled block used as the single exit for every failure. Any break skips the return and
    // falls through to the throw, so the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.btn_addImageByCamera;
      // findChildViewById searches below rootView for the id and returns null when nothing
      // matches. The result is typed by the local variable, so a view of another class with this
      // id surfaces as a ClassCastException, not as null.
      MaterialButton btnAddImageByCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImageByCamera == null) {
        break missingId;
      }

      id = R.id.btn_addImageByGallery;
      MaterialButton btnAddImageByGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnAddImageByGallery == null) {
        break missingId;
      }

      id = R.id.btn_addPhotoByCamera;
      MaterialButton btnAddPhotoByCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhotoByCamera == null) {
        break missingId;
      }

      id = R.id.btn_addPhotoByGallery;
      MaterialButton btnAddPhotoByGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhotoByGallery == null) {
        break missingId;
      }

      id = R.id.btn_expand;
      MaterialButton btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      id = R.id.cv_comment;
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.inc_posts;
      // Kept as a plain View because only its presence is checked here. Typed access to its
      // contents comes from the nested binding built next.
      View incPosts = ViewBindings.findChildViewById(rootView, id);
      if (incPosts == null) {
        break missingId;
      }
      // The nested bind runs on the include's root, so the posts layout's own children are looked
      // up there and not against rootView. It runs before any image view is checked.
      PartialPostsThexerciseBinding binding_incPosts = PartialPostsThexerciseBinding.bind(incPosts);

      // The image view lookups follow the include. The order here affects nothing but which id is
      // reported when several are missing.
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

      id = R.id.iv_visualLabelTooltip;
      ImageView ivVisualLabelTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivVisualLabelTooltip == null) {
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

      id = R.id.ll_visualLabelSection;
      LinearLayout llVisualLabelSection = ViewBindings.findChildViewById(rootView, id);
      if (llVisualLabelSection == null) {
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

      // No lookup is made here: the root itself fills this slot, so this step can never break out
      // of the block. It fails only with a ClassCastException if rootView is not a ScrollView.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      // The text views are checked last, so when several ids are missing the message names the
      // earliest one in this sequence. For example, if both rv_photos and tv_guide are absent,
      // rv_photos is reported and tv_guide is never looked up.
      id = R.id.tv_customName;
      TextView tvCustomName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomName == null) {
        break missingId;
      }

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

      id = R.id.tv_guide;
      TextView tvGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvGuide == null) {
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

      // Final lookup. Once it passes, every required view exists and construction cannot fail on a
      // missing id.
      id = R.id.tv_visualLabel;
      TextView tvVisualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVisualLabel == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. The root is cast again here to fit
      // the constructor's ScrollView parameter.
      return new FragmentThexerciseInfoBinding((ScrollView) rootView, btnAddImageByCamera,
          btnAddImageByGallery, btnAddPhotoByCamera, btnAddPhotoByGallery, btnExpand, cvComment,
          binding_incPosts, ivClearEquipment, ivClearForce, ivClearLevel, ivClearMainMuscleWorked,
          ivClearMechanicsType, ivClearOtherMuscles, ivClearType, ivEditImages, ivEditName,
          ivMusclesScheme, ivPlayVideoIcon, ivVisualLabelTooltip, llAnalogsContainer,
          llAnalogsSection, llBuiltImagesSection, llBuiltNameSection, llCustomNameSection,
          llEquipmentSection, llForceSection, llGuideSection, llLevelSection,
          llMainMuscleWorkedSection, llMechanicsTypeSection, llMusclesSchemeSection,
          llOtherMusclesSection, llPhotosSection, llPostsSection, llReplacedImagesSection,
          llTypeSection, llVideoSection, llVisualLabelSection, rvInnerImages, rvPhotos,
          rvReplacedImages, stubIdForScrollAutoSaving, tvCustomName, tvCustomNameTitle, tvEquipment,
          tvForce, tvGuide, tvInnerName, tvLevel, tvMainMuscleWorked, tvMechanicsType, tvNoImages,
          tvOtherMuscles, tvType, tvVisualLabel);
    }
    // getResourceName gives the full name in the form package:type/entry, for example
    // "com.torlaria.gymup:id/tv_type" when tv_type is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for the first missing view only, because the later ids in the sequence are never
    // checked. Restoring one missing view can therefore reveal the next on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
