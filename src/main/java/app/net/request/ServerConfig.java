/*
 * Mutable static settings; baseUrl is read each time a request URL is built, so a new value
 * applies only to requests built after it is set.
 */
package app.net.request;

/**
 * Address of the game SDK server and the account prefix of the current subject.
 * MellaRelSDKApplication sets both from sdkSubject ("DW" or "KT"); other subjects keep these
 * defaults.
 */
public class ServerConfig {

    public static String baseUrl = "https://gateway.example";

    public static String accountPrefix = "DW";
}
