/*
 * Lays out a text label together with an optional image that can sit left, right, above, below or
 * centered. Side placements reserve the image width plus gap from the text width and center the
 * shorter of image and text vertically. The other placements stack the image and text and add
 * padding. layout stores the image offset and the text offset, and paintContent uses them to draw
 * the image and shift the text area. applyStyle reads the alignment code, an image path that may
 * be resolved through an enclosing CommandBar, and the padding.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class TitledImageItem extends TextLabel {

    protected Image image;
    protected int alignment = Graphics.LEFT;
    protected int imageHeight;
    protected int imageWidth;
    /**
     * Amount the text moves down when a side image is taller than the text.
     */
    protected int verticalOffset;
    protected boolean showText = true;
    private int padding;

    protected int imageX;
    protected int imageY;

    public TitledImageItem(String text, Image img, Style attributes) {
	this(null, text, img, attributes);
    }

    public TitledImageItem(String title, String text, Image img, Style attributes) {
	super(title, text, 1, attributes);

	if (img != null)
	    setImage(img);
    }

    protected void layout(int maxWidth, int lineWidth) {
	if (image == null) {
	    super.layout(maxWidth, lineWidth);
	    return;
	}

	imageWidth = image.getWidth();
	imageHeight = image.getHeight();

	int y = 0;

	if (alignment == Graphics.LEFT || alignment == Graphics.RIGHT) {
	    // From here on, imageWidth includes the gap, so the text area and the final width both
	    // account for it.
	    imageWidth = imageWidth + gap;
	    maxWidth = maxWidth - imageWidth;
	    lineWidth = lineWidth - imageWidth;

	    if (showText) {
		super.layout(maxWidth, lineWidth);
	    } else {
		width = 0;
		height = imageHeight;
	    }
	    // Example: an image 20 tall beside text 12 tall with default vertical flags gives a text
	    // offset of 4 and an item height of 20.
	    if (imageHeight > height) {
		// Image is taller than the text; the item takes its height
		if ((flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER
			|| (flags & Item.LAYOUT_VCENTER) == 0) {
		    verticalOffset = (imageHeight - height) / 2;
		} else if ((flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_BOTTOM) {
		    verticalOffset = imageHeight - height;
		} else {
		    verticalOffset = 0;
		}
		height = imageHeight;
	    } else {
		// Example: text 30 tall beside an image 20 tall, vertically centered, places the image at
		// y=5.
		if (height > imageHeight) {
		    verticalOffset = 0;

		    if ((flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER
			    || (flags & Item.LAYOUT_VCENTER) == 0) {
			y = (height - imageHeight) / 2;
		    } else if ((flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_BOTTOM) {
			y = height - imageHeight;
		    }
		} else {
		    verticalOffset = 0;
		}
	    }

	    if (hCenter) {
		if (alignment == Graphics.RIGHT) {
		    width = maxWidth;
		}
	    }

	    width += imageWidth;
	} else {
	    // For stacked placements the padding is added to imageHeight. This pads the total height
	    // and shifts top-aligned text by the same amount.
	    imageHeight = imageHeight + padding;
	    if (showText) {
		super.layout(maxWidth, lineWidth);
	    } else {
		height = 0;
		width = 0;
	    }
	    height += imageHeight;
	    if (imageWidth > width) {
		width = imageWidth;
	    }
	}

	int x = 0;
	if (alignment != Graphics.LEFT) {
	    if (alignment == Graphics.RIGHT) {
		// maxWidth has already had the image width removed, so the image starts right after the
		// text area.
		x = maxWidth;
	    } else {
		if (hCenter) {
		    x = (maxWidth - imageWidth) >> 1;
		} else {
		    x = (width - imageWidth) >> 1;
		}

		// With BOTTOM, the image goes below the text, since imageHeight here already includes
		// padding.
		if (alignment == Graphics.BOTTOM) {
		    y += height - imageHeight;
		}
	    }
	}

	imageX = x;
	imageY = y;
    }

    public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
    	if (image != null) {
    	    g.drawImage(image, x+imageX, y+imageY, Graphics.TOP | Graphics.LEFT);
    	    // A left image pushes the text right. A right image only narrows the text's right
    	    // border. A top image pushes the text down. Other placements leave the text in place.
    	    if (alignment == Graphics.LEFT) {
    		x += imageWidth;
    		leftBorder += imageWidth;
    		y += verticalOffset;
    	    } else if (alignment == Graphics.RIGHT) {
    		rightBorder -= imageWidth;
    		y += verticalOffset;
    	    } else if (alignment == Graphics.TOP) {
    		y += imageHeight;
    	    }
    	}

    	if (showText) {
    	    super.paintContent(x, y, leftBorder, rightBorder, g);
    	}
    }

    public Image getImage() {
	return image;
    }

    public void applyStyle(Style attributes) {
	super.applyStyle(attributes);

	Integer i;

	// Codes 0 to 4 map to left, right, top, bottom and centered. Any other code keeps the current
	// alignment.
	if ((i = attributes.getInteger(7)) != null) {
		switch (i) {
	        case 0:
	            alignment = Graphics.LEFT;
	            break;
	        case 1:
	            alignment = Graphics.RIGHT;
	            break;
	        case 2:
	            alignment = Graphics.TOP;
	            break;
	        case 3:
	            alignment = Graphics.BOTTOM;
	            break;
	        case 4:
	            alignment = Graphics.HCENTER | Graphics.VCENTER;
	            break;
	        default:
	            break;
	        }
	}

	String path = attributes.getString(6);
	if (path != null) {
		// Walks up to the nearest CommandBar ancestor, keeping the child directly under it so the
		// bar can resolve the path for that child. The walk stops at the root.
		Widget child = this, parent = this.parent;

		while (parent != null && !(parent instanceof CommandBar)) {
	        if (parent.parent == null) break;
	        child = parent;
	        parent = parent.parent;
		}
		if (parent instanceof CommandBar)
	        path = ((CommandBar)parent).resolveImagePath(path, child);

		// If loading fails or returns null, the previous image is kept.
		try {
	        Image img =
	            Resources.loadImage(path, this, true);

	        if (img != null)
		    this.image = img;
		} catch (IOException e) {}
	}

	// A style without padding defaults it to the spacing only while padding is still unset, so an
	// earlier explicit value survives.
	if ((i = attributes.getInteger(286)) != null) {
		padding = i;
	} else if (padding == 0) {
	    padding = spacing;
	}
    }

    public void setImage(Image img) {
	setImage(img, null);
    }

    /**
     * The style is applied before the image is assigned, so this image replaces any image the
     * style loaded.
     */
    public void setImage(Image img, Style attributes) {
	if (attributes != null) {
	    applyStyle(attributes);
	}

	image = img;
	invalidateLayout();
    }

    public void setAlignment(int alignment) {
	this.alignment = alignment;
	dirty = false;
    }

}
