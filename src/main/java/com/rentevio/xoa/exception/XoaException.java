/*
 * A checked exception for the XOA client that can carry an integer status code along with the
 * message and cause. Constructors without a statusCode argument leave the code at -1, so callers
 * can tell "no code given" apart from the SC_ and XOA_ constants, which are all zero or greater.
 */
package com.rentevio.xoa.exception;

public class XoaException extends Exception {

	private static final long serialVersionUID = 5789476166334152915L;
	
	public static int SC_INTERNAL_ERROR = 0;
	public static int SC_PARAMS_ERROR = 1;
	public static int SC_AUTH_ERROR = 2;
	public static int SC_JSON_PARSE_ERROR = 3;
	public static int SC_CONNETCTION_ERROR = 4;
	public static int SC_SERVICE_ERROR = 5;
	// "600 bad request", 
	// "601 Unauthorized",
	// "603 forbidden",
	// "604 not found"
	public static int XOA_BAD_REQUEST = 600;
	public static int XOA_UNAUTHORIZED = 601;
	public static int XOA_FORIBIDDEN = 603;
	public static int XOA_NOT_FOUND = 604;
	
	/**
	 * Stays -1 unless one of the three constructors taking statusCode is used.
	 */
	private int statusCode = -1;
	
	public int getStatusCode() {
		return this.statusCode;
	}
	
	public XoaException(String msg) {
		super(msg);
	}
	
	public XoaException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}
	
	public XoaException(String msg , Throwable cause) {
		super(msg,cause);
	}
	
	public XoaException(String msg, Throwable cause,int statusCode) {
		super(msg,cause);
		this.statusCode = statusCode;
	}
	
	public XoaException(Throwable cause) {
		super(cause);
	}
	
	public XoaException(Throwable cause, int statusCode) {
		super(cause);
		this.statusCode = statusCode;
	}
}
