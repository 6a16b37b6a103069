/*
 * Base checked exception for request failures, carrying the NetworkResponse when one was received
 * and null otherwise. Only the response constructor sets it, while the message and cause
 * constructors leave it null. networkTimeMs is separate mutable state, zero until set.
 */
package com.torrinor.android.volley;

import app.net.http.client.NetworkResponse;

@SuppressWarnings("serial")
public class VolleyError extends Exception {
   public final NetworkResponse networkResponse;
   public long networkTimeMs;

   public VolleyError() {
	   this.networkResponse = null;
   }
   
   public long getNetworkTimeMs() {
       return networkTimeMs;
   }

   public void setNetworkTimeMs(long networkTimeMs) {
       this.networkTimeMs = networkTimeMs;
   }
   
   public VolleyError( NetworkResponse response ) {
	   this.networkResponse = response;
   }

   public VolleyError( String detail ) {
	   super( detail );
	   this.networkResponse = null;
   }
   
   public VolleyError( String detail, Throwable t ) {
	   super( detail, t );
	   this.networkResponse = null;
   }

   public VolleyError( Throwable t ) {
	   super( t );
	   this.networkResponse = null;
   }
}
