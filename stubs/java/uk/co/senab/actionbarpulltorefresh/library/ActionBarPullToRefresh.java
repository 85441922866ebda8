package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBar-PullToRefresh's set-up builder (not served on Maven Central): moves the
 * children of the given group into the PullToRefreshLayout and makes the named children pullable.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        // The activity is ignored here; the library uses it to show its refresh header in the
        // action bar, which this stub never draws.
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup viewGroup;
        private int[] pullableIds = new int[0];
        private OnRefreshListener listener;

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(int... ids) {
            this.pullableIds = ids;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            if (viewGroup != null) {
                while (viewGroup.getChildCount() > 0) {
                    View child = viewGroup.getChildAt(0);
                    viewGroup.removeViewAt(0);
                    layout.addView(child, child.getLayoutParams());
                }
                viewGroup.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layout.setRefreshListener(listener);
            for (int id : pullableIds) {
                View pullable = layout.findViewById(id);
                if (pullable != null) {
                    pullable.setOnTouchListener(layout);
                }
            }
        }
    }
}
