/*
 * Shows a horizontal row of TabItem buttons with one selected item and arrow markers at the ends
 * that still lead somewhere, or at both ends when wrapping is on. layout measures the items,
 * stores each one's x position in offsetX and adjusts scrollOffset so the selected item stays
 * between the arrow slots. paintContent draws the arrows, clips to the space between them and
 * paints the items shifted by scrollOffset. Key and pointer presses only record pendingIndex; a
 * pointer release passes it to an ItemList screen. Focus changes swap currentStyle between
 * focusStyle and defaultStyle.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a One-row list of buttons.
 *
 */
public class TabStrip extends Widget {

  private final CommandList items;
  /** Base style of items */
  private Style defaultStyle;
  /** Style applied to the selected item when the widget is in focus */
  private Style focusStyle;
  private Style itemStyle;
  private Style currentStyle;
  /** Index of currently selected item */
  private int selectedIndex;
  protected boolean selectionChanged;
  /** Number of pixels scrolled. */
  private int scrollOffset;

  private int arrowHeight = 10;
  private int arrowPadding = 2;
  private int arrowColor = 0xFFFFFF;
  private Image leftArrow;
  private Image rightArrow;
  private int arrowOffsetY;
  private int arrowOffsetX;
  private boolean wrap;
  private int pendingIndex;
  protected String title;
  private TextLabel tooltip;

  public TabStrip(String[] items, Image[] images, Style style) {
    super(null, 0, 2, style);
    // If images is null, an array of null images the length of items is made; if items is null, an
    // array of null captions the length of images. The loop below runs images.length times and
    // also indexes items, so items must be at least that long.
    if (images == null) {
      images = new Image[items.length];
    } else if (items == null) {
      items = new String[images.length];
    }
    defaultStyle = Resources.DEFAULT_STYLE;
    focusStyle = Resources.DEFAULT_STYLE;
    itemStyle = Resources.ITEM_STYLE;
    this.items = new CommandList(items.length);

    for (int i = 0; i < images.length; i++) {
      String item = items[i];
      Image image = images[i];
      TabItem btn = new TabItem(null, image, 0, item, itemStyle);
      btn.parent = this;
      this.items.add(btn);
    }
    // Item 0 gets currentStyle by direct assignment rather than applyStyle, and get(0) means at
    // least one item is needed.
    currentStyle = defaultStyle;
    ((TabItem) this.items.get(0)).style = currentStyle;
  }

  /**
   * The old item is restyled before selectedIndex changes; in the other order the new item would
   * get itemStyle and the old one would keep its highlight.
   */
  public void setSelectedIndex(int i) {
    ((TabItem) items.get(selectedIndex)).applyStyle(itemStyle);
    selectedIndex = i;
    ((TabItem) items.get(i)).applyStyle(currentStyle);
    dirty = false;
    if (tooltip != null) {
      tooltip.setText(title != null ? title : "");
    }
  }

  protected Style enterFocus(Style giverStyle, int direction) {
    // Setting currentStyle here makes later setSelectedIndex calls highlight with focusStyle until
    // exitFocus resets it.
    currentStyle = focusStyle;
    ((TabItem) this.items.get(selectedIndex)).applyStyle(focusStyle);
    return super.enterFocus(giverStyle, direction);
  }

  protected void exitFocus(Style ownerStyle) {
    currentStyle = defaultStyle;
    ((TabItem) this.items.get(selectedIndex)).applyStyle(defaultStyle);
    super.exitFocus(ownerStyle);
  }

  /**
   * Items run horizontally, so item.offsetX holds an x position. Each arrow reserves a slot of
   * arrowHeight + 2*arrowPadding, for example 10 + 2*2 = 14 px.
   */
  protected void layout(int firstLineWidth, int lineWidth) {
    int contentHeight = 0;
    if (tooltip != null) {
      contentHeight = tooltip.measure(firstLineWidth, lineWidth);
    }
    // The slot width is also the first item's start. With lineWidth 100 and a 14 px slot,
    // topArrow, the right slot's left edge, is 86.
    int currentIndentTop = arrowHeight + arrowPadding*2;
    int currentHeight = currentIndentTop;
    int topArrow = lineWidth - currentIndentTop;
    int itemMaxWidth;
    int currentWidth;
    // A middle item without wrap shows both arrows, so items start at 28 and may be at most 72
    // wide. Otherwise only one slot is reserved; for the last item without wrap there is no right
    // arrow, so topArrow becomes lineWidth.
    if (!wrap && selectedIndex != 0 && selectedIndex != items.size()-1) {
      itemMaxWidth = lineWidth - 2*currentIndentTop;
      currentWidth = 2*currentIndentTop;
    } else {
      if (selectedIndex != 0 && !wrap) {
        topArrow = lineWidth;
      }
      itemMaxWidth = lineWidth - currentIndentTop;
      currentWidth = currentIndentTop;
    }


    int selectedOffset = 0;
    int selectedHeight = 0;
    // The strip height is the tallest item, but never less than the slot width. Item x positions
    // accumulate item widths.
    for (int i = 0; i < items.size(); i++) {
      TabItem item = (TabItem) items.get(i);
      int requiredHeight = item.measure(firstLineWidth, itemMaxWidth);
      if (requiredHeight > currentHeight) {
        currentHeight = requiredHeight;
      }
      if (i == selectedIndex) {
        selectedOffset = currentWidth;
        // selectedHeight receives the selected item's width and serves as its right extent below.
        selectedHeight = item.itemWidth;
      }
      item.offsetX = currentWidth;
      currentWidth += item.itemWidth;
    }
    height = currentHeight+contentHeight;
    width = currentWidth;
    if (selectedIndex == 0) {
      scrollOffset = 0;
    } else {
      // Example with a 14 px slot and topArrow 86: an item at 90 that is 20 wide and scrollOffset
      // 0 overflows. With wrap, the offset becomes 86-20-90 = -24, so the item spans 66..86.
      // Without wrap it becomes 86-20-(90-14) = -10.
      if (scrollOffset + selectedOffset < currentIndentTop) {
        scrollOffset = currentIndentTop - selectedOffset;
      } else {
        if (scrollOffset + selectedOffset + selectedHeight > topArrow) {
          if (wrap) {
            scrollOffset = topArrow - selectedHeight - selectedOffset;
          } else {
            scrollOffset = topArrow - selectedHeight - (selectedOffset - currentIndentTop);
          }
        }
      }
    }
  }

  protected void paintContent(int left, int top, int leftBorder, int rightBorder, Graphics g) {
    // The tooltip sits below the strip, so only height minus the tooltip's height is used for
    // arrows and items.
    int contentHeight = tooltip != null ? tooltip.itemHeight : 0;
    int stripHeight = height - contentHeight;
    if (tooltip != null) {
      tooltip.paint(left, top+stripHeight, leftBorder, rightBorder, g);
    }

    g.setColor(arrowColor);
    int currentY = top + (stripHeight - arrowHeight)/2;
    int clipX = left;
    int z = left;
    int topArrow = rightBorder;
    // A left arrow is drawn when wrap is on or the selection isn't first. clipX moves past it, but
    // the items' start z moves only with wrap.
    if (wrap || selectedIndex > 0) {
      int currentX = clipX + arrowPadding;
      if (leftArrow != null) {
        g.drawImage(leftArrow, currentX + arrowOffsetX, currentY + arrowOffsetY, Graphics.TOP|Graphics.LEFT);
      } else {
        g.fillTriangle(currentX, currentY + (arrowHeight >> 1) - 1,
          currentX + arrowHeight, currentY,
          currentX + arrowHeight, currentY + arrowHeight);
      }
      clipX = currentX + (arrowHeight + arrowPadding);
      if (wrap) {
        z = clipX;
      }
    }
    // After the right arrow, topArrow becomes the right edge of the item clip.
    if (wrap || selectedIndex < items.size() - 1) {
      int currentX = topArrow - (arrowHeight + arrowPadding);
      if (rightArrow != null) {
        g.drawImage(rightArrow, currentX + arrowOffsetX, currentY + arrowOffsetY, Graphics.TOP|Graphics.LEFT);
      } else {
        int h2 = arrowHeight/2;
        g.fillTriangle(currentX, currentY,
          currentX, currentY+arrowHeight,
          currentX + arrowHeight, currentY + h2 - 1);
      }
      topArrow = currentX - arrowPadding;
    }

    // The caller's clip is saved so it can be restored after the items are clipped.
    int x = g.getClipX();
    int y = g.getClipY();
    int w = g.getClipWidth();
    int h = g.getClipHeight();

    // currentY returns to the strip's top, and items are bottom-aligned to the strip's bottom
    // edge.
    currentY -= (stripHeight - arrowHeight)/2;
    int bottom = currentY + stripHeight;
    g.setClip(clipX, currentY, topArrow - clipX, h);

    int currentX = z + scrollOffset;
    int selectedOffset = 0;
    TabItem selItem = null;
    for (int i = 0; i < items.size(); i++) {
      TabItem item = (TabItem) items.get(i);
      // The selected item is painted last so that it lies on top of its neighbours.
      if (i != selectedIndex) {
        item.paint(currentX, bottom-item.itemHeight, leftBorder, topArrow, g);
      } else {
        selectedOffset = currentX;
        selItem = item;
      }
      currentX += item.itemWidth;
    }
    if (selItem != null) {
      selItem.paint(selectedOffset, bottom-selItem.itemHeight, leftBorder, topArrow, g);
    }
    g.setClip(x, y, w, h);
  }

  public void applyStyle(Style s) {
    super.applyStyle(s);
    // When an arrow image loads, arrowHeight takes its height, which changes the slot size used by
    // layout and the pointer tests. If both images load, the right image's height wins. An
    // IOException keeps the previous image and height.
    Integer integer = s.getInteger(47);
    if (integer != null) {
      arrowColor = integer.intValue();
    }
    String path = s.getString(155);
    if (path != null) {
      try {
        leftArrow = Resources.loadImage(path, this, false);
        arrowHeight = leftArrow.getHeight();
      } catch (IOException e) {}
    }
    path = s.getString(156);
    if (path != null) {
      try {
        rightArrow = Resources.loadImage(path, this, false);
        arrowHeight = rightArrow.getHeight();
      } catch (IOException e) {}
    }
    Boolean b = s.getBoolean(158);
    if (b != null) {
      wrap = b.booleanValue();
    }
    Style c = (Style) s.getObject(360);
    if (c != null) {
      // A new tooltip is built from title, or from "" when title is null.
      tooltip = new TextLabel(null, title != null ? title : "", 0, c);
    }
  }

  protected boolean handleKeyPress(int key, int gameAction) {
    // With wrap on, RIGHT on the last item gives pendingIndex 0 and LEFT on the first gives the
    // last. Only pendingIndex changes; selectedIndex stays the same.
    if (wrap) {
      if (gameAction == Canvas.RIGHT) {
        pendingIndex = selectedIndex+1;
        if (pendingIndex >= items.size()) {
          pendingIndex = 0;
        }
        return true;
      } else if (gameAction == Canvas.LEFT) {
        pendingIndex = selectedIndex-1;
        if (pendingIndex < 0) {
          pendingIndex = items.size()-1;
        }
        return true;
      }
    }
    // Without wrap, a key at either end falls through to the superclass.
    if (gameAction == Canvas.RIGHT && selectedIndex < items.size()-1) {
      pendingIndex = selectedIndex+1;
      return true;
    } else if (gameAction == Canvas.LEFT && selectedIndex > 0) {
      pendingIndex = selectedIndex-1;
      return true;
    } else {
      return super.handleKeyPress(key, gameAction);
    }
  }

  protected boolean handlePointerPress(int x, int y) {
    int index = selectedIndex;
    selectionChanged = false;
    if (containsPoint(x, y)) {
      // x is tested against the left slot and against itemWidth minus the slot. Only the middle
      // region is hit-tested with offsetX plus scrollOffset.
      int w = arrowHeight + arrowPadding*2;
      if ((selectedIndex > 0 || wrap) && x <= w) {
        int z = selectedIndex - 1;
        if (z < 0) {
          // Reached only with wrap, because without it the left zone requires selectedIndex > 0.
          z = items.size() - 1;
        }
        index = z;
      } else if ((selectedIndex < items.size() - 1 || wrap) && x >= itemWidth - w) {
        index = (selectedIndex + 1) % items.size();
      } else {
        for (int i = 0; i < items.size(); i++) {
          TabItem item = (TabItem) items.get(i);
          int z = item.offsetX + scrollOffset;
          // Both bounds are inclusive, so a pixel shared by two items goes to the earlier one
          // because of the break.
          if (z <= x && x <= z + item.itemWidth) {
            index = i;
            break;
          }
        }
      }
      // Pressing the already selected item changes nothing and returns false.
      if (index != selectedIndex) {
        ((TabItem) items.get(index)).press();
        pendingIndex = index;
        selectionChanged = true;
      }
    }
    return selectionChanged;
  }

  protected boolean handlePointerRelease(int x, int y) {
    // Acts only after a press that changed the selection, then clears the flag. It returns true
    // even when the screen isn't an ItemList, though nothing is applied in that case.
    if (selectionChanged) {
      selectionChanged = false;
      if (screen instanceof ItemList) {
        TabItem btn = (TabItem) items.get(pendingIndex);
        btn.release();
        ((ItemList) screen).setSelectedIndex(pendingIndex);
      }
      return true;
    }
    return false;
  }

  /**
   * Sets new caption of the item at specified position.
   * @param itemNumber Zero-based index
   * @param title New text of the button
   */
  public void setItemText(int itemNumber, String title) {
    ((TabItem) items.get(itemNumber)).setText(title);
  }

  /**
   * Adds new button to the end of list.
   * @param title Caption of the button
   * @param icon Icon of the button
   */
  public void addItem(String title, Image icon) {
    // The button gets the strip's itemStyle, not the current highlight style.
    addStyledItem(title, icon, itemStyle);
  }

  /**
   * Adds new button to the end of list.
   * @param title Caption of the button
   * @param icon Icon of the button
   * @param style Style of the button
   */
  public void addStyledItem(String title, Image icon, Style style) {
    TabItem button = new TabItem(null, icon, 0, title, style);
    items.add(button);
  }

  /**
   * Removes an item at the specified index.
   * @param itemNumber Zero-based index
   */
  public void removeItem(int itemNumber) {
    items.removeAt(itemNumber);
  }

  /**
   * If enabled, the buttons form circular list. Once you scroll to the right-most position,
   * another touch on right arrow scrolls to the leftmost, and vice versa.
   * @return true if the strip loops through items endlessly
   */
  public boolean isWrap() {
    return wrap;
  }
}
