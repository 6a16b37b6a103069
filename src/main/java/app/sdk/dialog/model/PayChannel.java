/*
 * Plain holder of a pay channel's code, icon URL and title.
 */
package app.sdk.dialog.model;

public class PayChannel {
    public String code;
    public String iconUrl;
    public String title;
}
