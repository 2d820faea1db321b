/*
 * Scores index sections against a query and passes the ranked list to a SearchTarget. The index
 * file is read once and cached. Each quoted phrase makes one pass over the index adding 2 per hit,
 * then the remaining words make a final pass adding 1 per term found inside an index word, title
 * or anchor name. Points collect for the current page and anchor and go into Tally entries when
 * the next anchor or page begins; the target is marked busy at the start and idle on each exit.
 */
package com.obnedor.helpfiles.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class that searches index and ranks results in order of frequency of occurance
 * of search term.
 * 
 *
 */
public class SimpleSearcher implements Searcher {
	
	private SearchTarget target;
	/**
	 * Null until the first successful read; later changes to the file are not seen by this
	 * instance.
	 */
	private String indexString;
	private File indexFile;
	
	private static final String refSep = "#";
	private static final String pageSep = "%";
	private static final String wordSep = "|";
	
	public SimpleSearcher(SearchTarget target, File indexFile) {
		this.target = target;
		this.indexFile = indexFile;
	}
	
	public boolean doSearch(String term) throws IOException {

		target.setFinding(true);
		String origTerm = term;
		List tallyList = new ArrayList();
		if (indexString==null) {
			if (!indexFile.exists()) {
				target.setFinding(false);
				return false;
			}
			try {
			Reader reader = new FileReader(indexFile);
			BufferedReader buf = new BufferedReader(reader);
			StringBuffer sb = new StringBuffer();
			String inStr = "";
			while (inStr!=null) {
				inStr = buf.readLine();
				if (inStr!=null)
					sb.append(inStr);
			}
			indexString = sb.toString();
			buf.close();
			reader.close();
			} catch (IOException e) {
				target.setFinding(false);
				throw e;
			}
		}
		
		// Only the query is lower-cased here; index words are lower-cased as they are compared.
		term = term.toLowerCase();
		
		if (term.indexOf("\"")!=-1) {
			
			// Returning the quote marks as tokens lets quoteOn flip at each one: for "end of file"
			// print, the phrase list gets [end, of, file] and the rest becomes " print ". Text
			// after an unmatched quote is treated as a phrase.
			StringTokenizer quoteTok = new StringTokenizer(term, "\"", true);
			StringBuffer nonQuoteSb = new StringBuffer();
			List quoteList = new ArrayList();
			boolean quoteOn = false;
			while (quoteTok.hasMoreTokens()) {
				String thisTok = quoteTok.nextToken();
				if (thisTok.equals("\"")) {
					quoteOn = !quoteOn;
					continue;
				}
				if (!quoteOn) {
					nonQuoteSb.append(thisTok);
					nonQuoteSb.append(" ");
				} else {
					StringTokenizer spaceTok = new StringTokenizer(thisTok, " ");
					List quoteds = new ArrayList();
					while (spaceTok.hasMoreTokens()) {
						String thisSpaceTok = spaceTok.nextToken();
						quoteds.add(thisSpaceTok);
					}
					quoteList.add(quoteds);
				}
			}
			
			Iterator allQuoteIter = quoteList.iterator();
			while (allQuoteIter.hasNext()) {
				List quoteds = (List)allQuoteIter.next();
				int numQuoteds = quoteds.size();
				if (numQuoteds==0)
					continue;
				StringBuffer sb = new StringBuffer();
				for (int i=0; i<numQuoteds; i++) {
					String thisQuoted = (String)quoteds.get(i);
					sb.append(thisQuoted.toLowerCase());
					if (i<(numQuoteds-1))
						sb.append(" ");
				}
				String quotedString = sb.toString();
				StringTokenizer tok = new StringTokenizer(indexString, pageSep);
				int pageCount = 1;
				int refCount = 1;
				int occurances = 0;
				String currPage = null;
				String currRef = null;

				// tokens alternate between page titles (odd) and page bodies (even)
				while (tok.hasMoreTokens()) {
					String pageToken = tok.nextToken();
					if (pageCount % 2 == 0) {
						StringTokenizer wordTok = new StringTokenizer(pageToken, wordSep);
						while (wordTok.hasMoreTokens()) {
							String thisWord = wordTok.nextToken();
							// An anchor entry looks like word#name#rest; the part before the first
							// "#" still belongs to the previous section, so it is scored and
							// flushed before currRef moves to the name between the first and last
							// "#".
							if (thisWord.indexOf(refSep)!=-1) {
								String word1 = thisWord.substring(0, thisWord.indexOf(refSep)).toLowerCase();
								if (numQuoteds==1)
									if (word1.indexOf(((String)quoteds.get(0)).toLowerCase())!=-1)
										occurances+=2;
								if (occurances>0) {
									addToTallyList(tallyList, currPage, currRef, occurances);
									occurances = 0;
								}
								currRef = thisWord.substring(thisWord.indexOf(refSep)+1, thisWord.lastIndexOf(refSep));
								if (currRef.toLowerCase().indexOf(quotedString)!=-1)
									occurances+=2;
								String word2 = thisWord.substring(thisWord.lastIndexOf(refSep)+1, thisWord.length()).toLowerCase();
							} else {
								thisWord = thisWord.toLowerCase();
								boolean isMatch = true;
								// Later phrase words are pulled from following tokens of the same
								// body; skip words in the phrase use no token because the indexer
								// left them out, so "end of file" matches the entries end|file.
								for (int i=0; i<numQuoteds; i++) {
									String thisQuoted = (String)quoteds.get(i);
									if (SearchUtils.isSkipWord(thisQuoted))
										continue;
									if (i>0) {
										if (wordTok.hasMoreTokens())
											thisWord = wordTok.nextToken();
										else
											isMatch = false;
									}
									if (!thisWord.equals(thisQuoted)) {
										isMatch = false;
										break;
									}
								}
								if (isMatch)
									occurances+=2;
							}
						}
					} else {
						// A title closes the previous page's last section; currRef is reset so
						// text before a page's first anchor has no section.
						if (occurances>0) {
							addToTallyList(tallyList, currPage, currRef, occurances);
							occurances = 0;
						}
						currPage = pageToken;
						if (currPage.toLowerCase().indexOf(quotedString)!=-1)
							occurances+=2;
						currRef = null;
					}
					pageCount++;
				}
				if (occurances>0) {
					addToTallyList(tallyList, currPage, currRef, occurances);
				}
				
			}
			
			// Only the unquoted words go on to the single-word pass.
			term = nonQuoteSb.toString();
			
		}
		
		// Quotes and apostrophes also split terms, so a word such as don't becomes two terms.
		StringTokenizer termTok = new StringTokenizer(term, " \"'\t");
		List terms = new ArrayList();
		while (termTok.hasMoreTokens())
			terms.add(termTok.nextToken());
		
		StringTokenizer tok = new StringTokenizer(indexString, pageSep);
		int pageCount = 1;
		int refCount = 1;
		int occurances = 0;
		String currPage = null;
		String currRef = null;
		
		while (tok.hasMoreTokens()) {
			String pageToken = tok.nextToken();
			if (pageCount % 2 == 0) {
				StringTokenizer wordTok = new StringTokenizer(pageToken, wordSep);
				while (wordTok.hasMoreTokens()) {
					String thisWord = wordTok.nextToken();
					if (thisWord.indexOf(refSep)!=-1) {
						String word1 = thisWord.substring(0, thisWord.indexOf(refSep)).toLowerCase();
						occurances = updateOccurances(terms, word1, occurances);
						if (occurances>0) {
							addToTallyList(tallyList, currPage, currRef, occurances);
							occurances = 0;
						}
						currRef = thisWord.substring(thisWord.indexOf(refSep)+1, thisWord.lastIndexOf(refSep));
						occurances = updateOccurances(terms, currRef, occurances);
						String word2 = thisWord.substring(thisWord.lastIndexOf(refSep)+1, thisWord.length()).toLowerCase();
						occurances = updateOccurances(terms, word2, occurances);
					} else {
						thisWord = thisWord.toLowerCase();
						occurances = updateOccurances(terms, thisWord, occurances);
					}
				}
			} else {
				if (occurances>0) {
					addToTallyList(tallyList, currPage, currRef, occurances);
					occurances = 0;
				}
				currPage = pageToken;
				occurances = updateOccurances(terms, currPage, occurances);
				currRef = null;
			}
			pageCount++;
		}
		if (occurances>0) {
			addToTallyList(tallyList, currPage, currRef, occurances);
		}

		// Tally puts higher scores first and Collections.sort is stable, so equal scores keep the
		// order in which sections were first found.
		Collections.sort(tallyList);
		target.showSearchResults(tallyList, origTerm);
		target.setFinding(false);
		return true;
	}

	/**
	 * Adds points to the tally with the same page and anchor, or creates one, so phrase and word
	 * hits on a section add up; points with no page or anchor are discarded.
	 */
	private void addToTallyList(List tallyList, String currPage, String currRef, int occ) {
		if (currPage==null || currRef==null) return;
		boolean hasTally = false;
		Iterator iter = tallyList.iterator();
		while (iter.hasNext()) {
			Tally tally = (Tally)iter.next();
			String thisPage = tally.getPage();
			String thisRef = tally.getRef();
			if (currPage.equals(thisPage)&&currRef.equals(thisRef)) {
				tally.incrementOccurances(occ);
				hasTally = true;
				break;
			}
		}
		if (!hasTally) {
			tallyList.add(new Tally(currPage, currRef, occ));
		}
	}
	
	/**
	 * Adds one per term found anywhere inside word, not per occurrence: terms [print, page]
	 * against "printpage" add 2, against "printing" add 1.
	 */
	private int updateOccurances(List list, String word, int count) {
		if (word==null) return count;
		if (list==null) return count;
		int len = list.size();
		for (int i=0; i<len; i++) {
			String s = list.get(i).toString();
			if (word.indexOf(s)!=-1)
				count++;
		}
		return count;
	}
	
}
