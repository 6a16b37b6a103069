package com.torrinor.android.volley;

import app.net.http.client.NetworkResponse;

/** Indicates that there was a network error when performing a Volley request. */
public class NetworkError extends VolleyError {
   /**
    * Leaves networkResponse null and the message unset.
    */
   public NetworkError() {
	   
   }

   /**
    * Wraps the underlying failure; networkResponse stays null.
    */
   public NetworkError(Throwable cause) {
       super(cause);
   }

   /**
    * Keeps the response for callers to inspect.
    */
   public NetworkError(NetworkResponse response) {
       super(response);
   }
}
