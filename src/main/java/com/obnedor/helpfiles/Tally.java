package com.obnedor.helpfiles;

/**
 * The Tally is an object that tells how many times a search pattern
 * is found, and where.  Tally objects are used to provide matches
 * for queries.
 */
class Tally implements Comparable {

    /** The file page in which this match was found. */
    private String page;
    /** The bookmark reference in which this match was found. */
    private String ref;
    /** The number of occurances found of the search pattern in that page. */
    private int occurances;

    /**
     * An average constructor for a Tally.
     */
    public Tally(String page, String ref, int occ) {
	this.page = page;
	this.ref = ref;
	occurances = occ;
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
    
    /**
     * Increments this Tally's number of occurances by the passed in value, then
     * returns the new occurances count.  Because this occurances count is used to
     * evaluate "best fit" approximations, the sum total of all calls to the
     * incrementOccurances method should total this Tally's ranking itself.
     */
    public int incrementOccurances(int i) {
	occurances += i;
	return occurances;
    }

    /**
     * Compares two Tally objects by their number of occurances, so that
     * a list of Tallys can be sorted in descending order.
     */
    public int compareTo(Object o) {
	if (o.getClass().equals(this.getClass())) {
	    Tally t = (Tally)o;
	    int tocc = t.getOccurances(); // What's your occurances
	    if (occurances > tocc)
		return -1; // You're smaller than me
	    else if (occurances < tocc)
		return 1; // I'm smaller than you
	    else
		return 0; // We're equal
	} else
	    return 0;
    }

    public String toString() {
	return "(" + occurances + ") " + page + " - " + ref;
    }
    
}
