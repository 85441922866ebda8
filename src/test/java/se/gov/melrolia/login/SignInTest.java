/*
 * Tests sign-in from the login form to the account list against the server from ServerTest, and
 * the LoginService polling loop on its own. The number submitted selects the server's answer: each
 * test expects a given number either to succeed or to raise a particular error dialog. The last
 * test bypasses the server. It swaps in a rest service whose calls do nothing and feeds the
 * authenticate and collect results by hand, so the test controls every step of the loop.
 */
package se.gov.melrolia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.services.LoginService;
import se.gov.melrolia.services.MBIAuthenticateRestService;
import se.gov.melrolia.services.MBIAuthenticateRestService.AuthenticateResult;
import se.gov.melrolia.services.MBIAuthenticateRestService.CollectResult;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    private String errorDialogText(LoginActivity login) throws Exception {
        // The dialog follows a network reply, so it is polled for rather than read at once.
        Flow.waitUntil("an error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Joins the neutral button's label and the message, for example "OK: " followed by the
        // error text.
        return dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void signInOpensTheAccountList() throws Exception {
        LoginActivity login = Flow.startLogin();
        Flow.submit(login, "198112189876");

        Flow.follow(AccountListActivity.class);
        // Login must finish itself once the account list opens.
        assertTrue(login.isFinishing());
        assertEquals("198112189876", BaseActivity.getCurrentUser());
        // The server state text must name the signed-in user.
        assertTrue(Flow.request(server, "GET", "/stub/state").contains("\"signedIn\": \"198112189876\""));
    }

    @Test
    public void theRememberedNumberIsFilledInAtTheNextStart() throws Exception {
        LoginActivity login = Flow.startLogin();
        ((CheckBox) login.findViewById(R.id.login_store_pnr_checkbox)).setChecked(true);
        Flow.submit(login, "198112189876");
        Flow.follow(AccountListActivity.class);

        LoginActivity next = Flow.startLogin();
        assertEquals("198112189876", ((EditText) next.findViewById(R.id.login_pnr_edit_text)).getText().toString());
        CheckBox remember = (CheckBox) next.findViewById(R.id.login_store_pnr_checkbox);
        assertTrue(remember.isChecked());

        // Unticking before the next submit must clear the saved number, so the third start shows
        // an empty field and an unticked box.
        remember.setChecked(false);
        Flow.submit(next, "198112189876");
        Flow.follow(AccountListActivity.class);
        LoginActivity third = Flow.startLogin();
        assertEquals("", ((EditText) third.findViewById(R.id.login_pnr_edit_text)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.login_store_pnr_checkbox)).isChecked());
    }

    @Test
    public void anEmptyOrInvalidNumberIsRefusedAtTheField() throws Exception {
        LoginActivity login = Flow.startLogin();
        EditText pnr = (EditText) login.findViewById(R.id.login_pnr_edit_text);

        Flow.submit(login, "");
        assertEquals(login.getString(R.string.login_error_field_required), pnr.getError().toString());

        // This number differs from the valid one only in its last digit, and the field check
        // refuses it. No dialog appears and the server still has nobody signed in.
        Flow.submit(login, "198112189875");
        assertEquals(login.getString(R.string.login_error_invalid_pnr), pnr.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Flow.request(server, "GET", "/stub/state").contains("\"signedIn\": null"));
    }

    @Test
    public void signInErrorsShowTheirDialogs() throws Exception {
        LoginActivity login = Flow.startLogin();
        Flow.submit(login, "195512240010");
        assertEquals("OK: " + login.getString(R.string.login_error_bank_id_invalid_id), errorDialogText(login));
        assertEquals(login.getString(R.string.login_error_bank_id_invalid_id_header),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ShadowAlertDialog.reset();
        Flow.submit(login, "198503142385");
        assertEquals("OK: " + login.getString(R.string.login_error_bank_id_expired_transaction), errorDialogText(login));

        ShadowAlertDialog.reset();
        // With the server stopped, the request fails and the general error dialog appears, while
        // login stays open.
        server.stop();
        Flow.submit(login, "198112189876");
        assertEquals("OK: " + login.getString(R.string.general_mm_error), errorDialogText(login));
        assertFalse(login.isFinishing());
    }

    /**
     * The login service alone, with a rest service that never answers: the test hands it what
     * BankID answers.
     */
    @Test
    public void pollingGivesUpAtTheLastTryAndTheNextLoginPollsAgain() {
        ServiceController<LoginService> controller = Robolectric.buildService(LoginService.class);
        LoginService service = controller.get();
        // Both methods drop their callbacks, so nothing reaches the service except the results the
        // test passes in.
        service.setService(new MBIAuthenticateRestService() {
            @Override
            public void authenticate(String personalNumber, RestAuthenticateCallback callback) {
            }

            @Override
            public void collect(String orderRef, String transactionId, RestCollectCallback callback) {
            }
        });
        // create runs only after the rest service has been swapped in.
        controller.create();
        List<String> seen = new ArrayList<>();
        LoginService.LoginCallback callback = new LoginService.LoginCallback() {
            @Override
            public void openMBIApp() {
                seen.add("BankID");
            }

            @Override
            public void loginResult(LoginService.LoginResult result) {
                seen.add(result.isSuccess() + ": " + result.getMessage());
            }
        };
        AuthenticateResult started = new AuthenticateResult(true, "order", "transaction", null);
        String cancelled = "false: " + service.getString(R.string.login_error_bank_id_user_cancel);

        service.login("198112189876", callback);
        service.authenticateResult(started);
        // Outstanding results are fed until a second callback arrives. The loop depends on the
        // service giving up after a bounded number of tries; otherwise it never ends.
        while (seen.size() < 2) {
            service.collectResult(CollectResult.OUTSTANDING_TRANSACTION);
        }
        // Giving up is reported as a user cancel, after the single openMBIApp call.
        assertEquals(Arrays.asList("BankID", cancelled), seen);

        // A new login must start counting anew: the app opens again, and a single outstanding
        // result does not end in a failure.
        service.login("198112189876", callback);
        service.authenticateResult(started);
        service.collectResult(CollectResult.OUTSTANDING_TRANSACTION);
        assertEquals(Arrays.asList("BankID", cancelled, "BankID"), seen);
    }
}
