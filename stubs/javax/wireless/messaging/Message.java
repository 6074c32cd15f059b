/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves.
 * It is NOT the real API: it holds only what the game (NumberBox) and the stand-in SMS connection use.
 */
package javax.wireless.messaging;

/** A message made by a MessageConnection and handed back to it to send. */
public interface Message {
}
