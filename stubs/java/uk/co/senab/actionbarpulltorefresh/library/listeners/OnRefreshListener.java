package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh's listener (not served on Maven Central).
 */
public interface OnRefreshListener {
    public void onRefreshStarted(View view);
}
