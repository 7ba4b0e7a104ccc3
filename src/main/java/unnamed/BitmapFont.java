package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Bitmap font. A single resource holds the case sensitivity flag, the character set,
 * the width of every character and finally the image with all glyphs arranged in one row.
 *
 */
public final class BitmapFont {

  /** Resource path of the font; cleared once the font is loaded */
  private String path;
  private Image image;
  private boolean caseSensitive;
  /** Widths of all characters in the image */
  private byte[] advances;
  /** X offsets of the characters in the image, accumulated from their widths */
  private short[] offsets;
  private String chars;
  private int height;
  private int spaceIndex;

  private static Hashtable cache = new Hashtable();

  private BitmapFont(String path) {
    this.path = path;
  }

  /**
   * Reads the resource in its stored order: case flag, UTF character set, one signed byte width
   * per character, then the image from the rest of the same stream. If the resource is missing or
   * unreadable, image stays null and every public method retries the load on its next call.
   */
  private void load() {
    InputStream is = null;
    try {
      is = getClass().getResourceAsStream(path);
      if (is != null) {
        DataInputStream dis = new DataInputStream(is);
        caseSensitive = dis.readBoolean();
        chars = dis.readUTF();
        // This is -1 when the set has no space. It is passed on to TextLayout as the character at
        // which lines may wrap.
        spaceIndex = chars.indexOf(' ');
        int n = chars.length();
        advances = new byte[n];
        offsets = new short[n];

        // Offsets are running sums of the widths: widths 5, 3, 4 give offsets 0, 5, 8.
        short x = 0;
        for (int ch = 0; ch < n; ch++) {
          int adv = dis.readByte();
          advances[ch] = (byte) adv;
          offsets[ch] = x;
          x += adv;
        }
        // This must come after all width bytes are read, because the image is decoded from
        // whatever remains of the stream.
        image = Image.createImage(is);
        height = image.getHeight();
        // A non-null image marks the font as loaded, so the path is no longer needed.
        path = null;
      }
    } catch(IOException e) {
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Returns a text layout for the specified string
   * @param str Text to lay out
   * @return the layout, or null if the font cannot be loaded
   */
  public TextLayout buildLayout(String str) {
    if (image == null) {
      load();
      if (image == null) {
        return null;
      }
    }
    // When the font is not case sensitive, input is matched only in lowercase.
    if (!caseSensitive) {
      str = str.toLowerCase();
    }
    int len = str.length();
    int[] charIndex = new int[len];
    for (int i = len-1; i >= 0; i--) {
      char ch = str.charAt(i);
      if (ch == '\n') {
        charIndex[i] = TextLayout.NEWLINE;
      } else {
        // This is -1 for characters not in the set; TextLayout gives them zero width and never
        // paints them.
        charIndex[i] = chars.indexOf(ch);
      }
    }
    return new TextLayout(image, charIndex, offsets, advances, height, spaceIndex, 1);
  }

  /**
   * Returns font
   * @param path Resource path of the font. Instances are cached per path.
   * @return font for painting.
   */
  public static BitmapFont getInstance(String path) {
    // There is one instance per path. Nothing is read until the font is first used.
    BitmapFont font = (BitmapFont) cache.get(path);
    if (font == null) {
      font = new BitmapFont(path);
      cache.put(path, font);
    }
    return font;
  }

  /**
   * Returns -1 both when the font cannot be loaded and when c is not in the set. Matching is
   * exact, without the lowercasing that buildLayout applies.
   */
  public int charWidth(char c) {
    if (image == null) {
      load();
      if (image == null) {
        return -1;
      }
    }
    for (int i = 0; i < chars.length(); i++) {
      if (chars.charAt(i) == c) {
        return advances[i];
      }
    }
    return -1;
  }

  public int stringWidth(String str) {
    if (image == null) {
      load();
      if (image == null) {
        return -1;
      }
    }
    int w = 0;
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      // Characters not in the set add nothing to the total.
      for (int z = 0; z < chars.length(); z++) {
        if (chars.charAt(z) == c) {
          w += advances[z];
          break;
        }
      }
    }
    return w;
  }

  public int getHeight() {
    if (image == null) {
      load();
      if (image == null) {
        return -1;
      }
    }
    return height;
  }
}
