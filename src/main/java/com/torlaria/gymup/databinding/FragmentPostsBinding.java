/*
 * Wraps the inflated posts layout in a typed holder with a FrameLayout root. The holder includes a
 * refresh button, an error section, a list, a swipe-refresh container and a hint text. Both
 * inflate overloads inflate without attaching, optionally add the view to the parent, and then
 * call bind. bind looks up all five views below the root in order and throws NullPointerException
 * naming the first one it cannot find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

/**
 * Класс для привязки фрагмента с постами
 */
@SuppressWarnings("NullableProblems")
public final class FragmentPostsBinding implements ViewBinding {
    /**
     * Only reachable through getRoot, because no public field exposes the FrameLayout root.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton btnRefresh;

    @NonNull
    public final LinearLayout llErrorSection;

    @NonNull
    public final ListView lvItems;

    @NonNull
    public final SwipeRefreshLayout srlRefresher;

    @NonNull
    public final TextView tvAddPostHint;

    private FragmentPostsBinding (
        @NonNull FrameLayout rootView,
        @NonNull MaterialButton btnRefresh,
        @NonNull LinearLayout llErrorSection,
        @NonNull ListView lvItems,
        @NonNull SwipeRefreshLayout srlRefresher,
        @NonNull TextView tvAddPostHint
    ) {
        this.rootView = rootView;
        this.btnRefresh = btnRefresh;
        this.llErrorSection = llErrorSection;
        this.lvItems = lvItems;
        this.srlRefresher = srlRefresher;
        this.tvAddPostHint = tvAddPostHint;
    }

    @Override
    @NonNull
    public FrameLayout getRoot () {
        return rootView;
    }

    @NonNull
    public static FragmentPostsBinding inflate (@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPostsBinding inflate (
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent
    ) {
        // Inflates without attaching, so the returned view is the FrameLayout itself and not the
        // parent.
        View root = inflater.inflate(R.layout.fragment_posts, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPostsBinding bind (@NonNull View rootView) {
        // Tracks the current lookup so the exception names the missing view. For example, a
        // missing lv_items leaves id at R.id.lv_items.
        int id = R.id.btn_refresh;
        MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, R.id.btn_refresh);
        if (btnRefresh != null) {
            id = R.id.ll_errorSection;
            LinearLayout llErrorSection = ViewBindings.findChildViewById(rootView, R.id.ll_errorSection);
            if (llErrorSection != null) {
                id = R.id.lv_items;
                ListView lvItems = ViewBindings.findChildViewById(rootView, R.id.lv_items);
                if (lvItems != null) {
                    id = R.id.srl_refresher;
                    // The refresher is looked up below the root, so it is a descendant of the
                    // FrameLayout and not the root itself.
                    SwipeRefreshLayout srlRefresher = ViewBindings.findChildViewById(rootView, R.id.srl_refresher);
                    if (srlRefresher != null) {
                        id = R.id.tv_addPostHint;
                        TextView tvAddPostHint = ViewBindings.findChildViewById(rootView, R.id.tv_addPostHint);
                        if (tvAddPostHint != null) {
                            // The root is cast only here, so a root that is not a FrameLayout
                            // fails with ClassCastException after all five lookups succeed.
                            return new FragmentPostsBinding(
                                (FrameLayout) rootView,
                                btnRefresh,
                                llErrorSection,
                                lvItems,
                                srlRefresher,
                                tvAddPostHint);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
