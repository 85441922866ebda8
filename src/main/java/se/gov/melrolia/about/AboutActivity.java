/*
 * Shows the About screen: the about_text string is parsed as HTML into one text view whose links
 * respond to taps, and home-up navigation is enabled.
 */
package se.gov.melrolia.about;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.R;

/**
 * The activity for showing the About view
 *
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("AboutActivity", "onCreate");

        setContentView(R.layout.activity_about);

        TextView t = (TextView)findViewById(R.id.about_text_view);

        t.setLinksClickable(true);
        // Without the movement method the links render, but tapping them does nothing.
        t.setMovementMethod(LinkMovementMethod.getInstance());
        t.setText(Html.fromHtml(getString(R.string.about_text)));

        // Set up up navigation
        enableHomeUp();
    }
}
