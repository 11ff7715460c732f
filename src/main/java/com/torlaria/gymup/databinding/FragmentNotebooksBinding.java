/*
 * Wraps the inflated notebooks layout in a typed holder. The root is a NestedScrollView, and it
 * holds five section views, each wrapped in its own ItemSmartPreviewBinding. Both inflate
 * overloads end in bind, and bind can also be called directly on a view that is already inflated.
 * bind looks up the sections below the root in a fixed order and builds the holder only when all
 * five are found. Otherwise it throws, naming the first ID that is missing.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Класс для привязки фрагмента с разделами блокнотов
 */
@SuppressWarnings("NullableProblems")
public final class FragmentNotebooksBinding implements ViewBinding {
    /**
     * Same object as nsvRoot, because bind passes the cast root view for both.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final NestedScrollView nsvRoot;
    @NonNull
    public final ItemSmartPreviewBinding vgBParamsSection;
    @NonNull
    public final ItemSmartPreviewBinding vgBPhotosSection;
    @NonNull
    public final ItemSmartPreviewBinding vgNotesSection;
    @NonNull
    public final ItemSmartPreviewBinding vgProgramsSection;
    @NonNull
    public final ItemSmartPreviewBinding vgWorkoutsSection;

    /**
     * Private, so instances come only from bind, after every required view has been found.
     */
    private FragmentNotebooksBinding (
        @NonNull NestedScrollView rootView,
        @NonNull NestedScrollView nsvRoot,
        @NonNull ItemSmartPreviewBinding vgBParamsSection,
        @NonNull ItemSmartPreviewBinding vgBPhotosSection,
        @NonNull ItemSmartPreviewBinding vgNotesSection,
        @NonNull ItemSmartPreviewBinding vgProgramsSection,
        @NonNull ItemSmartPreviewBinding vgWorkoutsSection
    ) {
        this.rootView = rootView;
        this.nsvRoot = nsvRoot;
        this.vgBParamsSection = vgBParamsSection;
        this.vgBPhotosSection = vgBPhotosSection;
        this.vgNotesSection = vgNotesSection;
        this.vgProgramsSection = vgProgramsSection;
        this.vgWorkoutsSection = vgWorkoutsSection;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot () {
        return rootView;
    }

    @NonNull
    public static FragmentNotebooksBinding inflate (@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to derive layout params from, and the view
        // is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNotebooksBinding inflate (
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The parent is passed only for layout params, and attachment is done by hand below. This
        // way the returned view is always the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_notebooks, parent, false);
        if (attachToParent) {
            // A non-null parent is required whenever attachToParent is true, since a null parent
            // here throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNotebooksBinding bind (@NonNull View rootView) {
        // The root must itself be a NestedScrollView, or this cast throws ClassCastException
        // before any child lookup runs.
        NestedScrollView nsvRoot = (NestedScrollView) rootView;
        // id always holds the ID currently being looked up, so a null lookup is reported under
        // that view's name. When several views are missing, the lookup order decides which ID
        // appears.
        int id = R.id.vg_bParamsSection;

        View vgBParamsSection = ViewBindings.findChildViewById(rootView, R.id.vg_bParamsSection);
        if (vgBParamsSection != null) {
            // Each section found is wrapped in its own nested binding before the next section is
            // looked up.
            ItemSmartPreviewBinding vgBParamsView = ItemSmartPreviewBinding.bind(vgBParamsSection);

            id = R.id.vg_bPhotosSection;
            View vgBPhotosSection = ViewBindings.findChildViewById(rootView, R.id.vg_bPhotosSection);
            if (vgBPhotosSection != null) {
                ItemSmartPreviewBinding vgBPhotosView = ItemSmartPreviewBinding.bind(vgBPhotosSection);

                id = R.id.vg_notesSection;
                View vgNotesSection = ViewBindings.findChildViewById(rootView, R.id.vg_notesSection);
                if (vgNotesSection != null) {
                    ItemSmartPreviewBinding vgNotesView = ItemSmartPreviewBinding.bind(vgNotesSection);

                    id = R.id.vg_programsSection;
                    View vgProgramsSection = ViewBindings.findChildViewById(rootView, R.id.vg_programsSection);
                    if (vgProgramsSection != null) {
                        ItemSmartPreviewBinding vgProgramsView = ItemSmartPreviewBinding.bind(vgProgramsSection);

                        id = R.id.vg_workoutsSection;
                        View vgWorkoutsSection = ViewBindings.findChildViewById(rootView, R.id.vg_workoutsSection);
                        if (vgWorkoutsSection != null) {
                            ItemSmartPreviewBinding vgWorkoutsView = ItemSmartPreviewBinding.bind(vgWorkoutsSection);

                            return new FragmentNotebooksBinding(
                                (NestedScrollView) rootView,
                                nsvRoot,
                                vgBParamsView,
                                vgBPhotosView,
                                vgNotesView,
                                vgProgramsView,
                                vgWorkoutsView);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if vg_notesSection is absent, id
        // equals R.id.vg_notesSection, and the message ends with its resource name in
        // package:id/name form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
