/*
 * One search result: a page title, an anchor name within it, and a score that the searcher raises
 * as more hits land in that section.
 */
package com.obnedor.helpfiles.search;

/**
 * Stores a single result that the search service returns.
 * 
 *
 */
public class Tally implements Comparable {

	private String page;
	private String ref;
	private int occurances;
	
	public Tally(String page, String ref, int occ) {
		this.page = page;
		this.ref = ref;
		this.occurances = occ;
	}
	
	public String getPage() {
		return page;
	}
	
	public String getRef() {
		return ref;
	}
	
	public int getOccurances() {
		return occurances;
	}
	
	public int incrementOccurances(int i) {
		occurances+=i;
		return occurances;
	}
	
	/**
	 * Higher scores sort first; any object that is not a Tally compares as equal.
	 */
	public int compareTo(Object o) {
		if (o.getClass().equals(this.getClass())) {
			Tally t = (Tally)o;
			int tocc = t.getOccurances();
			if (occurances > tocc)
				return -1;
			else if (occurances < tocc)
				return 1;
			else
				return 0;
		} else {
			return 0;
		}
	}
	
	/**
	 * For example "(3) Help - printing".
	 */
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("(");
		b.append(occurances);
		b.append(") ");
		b.append(page);
		b.append(" - ");
		b.append(ref);
		return b.toString();
	}
	
}
