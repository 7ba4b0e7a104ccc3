/*
 * Text widget that wraps a string to the given widths in layout and draws it in paintContent. It
 * uses either a bitmap font chosen by the style, through a TextLayout, or a platform Font, one row
 * at a time. applyStyle picks between the two and sets the colour, font and an extra horizontal
 * offset, and setText stores new text and calls invalidateLayout so that rows and size are
 * computed again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
    protected String text;
    /**
     * Wrapped rows from the last platform-font layout; null when there is no text.
     */
    protected String[] lines;
    protected int color;
    protected Font font;
    protected BitmapFont bitmapFont;
    /**
     * Present when the bitmap font built a layout; paintContent then uses it instead of lines.
     */
    protected TextLayout textLayout;
    /**
     * Pixels added to every drawn x position, read from style integer 83.
     */
    protected int textOffset;

    public TextLabel(String label, String text) {
        this(label, text, 0);
    }

    public TextLabel(String label, String text, Style style) {
        this(label, text, 0, style);
    }

    public TextLabel(String label, String text, int mode) {
        this(label, text, mode, null);
    }

    public TextLabel(String label, String text, int mode, Style style) {
        super(label, 0, mode, style);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String string) {
        this.setTextStyled(string, null);
    }

    /**
     * Applies customStyle, when given, before storing the text; null text also drops the wrapped
     * rows at once.
     */
    public void setTextStyled(String string, Style customStyle) {
        if (customStyle != null) {
            this.applyStyle(customStyle);
        }

        this.text = string;
        if (string == null) {
            this.lines = null;
        }

        this.invalidateLayout();
    }

    /**
     * Resolves in order: the cached font, then the style's font, then the platform default; the
     * result is cached.
     */
    public Font getFont() {
        if (this.font == null) {
            if (this.style != null) {
                this.font = this.style.font;
            }

            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
        }

        return this.font;
    }

    public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics graphics) {
        if (this.text != null) {
            int x0;
            // The bitmap layout is positioned by alignment: centre of leftBorder..rightBorder,
            // right edge rightBorder, or x.
            if (this.textLayout != null) {
                if (this.hCenter) {
                    x0 = leftBorder + (rightBorder - leftBorder) / 2;
                } else if (this.alignRight) {
                    x0 = rightBorder;
                } else {
                    x0 = x;
                }

                x0 += this.textOffset;
                this.textLayout.paint(x0, y, graphics);
            } else {
                // The first baseline is one font height down because every anchor below uses
                // BOTTOM.
                int y0 = y + this.font.getHeight();
                graphics.setFont(this.font);
                graphics.setColor(this.color);
                // Baselines step by line height plus spacing. Example: height 16 and spacing 2 put
                // them at y+16, y+34 and y+52.
                int ydelta = this.getLineHeight() + this.spacing;
                int centeredCx = 0;
                if (this.hCenter) {
                    centeredCx = leftBorder + (rightBorder - leftBorder) / 2 + this.textOffset;
                }

                // Only the first row starts at x, which lets it follow a narrower first-line
                // width.
                x0 = x + this.textOffset;
                int lineStartX = leftBorder + this.textOffset;
                int rightAlignedX = rightBorder + this.textOffset;

                for(int i = 0; i < this.lines.length; ++i) {
                    String str = this.lines[i];
                    int cx = x0;
                    int cy = y0;
                    int anchor;
                    if (this.alignRight) {
                        cx = rightAlignedX;
                        anchor = Graphics.RIGHT | Graphics.BOTTOM;
                    } else if (this.hCenter) {
                        cx = centeredCx;
                        anchor = Graphics.HCENTER | Graphics.BOTTOM;
                    } else {
                        anchor = Graphics.LEFT | Graphics.BOTTOM;
                    }

                    graphics.drawString(str, cx, cy, anchor);
                    // Lines after the first start at the area's left edge
                    x0 = lineStartX;
                    y0 += ydelta;
                }
            }

        }
    }

    /**
     * Measures with the bitmap font when one is set, else with the platform font.
     */
    public int stringWidth(String str) {
        return this.bitmapFont != null ? this.bitmapFont.stringWidth(str) : this.getFont().stringWidth(str);
    }

    public int getLineHeight() {
        return this.bitmapFont != null ? this.bitmapFont.getHeight() : this.getFont().getHeight();
    }

    /**
     * Tries the bitmap path first: when the style set a bitmap font and it builds a layout, that
     * layout's size is used. Otherwise TextWrap splits the text for firstLineWidth and then
     * lineWidth, and the size comes from the resulting rows.
     */
    protected void layout(int firstLineWidth, int lineWidth) {
        if (this.text != null && this.font == null) {
            this.font = Font.getDefaultFont();
        }

        if (this.text == null) {
            this.height = 0;
            this.width = 0;
            this.lines = null;
        } else {
            if (this.bitmapFont != null) {
                int align = Graphics.LEFT;
                if (this.hCenter) {
                    align = Graphics.HCENTER;
                } else if (this.alignRight) {
                    align = Graphics.RIGHT;
                }

                this.textLayout = this.bitmapFont.buildLayout(this.text);
                if (this.textLayout != null) {
                    this.textLayout.layout(firstLineWidth, lineWidth, this.spacing, align);
                    this.height = this.textLayout.getHeight();
                    this.width = this.textLayout.getWidth();
                    return;
                }
            }

            String[] lines = TextWrap.wrap(this.text, this.font, firstLineWidth, lineWidth);
            int lineHeight = this.getLineHeight();
            // Spacing falls only between rows. Example: 3 rows of height 16 with spacing 2 give
            // 3*18-2 = 52.
            this.height = lines.length * (lineHeight + this.spacing) - this.spacing;
            int maxWidth = 0;

            for(int i = 0; i < lines.length; ++i) {
                int rowWidth = this.stringWidth(lines[i]);
                if (rowWidth > maxWidth) {
                    maxWidth = rowWidth;
                }
            }

            this.width = maxWidth;
            this.lines = lines;
        }
    }

    /**
     * Chooses the bitmap font from style string 38 and clears any old layout when that string is
     * absent; textOffset keeps its previous value when the style has no integer 83.
     */
    public void applyStyle(Style newStyle) {
        super.applyStyle(newStyle);
        this.color = newStyle.getColor();
        this.font = newStyle.font;

        String str = newStyle.getString(38);
        if (str != null) {
            this.bitmapFont = BitmapFont.getInstance(str);
        } else {
            this.bitmapFont = null;
            this.textLayout = null;
        }

        Integer offs = newStyle.getInteger(83);
        if (offs != null) {
            this.textOffset = offs;
        }
    }


}
