package host;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host stand-in: Robolectric does not carry out Activity.navigateUpTo. This does what Android does
 * for a parent in the same task: it starts the parent on top of the cleared task and finishes the
 * activity.
 */
@Implements(Activity.class)
public class NavigateUpShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    /**
     * Always true, unlike Android, which returns false when no instance of the parent is found.
     */
    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
        return true;
    }
}
