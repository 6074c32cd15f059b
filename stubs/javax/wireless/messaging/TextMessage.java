/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves.
 * It is NOT the real API: it holds only what the game (NumberBox) and the stand-in SMS connection use.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

    /**
     * Unlike JSR 120, Message here has no address or timestamp methods to inherit.
     */
    void setPayloadText(String text);

    /** Read by the connection that sends the message. */
    String getPayloadText();
}
