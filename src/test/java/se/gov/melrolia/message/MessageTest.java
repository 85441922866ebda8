/*
 * Robolectric tests of the single-message screen: each test opens the message list, opens one row,
 * and checks the HTML handed to the body WebView along with the forward icon and the attachment
 * button. The HTML comes from the WebView shadow's last loadDataWithBaseURL call, so tests compare
 * the exact markup string rather than rendered text. The second test also passes a parsed result
 * straight into getMessageResult to see how the button reacts to a later result.
 */
package se.gov.melrolia.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.services.MessagesRestService;
import se.gov.melrolia.util.DateDeserializer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends ServerTest {

    private static String html(MessageActivity message) {
        // Only the latest loadDataWithBaseURL call is read, so reading before the body loads, or
        // after another load, sees a different page or none.
        return shadowOf((WebView) message.findViewById(R.id.body_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsBodyForwardHistorySupportInfoAndAttachments() throws Exception {
        MessageActivity message = Flow.openMessage(Flow.openMessages(), 1).get();

        String html = html(message);
        // startsWith fixes the order: body, a rule, the bold history heading, the forward history
        // line, then the forward note.
        assertTrue(html, html.startsWith("Du kallas till ett möte.<hr><strong>Historik:</strong><br>Meddelandet vidarebefodrades 2014-05-19 till Bertil Berg, 197001011233<br>Till min sambo."));
        // contains allows other markup around these pieces: the support phone must become a tel:
        // link, the email a mailto: link and the logo an img of width 100.
        assertTrue(html, html.contains("Frågor om kallelsen?<br>Telefon: <a href=\"tel:0771-524 524\">"));
        assertTrue(html, html.contains("<a href=\"mailto:kundcenter@example.se\">"));
        assertTrue(html, html.contains("<img width=\"100\" src=\"https://example.se/logo.png\">"));
        // GONE means the forward icon takes no space; the button text carries the attachment
        // count, three here.
        assertEquals(View.GONE, message.findViewById(R.id.forward_imageview).getVisibility());
        assertEquals("Visa bilagor (3 st)", ((Button) message.findViewById(R.id.attachment_button)).getText().toString());
    }

    @Test
    public void aForwardedMessageShowsItsForwardHeaderAndNoAttachmentButton() throws Exception {
        MessageActivity message = Flow.openMessage(Flow.openMessages(), 2).get();

        // assertEquals on the whole HTML means a forwarded message gets its note, a sender and
        // date header between rules, and the forwarded body, with nothing appended.
        assertEquals("Se nedan.<hr><strong>Anna Andersson</strong><br>2014-05-10<hr>Ditt tillstånd gäller ett år.", html(message));
        assertEquals(View.VISIBLE, message.findViewById(R.id.forward_imageview).getVisibility());
        assertEquals(View.INVISIBLE, message.findViewById(R.id.attachment_button).getVisibility());

        // DateDeserializer is registered so that the "arrived" string can become a Date. The
        // button stays INVISIBLE afterwards even though this result has attachment true.
        message.getMessageResult(new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create().fromJson(
                "{\"message\": {\"subject\": \"Beslut\", \"arrived\": \"2014-05-10T09:30:00\", \"body\": \"\", \"attachment\": true}}",
                MessagesRestService.GetMessageResult.class));
        assertEquals(View.INVISIBLE, message.findViewById(R.id.attachment_button).getVisibility());
    }
}
