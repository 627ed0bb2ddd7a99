/*
 * Pairs an event type string with an arbitrary payload object; the no-argument constructor leaves
 * both fields null.
 */
package co.calribex.webapp.entity.eventbus;

public class MessageEvent {
    public String eventType;
    public Object eventData;

    public MessageEvent() {
    }

    public MessageEvent(String eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }
}
