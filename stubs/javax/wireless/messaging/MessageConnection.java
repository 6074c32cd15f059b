/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves.
 * It is NOT the real API: it holds only what the game (NumberBox) and the stand-in SMS connection use.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** What Connector.open("sms://<number>") returns: it makes messages and sends them to the number. */
public interface MessageConnection extends Connection {

    /** Type for newMessage: a TextMessage. */
    String TEXT_MESSAGE = "text";

    /**
     * JSR 120 also has newMessage(type, address), receive and BINARY_MESSAGE; this stub keeps only
     * these.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
