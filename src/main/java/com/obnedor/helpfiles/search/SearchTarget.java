package com.obnedor.helpfiles.search;

import java.util.List;

/**
 * Interface for classes that receive and display search results.
 */
public interface SearchTarget {

	/**
	 * Receives Tally results sorted highest count first, with the search term as the user typed
	 * it.
	 */
	public void showSearchResults(List tallies, String searchTerm);
	public void setFinding(boolean busy);
	
}
