/*
 * Adds user name, token and extra fields to ReportSink's empty event hooks.
 */
package sdk.model;

public class AccountRecord extends ReportSink {
	public String userName;

	public String token;

	public String extra;

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
