package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text widget that draws either a bitmap-font layout or platform-font lines wrapped to the width.
 */
public class TextLabel extends Widget {
    protected String text;
    protected String[] lines;
    protected int color;
    protected Font font;
    protected BitmapFont textStyle;
    protected TextLayout richText;
    protected int textOffset;

    public TextLabel(String name, String text) {
        this(name, text, 0);
    }

    public TextLabel(String name, String text, Style mask) {
        this(name, text, 0, mask);
    }

    public TextLabel(String name, String text, int flags) {
        this(name, text, flags, null);
    }

    public TextLabel(String name, String text, int flags, Style mask) {
        super(name, 0, flags, mask);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String string) {
        this.setTextStyled(string, null);
    }

    public void setTextStyled(String string, Style customStyle) {
        // The style is applied before the text so it can set the font and colour. A null text also
        // drops the old wrapped lines.
        if (customStyle != null) {
            this.applyStyle(customStyle);
        }

        this.text = string;
        if (string == null) {
            this.lines = null;
        }

        this.invalidateLayout();
    }

    public Font getFont() {
        // The font is cached after the first lookup: the style's font, else the platform default.
        // Only setStyle replaces it.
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

    public void paintContent(int pickedViewX, int pickedViewY, int saveY, int baseY, Graphics graphics) {
        if (this.text != null) {
            int x0;
            // The bitmap layout is positioned by alignment: centre of saveY..baseY, right edge
            // baseY, or pickedViewX.
            if (this.richText != null) {
                if (this.hCenter) {
                    x0 = saveY + (baseY - saveY) / 2;
                } else if (this.alignRight) {
                    x0 = baseY;
                } else {
                    x0 = pickedViewX;
                }

                x0 += this.textOffset;
                this.richText.paint(x0, pickedViewY, graphics);
            } else {
                // The first baseline is one font height down because every anchor below uses
                // BOTTOM (40 RIGHT|BOTTOM, 33 HCENTER|BOTTOM, 36 LEFT|BOTTOM).
                int y0 = pickedViewY + this.font.getHeight();
                graphics.setFont(this.font);
                graphics.setColor(this.color);
                int ydelta = this.getLineHeight() + this.spacing;
                int centeredCx = 0;
                if (this.hCenter) {
                    centeredCx = saveY + (baseY - saveY) / 2 + this.textOffset;
                }

                x0 = pickedViewX + this.textOffset;
                int rightAlignCx = saveY + this.textOffset;
                int leftAlignedCx = baseY + this.textOffset;

                for(int i = 0; i < this.lines.length; ++i) {
                    String str = this.lines[i];
                    int cx = x0;
                    int cy = y0;
                    int anchor;
                    if (this.alignRight) {
                        cx = leftAlignedCx;
                        anchor = 40;
                    } else if (this.hCenter) {
                        cx = centeredCx;
                        anchor = 33;
                    } else {
                        anchor = 36;
                    }

                    graphics.drawString(str, cx, cy, anchor);
                    // Lines after the first start at the area's left edge
                    x0 = rightAlignCx;
                    y0 += ydelta;
                }
            }

        }
    }

    public int stringWidth(String str) {
        return this.textStyle != null ? this.textStyle.stringWidth(str) : this.getFont().stringWidth(str);
    }

    public int getLineHeight() {
        return this.textStyle != null ? this.textStyle.getHeight() : this.getFont().getHeight();
    }

    protected void layout(int width, int height) {
        // A default font is ensured before wrapping or measuring.
        if (this.text != null && this.font == null) {
            this.font = Font.getDefaultFont();
        }

        if (this.text == null) {
            this.height = 0;
            this.width = 0;
            this.lines = null;
        } else {
            if (this.textStyle != null) {
                int align = 4;
                // Centring takes precedence over right alignment.
                if (this.hCenter) {
                    align = 1;
                } else if (this.alignRight) {
                    align = 8;
                }

                this.richText = this.textStyle.buildLayout(this.text);
                // When no layout can be built, the text falls back to platform-font wrapping.
                if (this.richText != null) {
                    this.richText.layout(width, height, this.spacing, align);
                    this.height = this.richText.getHeight();
                    this.width = this.richText.getWidth();
                    return;
                }
            }

            String[] lines = TextWrap.wrap(this.text, this.font, width, height);
            int lineHeight = this.getLineHeight();
            // Spacing goes between lines only. Example: 3 lines of height 12 with spacing 2 gives
            // 3 × 14 − 2 = 40.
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

    public void applyStyle(Style newStyle) {
        super.applyStyle(newStyle);
        // newStyle is dereferenced here, so it must not be null.
        this.color = newStyle.getColor();
        this.font = newStyle.font;

        String str = newStyle.getString(38);
        // Without a bitmap-font name the stored layout is dropped too, so painting uses the
        // platform font.
        if (str != null) {
            this.textStyle = BitmapFont.getInstance(str);
        } else {
            this.textStyle = null;
            this.richText = null;
        }

        Integer offs = newStyle.getInteger(83);
        // When the style has no offset, the previous textOffset is kept.
        if (offs != null) {
            this.textOffset = offs;
        }
    }


}
