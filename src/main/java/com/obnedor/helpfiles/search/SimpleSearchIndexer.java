/*
 * Turns one HTML page into a flat index record and appends it to the index file: the title between
 * "%" marks, then "|word" entries, with "#name#" markers where an anchor starts a section. Tag
 * contents are skipped. Because writes append, indexing a page twice stores it twice.
 */
package com.obnedor.helpfiles.search;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Class that performs no-frills indexing of web based HTML text.
 * 
 *
 */
public class SimpleSearchIndexer implements SearchIndexer {

	private File indexFile;
	private static final String refSep = "#";
	private static final String pageSep = "%";
	private static final String wordSep = "|";
	
	public SimpleSearchIndexer(File indexFile) {
		this.indexFile = indexFile;
	}
	
	public void index(String pageTitle, String pageText) {
		
		int cursor = 0;
		int len = pageText.length();
		
		StringBuffer sb = new StringBuffer();
		StringBuffer wordSb = new StringBuffer();
		sb.append(pageSep);
		sb.append(pageTitle);
		sb.append(pageSep);
		
		boolean skipMode = false;
		while (cursor<len) {
			String s = pageText.substring(cursor, cursor+1);
			
			// inside a tag everything is ignored until the closing bracket
			if (!skipMode || s.equals(">")) {
				
				if (s.equals("<")) {
					// Before a tag, a pending word is kept only if it has at least two characters,
					// and skip words are not filtered here.
					if (wordSb.length()>1) {
						sb.append(wordSep);
						sb.append(wordSb.toString());
					}
					wordSb.delete(0, wordSb.length());
					// For <a name="x"> the name starts nine characters past the "<", after the
					// opening quote, and runs to the next double quote; no "|" precedes the
					// marker, so it joins the previous word's entry.
					if (len>(cursor+8))
						if (pageText.substring(cursor, cursor+7).equalsIgnoreCase("<a name")) {
						int nameEnd = pageText.indexOf("\"", cursor+9);
						if (nameEnd>=0) {
							sb.append(refSep);
							sb.append(pageText.substring(cursor+9, nameEnd));
							sb.append(refSep);
						}
					}
					skipMode = true;
				}
				
				else if (s.equals(">")) {
					skipMode = false;
				}
				
				else if (SearchUtils.isSpace(s)) {
					// Consecutive separators give an empty word and an empty "|" entry, which the
					// searcher's tokenizer skips.
					String thisWord = wordSb.toString();
					if (!SearchUtils.isSkipWord(thisWord)) {
						sb.append(wordSep);
						sb.append(thisWord);
					}
					wordSb.delete(0, wordSb.length());
				}
				
				else {
					wordSb.append(s);
				}
				
			}
			
			cursor++;
		}
		
		if (wordSb.length()>0 && !SearchUtils.isSkipWord(wordSb.toString())) {
			sb.append(wordSep);
			sb.append(wordSb.toString());
		}
		
		if (sb.length()>1) {
			try {
				FileWriter writer = new FileWriter(indexFile.getPath(), true);
				BufferedWriter buf = new BufferedWriter(writer);
				try {
					buf.write(sb.toString());
				} finally {
					buf.close();
					writer.close();
				}
			} catch (IOException ioe) {
				doAlert("There was an error indexing the help files. Search may not function.");
			}
		}
		
	}

    private void doAlert(String message) {
	    JOptionPane.showMessageDialog(null, message, "Alert", JOptionPane.ERROR_MESSAGE);
    }
	
}
