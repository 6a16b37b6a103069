/*
 * Start, update and end event hooks that do nothing unless overridden.
 */
package sdk.model;

public class ReportSink {

    public void onStartEvent(String eventId) {

    }

    public void onUpdateEvent(String eventId) {
    }

    public void onEndEvent(String eventId) {
    }

}
