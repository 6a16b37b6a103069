package com.torrinor.android.volley;

import app.net.http.client.NetworkResponse;

/** Indicates that there was a parse error when parsing the server response. */
public class ParseError extends VolleyError {

   /**
    * Both the response and the cause stay null.
    */
   public ParseError() { }
   
   /**
    * Keeps the response that could not be parsed.
    */
   public ParseError(NetworkResponse response) {
       super(response);
   }
   
   /**
    * Wraps the parser failure; networkResponse stays null.
    */
   public ParseError(Throwable cause) {
       super(cause);
   }
}
