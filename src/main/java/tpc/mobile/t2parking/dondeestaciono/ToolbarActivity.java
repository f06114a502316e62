/*
 * Declares a contract for classes that expose the Toolbar they use.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.support.v7.widget.Toolbar;

public interface ToolbarActivity {
    Toolbar getToolbar();
}
