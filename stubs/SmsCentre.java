import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for the phone network's SMS centre, which the emulator lacks (its own sms: connection
 * is null). Started with MicroEmulator's "--impl SmsCentre" option, it serves the sms: scheme:
 * every text message the MIDlet sends is printed on standard output as
 * "SMS to <address>: <text>". Nothing is delivered anywhere.
 */
public class SmsCentre implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) {
                return new Outbox(name);
            }
        });
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /**
     * A client connection to one address; only text messages are made and sent.
     */
    static class Outbox implements MessageConnection {
        private String address;

        Outbox(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String address) {
            Text message = new Text();
            message.setAddress(address);
            return message;
        }

        public void send(Message message) {
            System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
            System.out.flush();
        }

        public void close() {
        }

        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("send only");
        }

        public void setMessageListener(MessageListener listener) throws IOException {
            throw new IOException("send only");
        }
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
