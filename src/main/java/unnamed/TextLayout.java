package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Layouts a given string into lines, taking in account provided bitmap font.
 * The class stores information about which character to paint and where
 * and has methods for layout-ing text, accessing size and painting it.
 *
 */
public class TextLayout {

  /**
   * These markers are stored in widths[] in place of a glyph width. NEWLINE marks a '\n' and BREAK
   * marks a break character turned into a soft line break. A charIndex of -1, meaning an unknown
   * character, keeps width 0 and is skipped.
   */
  final static int NEWLINE = -2;
  private final static int BREAK = -3;

  /** The following arrays are parallel (one element refers to same character) */
  private final short[] sourceX;
  private final byte[] widths;

  private final int charHeight;
  private int spacing;

  private final int breakChar;

  private int height;
  private int width;
  private int lineCount;

  /** Horizontal alignment of the lines */
  private int align = Graphics.LEFT;

  /** Caches width of each line */
  private short[] lineWidths;
  /** cached character widths, used to restore original widths to the widths[] array when layout() is invoked */
  private final byte[] charWidths;
  private int[] lineEnds;
  private final int[] charIndex;
  private final Image image;

  /**
   * Splits lines only at '\n'. Line arrays start at 20 entries and grow by 10. For "ab\nc" with
   * widths 5, 6 and 4: lineWidths is {11, 4}, lineEnds is {2}, and lineCount is 2.
   */
  public TextLayout(Image image, int[] charIndex, short[] charX, byte[] charWidths, int bitmapHeight, int breakChar, int spacing) {
    this.image = image;
    this.charIndex = charIndex;
    this.charWidths = charWidths;
    this.breakChar = breakChar;
    lineWidths = new short[20];
    lineEnds = new int[20];
    this.spacing = spacing;
    sourceX = new short[charIndex.length];
    widths = new byte[charIndex.length];

    short xIndex = 0;
    short w = 0;
    short maxWidth = 0;
    for (int i = 0; i < charIndex.length; i++) {
      int ch = charIndex[i];
      if (ch == -1) {
        continue;
      }
      if (ch == NEWLINE) {
        if (w > maxWidth) {
          maxWidth = w;
        }
        lineWidths[xIndex] = w;
        lineEnds[xIndex] = i;
        w = 0;
        widths[i] = NEWLINE;
        xIndex++;
        if (xIndex >= lineWidths.length) {
          lineWidths = grow(lineWidths, (byte) 10);
          lineEnds = grow(lineEnds, (byte) 10);
        }
      } else {
        sourceX[i] = charX[ch];
        byte bw = charWidths[ch];
        widths[i] = bw;
        w += bw;
      }
    }
    lineWidths[xIndex] = w;
    if (w > maxWidth) {
      maxWidth = w;
    }
    lineCount = xIndex+1;
    // For example, 3 lines with charHeight 8 and spacing 1 give 3*9-1 = 26; there is no spacing
    // after the last line.
    height = lineCount * (bitmapHeight + spacing)-spacing;
    width = maxWidth;
    charHeight = bitmapHeight;
  }

  /**
   * Paints the text.
   * @param parentWidth Position at which the left edge of containing container lies
   * @param parentHeight Position at which the top edge of containing container lies
   * @param g Graphics where to paint
   */
  public void paint(int parentWidth, int parentHeight, Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipHeight = g.getClipHeight();

    int indent = parentWidth;
    // Glyphs are drawn leftwards from parentWidth. With LEFT, the line starts at indent +
    // lineWidth, so it occupies indent to indent + lineWidth. With HCENTER it is centred on
    // indent. Otherwise it ends at indent.
    int right = align == Graphics.LEFT ? 1 : 0;
    int hCenter = align == Graphics.HCENTER ? 1 : 0;
    int lineIndex = 0;
    int start = 0;
    // Skips lines above the clip. The condition makes lineIndex at least 1, so
    // lineEnds[lineIndex-1] is always valid here.
    if (parentHeight + charHeight + spacing < clipY) {
      lineIndex = (clipY - parentHeight)/(charHeight + spacing);
      if (lineIndex >= lineCount) {
        return;
      }
      start = lineEnds[lineIndex-1] + 1;
      parentHeight += lineIndex*(charHeight + spacing);
    }
    if (hCenter != 0) {
      parentWidth = indent + lineWidths[lineIndex]/2;
    } else if (right != 0) {
      parentWidth = indent + lineWidths[lineIndex];
    }
    // Glyphs are placed from right to left, starting at the line's x position.
    for (int i = start; i < sourceX.length; i++) {
      int width = widths[i];
      if (width == 0) {
        continue;
      }
      // Both NEWLINE and BREAK start a new line. Painting stops once the new line's top passes the
      // bottom of the clip.
      if (width < 0) {
        lineIndex++;
        if (hCenter != 0) {
          parentWidth = indent + lineWidths[lineIndex]/2;
        } else if (right != 0) {
          parentWidth = indent + lineWidths[lineIndex];
        } else {
          parentWidth = indent;
        }
        parentHeight += charHeight + spacing;
        if (parentHeight > clipY + clipHeight) {
          return;
        }
      } else if (parentWidth > clipX) {
        g.drawRegion(image, sourceX[i], 0, width, charHeight, Sprite.TRANS_NONE, parentWidth - width, parentHeight, 0);
        parentWidth -= width;
      }
    }
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Lays out the text using the parameters
   * @param firstWidth Maximum width of the first line
   * @param remainingWidth Maximum width of all remaining lines
   * @param spacing Additional space added between two lines
   * @param align Alignment. Possible values are Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT.
   */
  public void layout(int firstWidth, int remainingWidth, int spacing, int align) {
    // Every call re-wraps from scratch: earlier BREAK markers are first restored to their glyph
    // widths. Lines break only at the last break character after the current line start, so a
    // single word wider than the limit is never split.
    this.align = align;
    this.spacing = spacing;

    int maxWidth = firstWidth;
    int xIndex = 0;
    short currLineWidth = 0;
    short maxLineWidth = 0;
    int lastSpaceIndex = -1;
    short lastSpaceLineWidth = 0;
    int breakIndex = 0;

    for (int i = 0; i < widths.length; i++) {
      byte w = widths[i];
      if (w == BREAK) {
        w = charWidths[charIndex[i]];
        widths[i] = w;
      } else if (w == NEWLINE) {
        lineWidths[xIndex] = currLineWidth;
        lineEnds[xIndex] = i;
        if (currLineWidth > maxLineWidth) {
          maxLineWidth = currLineWidth;
        }
        breakIndex = i+1;
        xIndex++;
        if (xIndex >= lineWidths.length) {
          lineWidths = grow(lineWidths, (byte) 10);
          lineEnds = grow(lineEnds, (byte) 10);
        }
        currLineWidth = 0;
        continue;
      }
      if (charIndex[i] == breakChar) {
        lastSpaceLineWidth = currLineWidth;
        lastSpaceIndex = i;
      }
      currLineWidth += w;
      if (currLineWidth > maxWidth && lastSpaceIndex > breakIndex) {
        widths[lastSpaceIndex] = BREAK;
        breakIndex = lastSpaceIndex+1;
        lineWidths[xIndex] = lastSpaceLineWidth;
        lineEnds[xIndex] = lastSpaceIndex;
        if (lastSpaceLineWidth > maxLineWidth) {
          maxLineWidth = lastSpaceLineWidth;
        }
        // This carries over the width after the break character. With a=5, b=5, space=3, c=5 and a
        // limit of 15, "ab c" reaches 18, breaks at 10, and the new line starts at 18-(10+3) = 5.
        currLineWidth -= (short) (lastSpaceLineWidth + charWidths[breakChar]);
        xIndex++;
        if (xIndex >= lineWidths.length) {
          lineWidths = grow(lineWidths, (byte) 10);
          lineEnds = grow(lineEnds, (byte) 10);
        }
      }
      // The limit switches to remainingWidth once the first line has ended.
      if (xIndex > 0) maxWidth = remainingWidth;
    }
    lineWidths[xIndex] = currLineWidth;
    if (currLineWidth > maxLineWidth) {
      maxLineWidth = currLineWidth;
    }
    lineCount = xIndex+1;
    width = maxLineWidth;
    height = lineCount * (charHeight + this.spacing)-this.spacing;
  }

  public void setAlign(int align) {
    this.align = align;
  }

  public int getCharHeight() {
    return charHeight;
  }

  private short[] grow(short[] shortArray, byte n) {
    short[] newArray = new short[shortArray.length + n];
    System.arraycopy(shortArray, 0, newArray, 0, shortArray.length);
    return newArray;
  }

  private int[] grow(int[] intArray, byte n) {
    int[] newArray = new int[intArray.length + n];
    System.arraycopy(intArray, 0, newArray, 0, intArray.length);
    return newArray;
  }
}
