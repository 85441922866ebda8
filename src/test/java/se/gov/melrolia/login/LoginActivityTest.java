/*
 * Checks the login screen as first set up, without a server or Flow: an empty personal-number
 * field, an unticked remember box, a visible login button and a hidden status view.
 */
package se.gov.melrolia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.gov.melrolia.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsTheLoginForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        EditText pnr = (EditText) activity.findViewById(R.id.login_pnr_edit_text);
        CheckBox remember = (CheckBox) activity.findViewById(R.id.login_store_pnr_checkbox);
        Button login = (Button) activity.findViewById(R.id.login_button);

        assertTrue(pnr.isShown());
        assertEquals("", pnr.getText().toString());
        assertTrue(remember.isShown());
        assertFalse(remember.isChecked());
        assertTrue(login.isShown());
        // GONE means the status view takes no layout space while nothing has been submitted.
        assertEquals(View.GONE, activity.findViewById(R.id.login_status).getVisibility());
    }
}
