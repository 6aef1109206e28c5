package com.prilalix.common.tools;

/**
 * Constants shared by the request code.
 */
public class Constant {

	/** Request type of a request sent through Volley. */
	public static final int REQUEST_VOLLEY_T = 1;
}
