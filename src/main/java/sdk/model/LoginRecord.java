/*
 * A BaseRecord subtype that adds no fields or methods of its own.
 */
package sdk.model;

public class LoginRecord extends BaseRecord {
}
