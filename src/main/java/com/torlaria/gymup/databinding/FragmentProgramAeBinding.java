/*
 * Wraps the inflated program editor layout in a typed holder with a ScrollView root. The holder
 * includes name and description inputs, a visual-label row with its tooltip icon, and an included
 * date-time layout wrapped in its own PartialDateTimeBinding. inflate creates the view and hands
 * it to bind, and bind can also be called directly on an existing view. bind finds each required
 * view in a fixed order and returns the holder only if all are present. Otherwise it throws
 * NullPointerException naming the first missing ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Класс для привязки фрагмента с редактором программы тренировки
 */
@SuppressWarnings("NullableProblems")
public final class FragmentProgramAeBinding implements ViewBinding {
    /**
     * The same ScrollView as stubIdForScrollAutoSaving, so changes through either reference affect
     * one view.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final EditText etName;
    @NonNull
    public final EditText etShortDescription;
    @NonNull
    public final PartialDateTimeBinding incDateTime;
    @NonNull
    public final ImageView ivVisualLabelTooltip;
    @NonNull
    public final LinearLayout llDateTimeSection;
    @NonNull
    public final LinearLayout llDescriptionSection;
    @NonNull
    public final LinearLayout llNameSection;
    @NonNull
    public final LinearLayout llVisualLabelSection;
    @NonNull
    public final ScrollView stubIdForScrollAutoSaving;
    @NonNull
    public final TextView tvVisualLabel;

    /**
     * Private, because only bind constructs this after checking every view. The parameter order
     * mirrors the lookup order.
     */
    private FragmentProgramAeBinding (
        @NonNull ScrollView rootView,
        @NonNull EditText etName,
        @NonNull EditText etShortDescription,
        @NonNull PartialDateTimeBinding incDateTime,
        @NonNull ImageView ivVisualLabelTooltip,
        @NonNull LinearLayout llDateTimeSection,
        @NonNull LinearLayout llDescriptionSection,
        @NonNull LinearLayout llNameSection,
        @NonNull LinearLayout llVisualLabelSection,
        @NonNull ScrollView stubIdForScrollAutoSaving,
        @NonNull TextView tvVisualLabel
    ) {
        this.rootView = rootView;
        this.etName = etName;
        this.etShortDescription = etShortDescription;
        this.incDateTime = incDateTime;
        this.ivVisualLabelTooltip = ivVisualLabelTooltip;
        this.llDateTimeSection = llDateTimeSection;
        this.llDescriptionSection = llDescriptionSection;
        this.llNameSection = llNameSection;
        this.llVisualLabelSection = llVisualLabelSection;
        this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
        this.tvVisualLabel = tvVisualLabel;
    }

    @Override
    @NonNull
    public ScrollView getRoot () {
        return rootView;
    }

    @NonNull
    public static FragmentProgramAeBinding inflate (@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentProgramAeBinding inflate (
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // attachToRoot is false, so inflate returns the layout root. Attaching, if requested,
        // happens on the next lines.
        View root = inflater.inflate(R.layout.fragment_program_ae, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentProgramAeBinding bind (@NonNull View rootView) {
        // id follows each lookup so the final exception names the view that failed.
        int id = R.id.et_name;
        EditText etName = ViewBindings.findChildViewById(rootView, R.id.et_name);
        if (etName != null) {
            id = R.id.et_shortDescription;
            EditText etShortDescription = ViewBindings.findChildViewById(rootView, R.id.et_shortDescription);
            if (etShortDescription != null) {
                id = R.id.inc_dateTime;
                // The included date-time layout is looked up as a plain View.
                View incDateTime = ViewBindings.findChildViewById(rootView, R.id.inc_dateTime);
                if (incDateTime != null) {
                    // The include is wrapped in its own binding before the next lookup runs.
                    PartialDateTimeBinding binding_incDateTime = PartialDateTimeBinding.bind(incDateTime);

                    id = R.id.iv_visualLabelTooltip;
                    ImageView ivVisualLabelTooltip = ViewBindings.findChildViewById(rootView, R.id.iv_visualLabelTooltip);
                    if (ivVisualLabelTooltip != null) {
                        id = R.id.ll_dateTimeSection;
                        LinearLayout llDateTimeSection = ViewBindings.findChildViewById(rootView, R.id.ll_dateTimeSection);
                        if (llDateTimeSection != null) {
                            id = R.id.ll_descriptionSection;
                            LinearLayout llDescriptionSection = ViewBindings.findChildViewById(rootView, R.id.ll_descriptionSection);
                            if (llDescriptionSection != null) {
                                id = R.id.ll_nameSection;
                                LinearLayout llNameSection = ViewBindings.findChildViewById(rootView, R.id.ll_nameSection);
                                if (llNameSection != null) {
                                    id = R.id.ll_visualLabelSection;
                                    LinearLayout llVisualLabelSection = ViewBindings.findChildViewById(rootView, R.id.ll_visualLabelSection);
                                    if (llVisualLabelSection != null) {
                                        // The root is cast only after the section lookups, so a
                                        // missing section is reported before a wrong root type
                                        // would throw ClassCastException.
                                        ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;
                                        id = R.id.tv_visualLabel;
                                        TextView tvVisualLabel = ViewBindings.findChildViewById(rootView, R.id.tv_visualLabel);
                                        if (tvVisualLabel != null) {
                                            // stubIdForScrollAutoSaving is passed twice, for the
                                            // private root and for the public field.
                                            return new FragmentProgramAeBinding(
                                                stubIdForScrollAutoSaving,
                                                etName,
                                                etShortDescription,
                                                binding_incDateTime,
                                                ivVisualLabelTooltip,
                                                llDateTimeSection,
                                                llDescriptionSection,
                                                llNameSection,
                                                llVisualLabelSection,
                                                stubIdForScrollAutoSaving,
                                                tvVisualLabel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if every view except tv_visualLabel is found, id was last set to
        // R.id.tv_visualLabel, and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
