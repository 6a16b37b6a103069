/*
 * The two request methods; HttpParam reports GET as 0 and POST as 1.
 */
package com.mellarel.sdk.external.api;

public enum MethodType {
    GET,
    POST;

    private MethodType() {
    }
}
