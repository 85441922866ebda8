/*
 * Holds the three text views of one account row so each is looked up only once.
 */
package se.gov.melrolia.accountlist;

import android.widget.TextView;

class AccountRowHolder {
    TextView nameView;
    TextView numberView;
    TextView unreadView;
}
