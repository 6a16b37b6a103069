package com.torrinor.android.volley;

import app.net.http.client.NetworkResponse;

/**
 * Indicates that the server responded with an error response.
 */
public class ServerError extends VolleyError {
   /**
    * Keeps the error response so callers can read what came back.
    */
   public ServerError(NetworkResponse response) {
       super(response);
   }

   /**
    * No response attached; networkResponse is null.
    */
   public ServerError() {
   }
}
