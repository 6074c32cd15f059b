/*
 * Stand-in for the phone's SMS service, which MicroEmulator does not have. It is not a phone
 * network: a message sent to sms://<number> is printed on the console (System.out) with its number
 * and, when the system property "sms.outbox" names a file, also appended to that file as one line
 * "<number><TAB><text>". An address with no digits is refused, as a phone refuses it.
 * MicroEmulator's Connector opens "sms://..." by loading this class (org.microemu.cldc.<scheme>.Connection)
 * with Class.forName, so it must be on the class path of the MicroEmulator classes, not only in the MIDlet jar.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        // Unlike JSR 120, a port such as ":5000" is not split off; it stays in the number.
        String address = name.substring(name.indexOf(':') + 1);
        if (address.startsWith("//")) {
            address = address.substring(2);
        }
        for (int i = 0; i < address.length(); i++) {
            if (Character.isDigit(address.charAt(i))) {
                number = address;
                return this;
            }
        }
        throw new IllegalArgumentException("Invalid SMS address: " + name);
    }

    /**
     * Unlike JSR 120, the message made here carries no address; send always uses the number given
     * at open.
     */
    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        String text = ((TextMessage) msg).getPayloadText();
        System.out.println("SMS to " + number + ": " + text);
        String outbox = System.getProperty("sms.outbox");
        if (outbox != null) {
            Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                out.write(number + "\t" + text + "\n");
            } finally {
                out.close();
            }
        }
    }

    /**
     * Empty: unlike a JSR 120 connection, which throws IOException on send after close, this one
     * keeps sending.
     */
    public void close() {
    }

    /** The text message newMessage makes. */
    private static final class Text implements TextMessage {

        private String text;

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
