/*
 * Robolectric tests that start LoginActivity through Flow and check where its menu items and its
 * BankID start-failure dialog lead. The first test opens both information screens from the login
 * menu and reads back their text and link. The second sets MockServer.ON to false before
 * submitting a number. It then expects the start-failed dialog, whose positive button must open
 * AboutBankIdActivity.
 */
package se.gov.melrolia.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.aboutbankid.AboutBankIdActivity;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.services.mock.MockServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void theLoginMenuOpensAboutAndAboutBankId() throws Exception {
        LoginActivity login = Flow.startLogin();

        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_about));
        // The menu item only starts the activity, so Flow.follow is given the expected class and
        // its text view is read from the result.
        TextView about = (TextView) Flow.follow(AboutActivity.class).get().findViewById(R.id.about_text_view);
        assertEquals("Min Myndighetspost\nHär läser du post från myndigheter.\nmelrolia.se", about.getText().toString());

        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_about_bankid));
        TextView bankId = (TextView) Flow.follow(AboutBankIdActivity.class).get().findViewById(R.id.about_bank_id_linkable1_text_view);
        assertTrue(bankId.getText().toString(), bankId.getText().toString().startsWith("För att logga in behöver du Mobilt BankID."));
        // Taking links[0] assumes at least one URLSpan. With none, the test fails with an
        // ArrayIndexOutOfBoundsException rather than an assertion message.
        URLSpan[] links = ((Spanned) bankId.getText()).getSpans(0, bankId.length(), URLSpan.class);
        assertEquals("https://www.bankid.com", links[0].getURL());
        // Without LinkMovementMethod the span would be drawn, but tapping it would not open the
        // link.
        assertTrue(bankId.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void withoutTheBankIdAppTheDialogLeadsToAboutBankId() throws Exception {
        MockServer.ON = false;
        LoginActivity login = Flow.startLogin();

        Flow.submit(login, "198112189876");
        assertEquals(login.getString(R.string.login_error_bank_id_start_failed_header),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The test passes only if pressing the positive button starts AboutBankIdActivity, which
        // the next line follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.follow(AboutBankIdActivity.class);
    }
}
