package com.obnedor.timebox;

/**
 * extension to display custom messages for exceptions
 */
public class ImportTypeNotSpecifiedException extends Exception
{	private String firstItem;


/**
 * create it
 */
public ImportTypeNotSpecifiedException( String firstItem )
	{	setFirstItem( firstItem );
	} // end constructor
	
	
/**
 * create it with a message
 */
public ImportTypeNotSpecifiedException( String firstItem, String reason )
	{ super( reason );
	  // The one-argument constructor passes no reason, so getMessage is null and toString prints
	  // "message = null".
	  setFirstItem( firstItem );
	} // end constructor
	
	
/**
 * set the first item
 */
public void setFirstItem( String i )
	{ firstItem = i;
	} // end setFirstItem
	
	
/**
 * return the first item
 */
public String getFirstItem()
	{ return firstItem;
	} // end getFirstItem


/**
 * write yourself out
 */
public String toString()
	{ return "First Item = " + firstItem + "; message = " + getMessage();
	} // end toString


} // end class
