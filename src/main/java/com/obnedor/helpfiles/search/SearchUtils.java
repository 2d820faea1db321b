/*
 * Shared word rules for indexing and searching: a fixed set of short words left out of the index,
 * and a test for the single characters that end a word, including the index delimiters "#", "%"
 * and "|", so no indexed word can contain them.
 */
package com.obnedor.helpfiles.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Help searching and indexing utilities, all static members.
 *
 */
public class SearchUtils {

	public static final String refSep = "#";
	public static final String pageSep = "%";
	public static final String wordSep = "|";

	private static final List skipWordList = new ArrayList();

	static {
		skipWordList.add("at");
		skipWordList.add("the");
		skipWordList.add("of");
		skipWordList.add("a");
		skipWordList.add("an");
		skipWordList.add("if");
		skipWordList.add("to");
		skipWordList.add("and");
		skipWordList.add("but");
	}
	
	public static boolean isSkipWord(String s) {
		return (skipWordList.contains(s));
	}
	
	/**
	 * Expects one character; any longer string matches nothing and gives false.
	 */
	public static boolean isSpace(String s) {
		String[] spaces = {"\n", "\t", "\r", "\f", " ", ",", ".", "!", "?", "-", "&", "(", ")", "\"", "'", ";", ":", "|", "%", "#", "/", "\\"};
		boolean retVal = false;
		for (int i=0; i<spaces.length; i++) {
			if (s.equals(spaces[i])) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	private SearchUtils() {}
	
}
