package app.sdk.login.action;

/**
 * Marker interface for login requests.
 */
public interface LoginAction {
}
