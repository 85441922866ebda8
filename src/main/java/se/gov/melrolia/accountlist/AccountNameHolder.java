package se.gov.melrolia.accountlist;

import android.widget.TextView;

/**
 * Caches the title view of an account-name row so it is looked up once per recycled row.
 */
class AccountNameHolder {
    TextView titleView;
}
