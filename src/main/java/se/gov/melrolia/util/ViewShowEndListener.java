/*
 * Runs when the fade of the view to show ends and sets its final visibility. The view becomes
 * VISIBLE when show is true and GONE otherwise.
 */
package se.gov.melrolia.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewShowEndListener extends AnimatorListenerAdapter {
    final boolean show;
    final View view;

    ViewShowEndListener(View viewToShow, boolean show) {
        view = viewToShow;
        this.show = show;
    }
	
	@Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(show ? View.VISIBLE
                : View.GONE);
    }
}
