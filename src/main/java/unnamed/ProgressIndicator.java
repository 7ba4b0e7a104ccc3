package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import midlet.TehranMetro;

/**
 * Runs one network job on its own thread and reports through TehranMetroController's callbacks.
 * STYLE_TEXT sends the note as an SMS to the Feedback-SMS address. STYLE_PLAIN gets the data
 * update from Update-URL + "?data=<data version>&program=<MIDlet-Version>". The reply is HTTP 200
 * with a Content-Length and a body of, in DataOutputStream order: int new data version, then
 * c.db, m.db, s.db and the splash, each an int length and that many bytes. HTTP 403 means this
 * program version cannot be served.
 */
public class ProgressIndicator implements Runnable {
    public static final int STYLE_TEXT = 0;
    public static final int STYLE_PLAIN = 1;
    private static final int CHUNK = 2048;

    private int style;
    private String note;
    private int total;
    private int done;
    private int progress;
    private int shown;
    /**
     * Guarded by this. Every callback runs inside synchronized(this) after checking it, so none
     * runs once dismiss has returned.
     */
    private boolean dismissed;
    private volatile HttpConnection connection;
    private volatile DataInputStream input;

    public ProgressIndicator(int style) {
        this(style, null);
    }

    public ProgressIndicator(int style, String note) {
        this.style = style;
        this.note = note;
        new Thread(this).start();
    }

    public int getProgress() {
        return progress;
    }

    public void dismiss() {
        synchronized (this) {
            dismissed = true;
        }
        // On Java SE, closing waits for a read that is blocked, so it runs off the caller's thread.
        new Thread() {
            public void run() {
                close();
            }
        }.start();
    }

    public void run() {
        if (style == STYLE_TEXT) {
            sendNote();
        } else {
            update();
        }
    }

    private void sendNote() {
        TextMessage message = null;
        try {
            MessageConnection sms = (MessageConnection) Connector.open("sms://" + TehranMetro.instance.getAppProperty("Feedback-SMS"));
            TextMessage text = (TextMessage) sms.newMessage(MessageConnection.TEXT_MESSAGE);
            text.setPayloadText(note);
            sms.send(text);
            sms.close();
            message = text;
        } catch (Throwable t) {
        }
        synchronized (this) {
            if (dismissed) {
                return;
            }
            if (message != null) {
                TehranMetroController.instance.onMessageSent(message);
            } else {
                TehranMetroController.instance.onNetworkError();
            }
        }
    }

    private void update() {
        int error = 0;
        int version = 0;
        byte[][] blocks = null;
        try {
            connection = (HttpConnection) Connector.open(TehranMetro.instance.getAppProperty("Update-URL")
                    + "?data=" + TimetableData.readVersion()
                    + "&program=" + TehranMetro.instance.getAppProperty("MIDlet-Version"));
            int status = connection.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                total = (int) connection.getLength();
                if (total <= 0) {
                    throw new IOException("no body");
                }
                input = connection.openDataInputStream();
                version = input.readInt();
                advance(4);
                byte[][] read = new byte[4][];
                for (int i = 0; i < 4; i++) {
                    read[i] = readBlock();
                }
                blocks = read;
            } else if (status == HttpConnection.HTTP_FORBIDDEN) {
                error = 2;
            }
        } catch (Throwable t) {
        } finally {
            close();
        }
        synchronized (this) {
            if (dismissed) {
                return;
            }
            if (blocks == null) {
                TehranMetroController.instance.handleError(error);
                return;
            }
            TehranMetroController.stationData.saveAll(blocks[0], blocks[1], blocks[2]);
            TimetableData.saveSplashImage(blocks[3], version);
            TehranMetroController.stationData.clearCache();
            TehranMetroController.instance.saveAndExit();
        }
    }

    private byte[] readBlock() throws IOException {
        byte[] block = new byte[input.readInt()];
        advance(4);
        for (int off = 0; off < block.length; off += CHUNK) {
            int n = Math.min(CHUNK, block.length - off);
            input.readFully(block, off, n);
            advance(n);
        }
        return block;
    }

    /**
     * Counts n more bytes read and shows the percentage at each 5 percent and at the end.
     */
    private void advance(int n) throws IOException {
        done += n;
        progress = (int) ((long) done * 100 / total);
        synchronized (this) {
            if (dismissed) {
                throw new IOException("dismissed");
            }
            if (progress >= shown + 5 || progress == 100) {
                shown = progress;
                TehranMetroController.instance.showProgress();
            }
        }
    }

    private void close() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }
}
