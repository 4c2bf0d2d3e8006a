/*
 * Re-exports the lifecycle runtime library's view_tree_lifecycle_owner view ID as a constant.
 */
package ui.resources;

import androidx.lifecycle.runtime.R;

public final class ResourceIds {

    public static final int view_tree_lifecycle_owner = R.id.view_tree_lifecycle_owner;

}
