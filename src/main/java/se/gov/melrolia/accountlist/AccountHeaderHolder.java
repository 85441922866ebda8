package se.gov.melrolia.accountlist;

import android.widget.TextView;

/**
 * Caches the title view of a section header row so it is looked up once per recycled row.
 */
class AccountHeaderHolder {
    /**
     * Looked up once for each inflated header row, then reused every time that row is rebound.
     */
    TextView titleView;
}
