/*
 * Declares string-in, string-out native methods implemented in the fstm library.
 */
package com.torratia.fleethxt.util;

public class LoadJNI {
	   static {
		   
	     // Runs when the class first initializes; if loading fails, the class cannot initialize
	     // and none of its methods can run.
	     System.loadLibrary("fstm");
	   }

	   public native String Mcndecryption(String mcnstr);
	   public native String PassEncryption(String passstr);
	   public native String McnEncryption(String mcnstr);
	   public native String PhoneEncryption(String passstr);
	   public native String Passdecryption(String passstr);
	   public native String CZEncryption(String passstr);
	   public native String Receivexmlonzip(String xmlstring);
	   public native String Sendxmlzip(String hisxml);
}
