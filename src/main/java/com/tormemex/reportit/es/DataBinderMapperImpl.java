/*
 * Resolves data-binding objects for inflated layouts. getDataBinder looks the layout id up in
 * layoutIds, checks the root view's tag and builds a PreferenceViewWithButtonsBinding for the one
 * registered layout; for any unknown id it returns null. collectDependencies supplies the base
 * adapters mapper for layouts this class does not handle. getLayoutId maps the tag string back to
 * the layout id.
 */
package com.tormemex.reportit.es;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import com.tormemex.reportit.R;

import binding.PreferenceViewWithButtonsBinding;

/**
 * Maps layout resource ids to binding classes for this module and hands other layouts to the base
 * adapters mapper returned by collectDependencies().
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to a local index. SparseIntArray.get returns 0 for ids that were
     * never put here, and the methods below treat 0 as "not this module's layout".
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.preference_view_with_buttons, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: preference_view_with_buttons gives 1, while any other layout gives 0 and falls
        // through to the final null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else if (localizedLayoutId != 1) {
                return null;
            } else {
                // Only the exact tag "layout/preference_view_with_buttons_0" is accepted. A view
                // carrying any other tag is rejected by the throw below rather than getting null.
                if ("layout/preference_view_with_buttons_0".equals(tag)) {
                    return new PreferenceViewWithButtonsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for preference_view_with_buttons is invalid. Received: " + tag);
            }
        } else {
            return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returns null for a null or empty array, an unregistered layout, or a first view that has
        // a tag. Only an untagged first view of the registered layout reaches the throw, and no
        // binding is built from a view array here.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public String convertBrIdToString(int localId) {
        // BR id 0 is the only one with a name.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverses the tag check in getDataBinder; an unknown tag gives 0.
        return "layout/preference_view_with_buttons_0".equals(tag) ? R.layout.preference_view_with_buttons : 0;
    }
}
