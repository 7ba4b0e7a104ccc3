/*
 * Lays out and paints a selectable row with an indicator image column in front of the text
 * inherited from TitledImageItem. For the bullet and check types, layout creates any missing on
 * and off images and reserves a column as wide as the wider image plus gap. The superclass lays
 * out the text in the remaining width, and then the image and text are aligned vertically by the
 * layout flags. paintContent draws the image chosen by selected and shifts the text past that
 * column. For the check type, the style can supply image sources in place of the drawn defaults.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * An item with a round bullet (type 1) or a check box (type 2) to the left of its title text.
 * Any other type lays out and paints as plain text.
 */
public class ToggleItem extends TitledImageItem {

    /**
     * The default indicators are drawn once and shared by all instances as static fields, so they
     * use the colour of whichever item creates them first.
     */
    private static Image bulletImage, blankBulletImage, checkImage, blankCheckImage;

    private boolean checkStyle;
    private Image onImage;
    private Image offImage;
    public boolean selected;
    private Image currentImage;
    /**
     * The wider of the two images plus gap; paintContent moves the text right by this amount.
     */
    private int imageColumnWidth;
    /**
     * The text's vertical offset within the row; currentImageY is the image's offset. Layout sets
     * both.
     */
    private int textY;
    public boolean hasImage;
    private int type;
    private int color = 0x000000;
    /**
     * Set when the style gives "none" as the source, so layout does not create a default for that
     * image.
     */
    private boolean noOffImage;
    private boolean noOnImage;
    private int currentImageY;


    /**
     * @param type 1 for bullet, 2 for check.
     */
    public ToggleItem(String text, Image image, int type, Style style ) {
        super(text, image, style);
        this.type = type;
        hasImage = ( type == 1 || type == 2 );
        checkStyle = (type == 2);
        mode = 3;
    }

    protected void layout(int w, int h) {
        if ( ! hasImage ) {
            super.layout(w, h);
            return;
        }

        // Images taken from the style were already set by applyStyle, so a default is created only
        // for a slot that is still empty and not set to "none".
        if ( onImage == null && ! noOnImage ) {
            onImage = createBulletImage();
        }

        if ( offImage == null && ! noOffImage ) {
            offImage = createBlankBulletImage();
        }

        final int onWidth = onImage == null ? 0 : onImage.getWidth();
        final int offWidth = noOffImage ? 0 : offImage.getWidth();

        int imgWidth = onWidth > offWidth ? onWidth : offWidth;
        imgWidth += gap;
        this.imageColumnWidth = imgWidth;

        final int onHeight = onImage == null ? 0 : onImage.getHeight();
        final int offHeight = noOffImage ? 0 : offImage.getHeight();

        int imgHeight = onHeight > offHeight ? onHeight : offHeight;

        // The text is laid out in the width left after the image column, and its resulting width
        // then grows by the column, so the item covers both. For example, a 12-pixel image with a
        // gap of 2 gives a 14-pixel column.
        super.layout(w - imgWidth, h - imgWidth );

        this.width += imgWidth;

        // The row takes the taller of image and text, and the shorter one is aligned inside it.
        // LAYOUT_TOP aligns to the top, LAYOUT_BOTTOM to the bottom, else centred. For example, a
        // 12-pixel image with 8-pixel text centred gives textY 2.
        if ( height < imgHeight ) {
            currentImageY = 0;
            if ( (flags & Item.LAYOUT_TOP) == Item.LAYOUT_TOP ) {
                textY = 0;
            } else if ( (flags & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM ) {
                textY = imgHeight - height;
            } else {
                textY = ( imgHeight - height ) / 2;
            }
            height = imgHeight;

        } else {

            if ( (flags & Item.LAYOUT_TOP) == Item.LAYOUT_TOP ) {
                currentImageY = 0;
            } else if ( (flags & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM ) {
                currentImageY = height - imgHeight;
            } else {
                currentImageY = ( height - imgHeight ) / 2;
            }
            textY = 0;
        }

        if ( selected ) {
            currentImage = onImage;
        } else {
            currentImage = offImage;
        }
    }

    private Image createBulletImage() {
        if ( checkStyle ) {
            if ( checkImage == null ) {
                // The checked box is a double square outline with both diagonals; the blank box
                // has the same squares without the diagonals.
                checkImage = Image.createImage(12, 12);
                Graphics g = checkImage.getGraphics();
                g.setColor(color);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
                g.drawLine(0, 0, 11, 11);
                g.drawLine(11, 0, 0, 11);
            }
            return checkImage;
        }

        if ( bulletImage == null ) {
            // The bullet is an 11-pixel square filled in the item colour (the 12 by 12 fill is
            // clipped to the image), a white disc inset by one pixel and a 5-pixel dot in the
            // middle; the blank bullet leaves out the dot.
            bulletImage = Image.createImage(11, 11);
            Graphics g = bulletImage.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 12, 12);
            g.setColor(0xFFFFFF);
            g.fillArc(1, 1, 9, 9, 0, 360);
            g.setColor(color);
            g.fillArc(3, 3, 5, 5, 0, 360);
        }
        return bulletImage;
    }

    private Image createBlankBulletImage() {
        if ( checkStyle ) {
            if ( blankCheckImage == null ) {
                blankCheckImage = Image.createImage(12, 12);
                Graphics g = blankCheckImage.getGraphics();
                g.setColor(color);
                g.drawRect(0, 0, 11, 11);
                g.drawRect(1, 1, 9, 9);
            }

            return blankCheckImage;
        }

        if ( blankBulletImage == null ) {
            blankBulletImage = Image.createImage(11, 11);
            Graphics g = blankBulletImage.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 12, 12);
            g.setColor(0xFFFFFF);
            g.fillArc(1, 1, 9, 9, 0, 360);
        }
        return blankBulletImage;
    }

    public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        // The indicator is drawn at the item's left, then x and leftBorder move past the column
        // and y moves down by textY, so the superclass draws the text beside it.
        if ( hasImage ) {
            if ( currentImage != null ) {
                g.drawImage(currentImage, x , y + currentImageY, Graphics.TOP | Graphics.LEFT);
            }
            x += imageColumnWidth;
            leftBorder += imageColumnWidth;
            y += textY;
        }

        super.paintContent(x, y, leftBorder, rightBorder, g);
    }

    public void applyStyle(Style newStyle) {
        super.applyStyle(newStyle);

        // Only the check type reads image sources: style entry 9 for the on image and entry 10 for
        // the off image. Each falls back to the parent's style when absent, and "none" marks that
        // image as absent.
        if ( hasImage ) {

            Style parentStyle = null;
            if ( this.parent != null ) {
                parentStyle = this.parent.style;
            }

            if ( type == 2) {
                String src = newStyle.getString(9);
                if ( src == null && parentStyle != null )
                    src = parentStyle.getString(9);
                if ( "none".equals(src) ) noOnImage = true;
                else loadImage(src, false);

            }

            if ( type == 2) {
                String src = newStyle.getString(10);
                if ( src == null && parentStyle != null )
                    src = parentStyle.getString(10);
                if ( "none".equals(src) ) noOffImage = true;
                else loadImage(src, true);
            }

        }
    }

    private void loadImage(String source, boolean offImage) {
        // With no source, the current or default image stays; a failed load is ignored in the same
        // way.
        if ( source == null ) return;
        try {
            if ( offImage )
                this.offImage = Resources.loadImage(source, this, true);
            else
                this.onImage = Resources.loadImage(source, this, true);
        } catch (IOException e) {
        }
    }

    /**
     * Switches the drawn image without a new layout, since the column already fits the wider of
     * the two images.
     */
    public void setSelected(boolean aSelected) {
        this.selected = aSelected;
        if ( aSelected ) {
            currentImage = onImage;
        } else {
            currentImage = offImage;
        }
    }

    /**
     * Copies only the state field from the other widget; selected and the images are left
     * unchanged.
     */
    public void copyState(Widget aWidget) {
        this.state = aWidget.state;
    }
}
