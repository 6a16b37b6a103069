/*
 * Subclass of BaseRecord declaring no members of its own.
 */
package sdk.model;

public class RoleRecord extends BaseRecord {
}
