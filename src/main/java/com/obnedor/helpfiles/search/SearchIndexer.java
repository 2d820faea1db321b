package com.obnedor.helpfiles.search;

/**
 * Interface for classes implementing indexing features.
 *
 */
public interface SearchIndexer {

	/**
	 * Adds the words of one page to the index, filed under the given title.
	 */
	public void index(String pageTitle, String pageText);
	
}
