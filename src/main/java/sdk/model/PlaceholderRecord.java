/*
 * Declares no fields or methods; instances carry no data.
 */
package sdk.model;

public class PlaceholderRecord {
}
