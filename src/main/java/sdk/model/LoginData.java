/*
 * Carries one account's login state as public fields with no checks. bindPhone and idCard use 1
 * for bound and 2 for unbound, so a field never set stays 0, which is neither value.
 */
package sdk.model;

/**
 * The logged-in account as the login replies give it (see LoginManager.parseLoginData).
 * Plain public fields.
 */
public class LoginData {

    public String uid;

    public String uname;

    public String token;

    public String pwd;

    // 1 = phone bound, 2 = unbound
    public int bindPhone;

    // 1 = real name bound, 2 = unbound
    public int idCard;

    public String cardId;

    public String cardName;

    public String phone;

    public String phoneHide;

    public String channel;
}
