/*
 * Runs when the fade of the view to hide ends and sets its final visibility. The view becomes GONE
 * when show is true and VISIBLE otherwise.
 */
package se.gov.melrolia.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewHideEndListener extends AnimatorListenerAdapter {
    final boolean show;
    final View view;

    ViewHideEndListener(View viewToHide, boolean show) {
        view = viewToHide;
        this.show = show;
    }
	
	@Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(show ? View.GONE
                : View.VISIBLE);
    }
}
