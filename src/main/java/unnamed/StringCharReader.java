/*
 * Reads characters from an in-memory string through the Reader interface, with support for mark
 * and reset. pos is the index of the next character; close drops the text, after which mark,
 * reset, both reads and ready throw IOException. Every change of position is made while holding
 * the Reader's lock.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public class StringCharReader extends Reader {
	
	private int pos = 0;
    /**
     * Defaults to 0, so a reset without a prior mark goes back to the start.
     */
    private int markPos;
    private int length;
    private String text;

    public StringCharReader(String aText) {
		this.pos = 0;
		this.text = aText;
        this.length = text.length();
	}
    
    public void close() {
        synchronized (lock) {
            this.text = null;
        }
    }

    /**
     * readAheadLimit is ignored, because the whole text stays in memory and any mark stays valid.
     */
    public void mark(int readAheadLimit) throws IOException {
        synchronized (lock) {
            if ( text == null)
                throw new IOException("stream closed");
            this.markPos = this.pos;
        }
    }

    public boolean markSupported() {
        return true;
    }

    public int read() throws IOException {
        
        synchronized (lock) {
            if ( this.text == null )
                throw new IOException("stream closed");
            if ( this.pos >= length )
                return -1;
            else {
                char ch = text.charAt(pos++);
                // Masking keeps the value in the range 0 to 65535, so only the end of the text
                // returns -1.
                return ch & 0xffff;
            }
        }
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        
        synchronized (lock) {
            if ( this.text == null )
                throw new IOException("stream closed");
            if ( off < 0 || len < 0 || off + len > cbuf.length )
                throw new ArrayIndexOutOfBoundsException();
            
            if ( this.pos >= length )
                return -1;
            
            // Copies no further than the end of the text: with length 10, pos 8 and len 5, nChars
            // is 10 and the call returns 2.
            int nChars = Math.min( this.length, pos + len);
            this.text.getChars(pos, nChars, cbuf, off);
            int nRead = nChars - this.pos;
            this.pos = nChars;
            return nRead;
        }
    }

    public boolean ready() throws IOException {
        if ( text == null)
			throw new IOException("stream closed");
		return true;
    }

    public void reset() throws IOException {
        synchronized(lock) {
			if ( text == null)
				throw new IOException("stream closed");
			pos = markPos;
		}
    }

    public long skip(long l) {
        synchronized(lock) {
            // A negative count skips nothing, and the count is capped at the characters left.
            long n = Math.min(length - pos, l < 0 ? 0 : l);
            pos += (int)n;
            return n;
		}
    }
}
