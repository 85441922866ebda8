/*
 * Stores recent search queries for suggestions under this provider's authority, recording queries
 * only.
 */
package se.gov.melrolia.search;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions("se.gov.melrolia.search.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }


}
