/*
 * Shows the About BankID screen by rendering one HTML string resource into a text view with
 * tappable links.
 */
package se.gov.melrolia.aboutbankid;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import se.gov.melrolia.R;

/**
 * The activity for showing the About BankID view
 *
 */
public class AboutBankIdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_bank_id);

        TextView linkableText1TextView = (TextView)findViewById(R.id.about_bank_id_linkable1_text_view);

        linkableText1TextView.setLinksClickable(true);
        // Needed so that a tap on a parsed link opens it.
        linkableText1TextView.setMovementMethod(LinkMovementMethod.getInstance());
        String html1 = getString(R.string.about_bank_id_text_with_links1);
        // The raw markup is logged before parsing, so the log shows the resource exactly as
        // stored.
        Log.d("AboutBankIdActivity", "Html text1: " + html1);
        linkableText1TextView.setText( Html.fromHtml(html1) );
    }
}
