package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBar-PullToRefresh's layout (not served on Maven Central): a downward drag of
 * a quarter of a pullable child's height, started while the child is at its top, starts one
 * refresh, and no other starts until setRefreshComplete.
 */
public class PullToRefreshLayout extends FrameLayout implements View.OnTouchListener {

    private OnRefreshListener listener;
    private boolean refreshing = false;
    private float downY = -1;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only allows the next refresh; the library also hides its refresh header here.
     */
    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = view.canScrollVertically(-1) ? -1 : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = event.getY() - downY;
                if (downY >= 0 && !refreshing && pulled > 0 && pulled >= view.getHeight() / 4f) {
                    refreshing = true;
                    downY = -1;
                    if (listener != null) {
                        listener.onRefreshStarted(view);
                    }
                }
                break;
            default:
                downY = -1;
                break;
        }
        return false;
    }
}
