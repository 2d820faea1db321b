package com.obnedor.helpfiles.search;

import java.io.IOException;

/**
 * Interface for classes implementing search features.
 *
 */
public interface Searcher {

	/**
	 * Returns whether the search ran; errors reading the index are thrown.
	 */
	public boolean doSearch(String s) throws IOException;
	
}
