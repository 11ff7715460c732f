/*
 * Wraps the inflated profile layout in a typed holder with a ScrollView root. The holder includes
 * a logout button, a trainer-mode checkbox, four PermissionView widgets and two text views.
 * inflate creates the view without attaching it and always finishes in bind. bind requires every
 * view and builds the holder only when all lookups succeed. Otherwise it throws
 * NullPointerException with the first missing ID. The root ScrollView is stored twice, once as the
 * private root and once as a public field.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.feature.profile.presentation.widget.PermissionView;
import com.google.android.material.button.MaterialButton;

/**
 * Класс для привязки фрагмента с профилем пользователя
 */
@SuppressWarnings("NullableProblems")
public final class FragmentProfileBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MaterialButton btLogout;
    @NonNull
    public final CheckBox cbTrainerMode;
    /**
     * Typed as LinearLayout and looked up below the root by R.id.nsv_root. It is a child of the
     * ScrollView root, unlike the field of the same name in the notebooks binding, which is the
     * root itself.
     */
    @NonNull
    public final LinearLayout nsvRoot;
    @NonNull
    public final PermissionView pvAlarm;
    @NonNull
    public final PermissionView pvDrive;
    @NonNull
    public final PermissionView pvFit;
    @NonNull
    public final PermissionView pvPostNotifications;
    /**
     * Same object as rootView, since bind passes the one cast ScrollView for both parameters.
     */
    @NonNull
    public final ScrollView stubIdForScrollAutoSaving;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvSummary;

    private FragmentProfileBinding (
        @NonNull ScrollView rootView,
        @NonNull MaterialButton btLogout,
        @NonNull CheckBox cbTrainerMode,
        @NonNull LinearLayout nsvRoot,
        @NonNull PermissionView pvAlarm,
        @NonNull PermissionView pvDrive,
        @NonNull PermissionView pvFit,
        @NonNull PermissionView pvPostNotifications,
        @NonNull ScrollView stubIdForScrollAutoSaving,
        @NonNull TextView tvName,
        @NonNull TextView tvSummary
    ) {
        this.rootView = rootView;
        this.btLogout = btLogout;
        this.cbTrainerMode = cbTrainerMode;
        this.nsvRoot = nsvRoot;
        this.pvAlarm = pvAlarm;
        this.pvDrive = pvDrive;
        this.pvFit = pvFit;
        this.pvPostNotifications = pvPostNotifications;
        this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
        this.tvName = tvName;
        this.tvSummary = tvSummary;
    }

    @Override
    @NonNull
    public ScrollView getRoot () {
        return rootView;
    }

    @NonNull
    public static FragmentProfileBinding inflate (@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentProfileBinding inflate (
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The parent only supplies layout params here. Attaching is done separately so the method
        // returns the inflated ScrollView itself.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentProfileBinding bind (@NonNull View rootView) {
        // id is reassigned before each lookup, so the throw at the end reports the exact view that
        // was missing.
        int id = R.id.bt_logout;
        MaterialButton btLogout = ViewBindings.findChildViewById(rootView, R.id.bt_logout);
        if (btLogout != null) {
            id = R.id.cb_trainerMode;
            CheckBox cbTrainerMode = ViewBindings.findChildViewById(rootView, R.id.cb_trainerMode);
            if (cbTrainerMode != null) {
                id = R.id.nsv_root;
                LinearLayout nsvRoot = ViewBindings.findChildViewById(rootView, R.id.nsv_root);
                if (nsvRoot != null) {
                    id = R.id.pv_alarm;
                    // Each of the four PermissionView lookups is required, and any one that is
                    // absent stops the binding.
                    PermissionView pvAlarm = ViewBindings.findChildViewById(rootView, R.id.pv_alarm);
                    if (pvAlarm != null) {
                        id = R.id.pv_drive;
                        PermissionView pvDrive = ViewBindings.findChildViewById(rootView, R.id.pv_drive);
                        if (pvDrive != null) {
                            id = R.id.pv_fit;
                            PermissionView pvFit = ViewBindings.findChildViewById(rootView, R.id.pv_fit);
                            if (pvFit != null) {
                                id = R.id.pv_postNotifications;
                                PermissionView pvPostNotifications = ViewBindings.findChildViewById(rootView, R.id.pv_postNotifications);
                                if (pvPostNotifications != null) {
                                    // The root cast sits between the lookups. If
                                    // pv_postNotifications is missing, the NullPointerException is
                                    // thrown before a wrong root type could cause
                                    // ClassCastException.
                                    ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;
                                    id = R.id.tv_name;
                                    TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tv_name);
                                    if (tvName != null) {
                                        id = R.id.tv_summary;
                                        TextView tvSummary = ViewBindings.findChildViewById(rootView, R.id.tv_summary);
                                        if (tvSummary != null) {
                                            // The single cast ScrollView fills both the rootView
                                            // and stubIdForScrollAutoSaving parameters.
                                            return new FragmentProfileBinding(
                                                stubIdForScrollAutoSaving,
                                                btLogout,
                                                cbTrainerMode,
                                                nsvRoot,
                                                pvAlarm,
                                                pvDrive,
                                                pvFit,
                                                pvPostNotifications,
                                                stubIdForScrollAutoSaving,
                                                tvName,
                                                tvSummary);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if tv_name exists but tv_summary does not, id holds R.id.tv_summary, and
        // the message appends its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
