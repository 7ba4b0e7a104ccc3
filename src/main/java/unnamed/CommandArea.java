/*
 * Manages a row of two soft keys and a pop-up command menu for a screen. Commands arrive through
 * addCommand, which places each one on the right key, on the left key or in commandList.
 * commandList and commandBar are kept in the same order, so one index names the same entry in
 * both, and commandMap ties each added command to its MenuItem. layout and paintContent draw
 * either the closed row or, while active, the expanded menu over the content area with both keys
 * relabelled. Key and pointer handlers press a button on key-down and act on release: releasing a
 * soft key fires its command, or, when the left key has no command and the menu has entries, opens
 * the menu through setActive.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Soft-key bar with a left and a right button and a pop-up menu (commandBar). BACK, CANCEL and
 * EXIT commands go to the right key first; one other command sits on the left key as
 * leftCommand; once there are more, they all go into the menu, sorted by priority.
 */
public class CommandArea extends Widget {
    /**
     * True while the menu is open; layout, painting and the key and pointer handlers all branch on
     * it.
     */
    protected boolean active;
    /**
     * Menu commands in the same order as commandBar's items; insertCommand places each one before
     * the first entry with a larger priority value.
     */
    protected final CommandList commandList;
    /**
     * Command fired by the right soft key while the menu is closed; null when that key is empty.
     */
    private Command rightCommand;
    private Command middleCommand;
    /**
     * Command fired by the left soft key; addCommandStyled sets it only while commandList is
     * empty.
     */
    private Command leftCommand;

    /**
     * Pop-up menu whose items mirror commandList; layout measures it only while active.
     */
    private final CommandBar commandBar;
    /**
     * Both buttons are built from one shared placeholder command, so their visible captions come
     * only from setText and setImage.
     */
    private final MenuItem rightButton;
    private final MenuItem leftButton;
    /**
     * Top of the clip used to paint the open menu; layout sets it to the screen's contentTop.
     */
    private int viewTop;
    /**
     * Overflow flags for the open menu, recomputed in each active layout; needsScroll is true when
     * either flag is.
     */
    protected boolean hasOverflowAbove;
    protected boolean hasOverflowBelow;
    protected boolean needsScroll;
    /**
     * Set whenever a handler consumes a soft-key event; handleKeyPress clears it first.
     */
    protected boolean pointerHandled;
    /**
     * leftIcon marks the closed left key when a menu exists; leftImage and rightImage mark the
     * keys while the menu is open.
     */
    protected Image leftIcon;
    protected Image leftImage;
    protected Image rightImage;
    /**
     * When a key image is set, keep the text caption beside it instead of clearing it.
     */
    protected boolean useTextLabels;
    /**
     * Maps every added Command to its MenuItem, whatever slot holds it; its size is the command
     * count, and hasCommand checks it.
     */
    protected final Hashtable commandMap;
    /**
     * Painted behind the open menu; applyStyle supplies a default PixelBlock when none is set.
     */
    protected Drawable backdrop;
    /**
     * Width the open menu is painted with, taken from the bar's measured width in layout.
     */
    private int menuWidth;
    /**
     * Style that addCommand uses when it is set; otherwise it uses Resources.menuStyle.
     */
    protected Style commandStyle;

    public CommandArea(BaseScreen screen, Style mask) {
        super(mask);
        this.screen = screen;
        commandList = new CommandList();
        commandMap = new Hashtable();
        this.commandBar = new CommandBar(true, Resources.menuStyle);
        if (this.commandBar.style != null) {
            this.commandBar.applyStyle(this.commandBar.style);
        }
        this.commandBar.flags |= Item.LAYOUT_SHRINK;
        this.commandBar.screen = screen;
        this.commandBar.parent = this;
        // Placeholder with an empty label; the handlers here fire leftCommand and rightCommand
        // directly, never this command.
        Command dummyCommand = new Command("", Command.ITEM, 10000);
        this.rightButton = new MenuItem(dummyCommand, this, Resources.rightKeyStyle);
        this.rightButton.setAlignment(Graphics.LEFT);
        this.leftButton = new MenuItem(dummyCommand, this, Resources.leftKeyStyle);
        this.leftButton.setAlignment(Graphics.LEFT);
    }

    public void addCommand(Command command) {
        if (this.commandStyle != null) {
            this.addCommandStyled(command, this.commandStyle);
        } else {
            this.addCommandStyled(command, Resources.menuStyle);
        }

    }

    /**
     * Ignores a command that is already on a key or in the menu. Otherwise it records a new
     * MenuItem in commandMap, then places the command. An empty right key takes the first BACK,
     * CANCEL or EXIT. An empty left key takes the first command when the menu is empty. Anything
     * else goes into the menu, and an existing left command moves there first. Example: adding OK
     * leaves it on the left key; adding HELP next moves OK into the menu and inserts HELP by
     * priority.
     */
    public void addCommandStyled(Command command, Style commandStyle) {
        MenuItem menuItem = null;
        if (command != this.leftCommand && command != this.rightCommand && command != this.middleCommand && !this.commandList.contains(command)) {
            menuItem = new MenuItem(command, this, commandStyle);
            this.commandMap.put(command, menuItem);
            int type = command.getCommandType();
            int priority = command.getPriority();
            // BACK, CANCEL and EXIT compete for the right soft key.
            if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
                if (this.rightCommand == null) {
                    this.rightCommand = command;
                    this.rightButton.setImage(null);
                    this.rightButton.setText(command.getLabel());
                    // Each exit path repaints only when dirty is set, and clears the flag first.
                    if (this.dirty) {
                        this.dirty = false;
                        this.requestRepaint();
                    }

                    return;
                }

                // A lower priority value wins the right key. The newcomer takes it, and the
                // displaced command, with its own MenuItem, goes on below to be placed. Example:
                // BACK priority 2 on the key and EXIT priority 1 added: EXIT takes the right key,
                // and BACK moves to the left key if the menu is empty.
                if (this.rightCommand.getPriority() > priority) {
                    Command temp = this.rightCommand;
                    this.rightCommand = command;
                    command = temp;
                    this.rightButton.setText(this.rightCommand.getLabel());
                    menuItem = (MenuItem)this.commandMap.get(temp);
                }
            }

            // leftCommand is only set while commandList is empty. A second left-side command
            // therefore pushes it into the menu by a plain append without breaking priority order.
            if (this.leftCommand != null) {
                MenuItem leftMenuItem = (MenuItem)this.commandMap.get(this.leftCommand);
                this.commandList.add(this.leftCommand);
                this.commandBar.addItem(leftMenuItem);
                this.leftCommand = null;
            } else if (this.commandList.size() == 0) {
                this.leftCommand = command;
                this.leftButton.setText(command.getLabel());
                if (this.dirty) {
                    this.dirty = false;
                    this.requestRepaint();
                }

                return;
            }

            // Reached only for a command bound for the menu; insertCommand keeps the priority
            // order and skips a command already listed.
            this.insertCommand(menuItem);
            if (this.dirty) {
                this.dirty = false;
                this.requestRepaint();
            }

        }
    }

    /**
     * Drops the command from commandMap and from whichever slot holds it, then refills the slots.
     * A vacated right key goes to a left BACK or CANCEL, or else to the menu's best right-key
     * candidate. Finally, a single remaining menu entry without stayInMenu moves to the left key.
     */
    public void removeCommand(Command command) {
        this.commandMap.remove(command);
        if (command == this.leftCommand) {
            this.leftCommand = null;
            if (this.dirty) {
                this.dirty = false;
                this.requestRepaint();
            }
        }

        if (command == this.rightCommand) {
            this.rightCommand = null;
            // A left-key BACK or CANCEL takes the vacated right key. Either way the method returns
            // here, before the menu is examined.
            if (this.leftCommand != null) {
                if (this.leftCommand.getCommandType() == Command.BACK || this.leftCommand.getCommandType() == Command.CANCEL) {
                    this.rightCommand = this.leftCommand;
                    this.rightButton.setText(this.leftCommand.getLabel());
                    this.leftCommand = null;
                }

                if (this.dirty) {
                    this.dirty = false;
                    this.requestRepaint();
                }

                return;
            }

            // If the candidate row is selected, the selection is cleared first, so the bar is not
            // left selecting a row that is about to be removed.
            int index = this.findCommandIndex(true);
            if (index != -1) {
                if (index == this.commandBar.getSelectedIndex()) {
                    this.commandBar.setSelectedIndex(-1);
                }

                this.rightCommand = (Command)this.commandList.removeAt(index);
                this.commandBar.removeItem(index);
                this.rightButton.setText(this.rightCommand.getLabel());
            }
        }

        // The commandList index is also the commandBar index, because both lists are kept in step.
        int index = this.commandList.indexOf(command);
        if (index != -1) {
            if (index == this.commandBar.getSelectedIndex()) {
                this.commandBar.setSelectedIndex(-1);
            }

            this.commandList.removeAt(index);
            this.commandBar.removeItem(index);
        }

        // A single remaining menu command moves onto the left soft key
        if (this.commandList.size() == 1 && !((MenuItem)this.commandBar.getItem(0)).stayInMenu) {
            Command lonelyCommand = (Command)this.commandList.removeAt(0);
            this.commandBar.setSelectedIndex(-1);
            this.commandBar.removeItem(0);
            this.leftCommand = lonelyCommand;
            this.leftButton.setText(lonelyCommand.getLabel());
        }

        if (this.dirty) {
            this.dirty = false;
            this.requestRepaint();
        }

    }

    /**
     * Returns the index of the entry with the smallest priority value among the right-key types
     * (BACK, CANCEL, STOP, EXIT) when right is true, or among OK, ITEM and SCREEN otherwise. A tie
     * keeps the earlier index, and -1 means no match. Example: BACK priority 3 at index 0 and EXIT
     * priority 1 at index 2 give 2.
     */
    private int findCommandIndex(boolean right) {
        Object[] items = this.commandList.getElements();
        int minPriority = Integer.MAX_VALUE;
        int minIndex = -1;

        for(int i = 0; i < items.length; ++i) {
            Command command = (Command)items[i];
            // The first null slot in the element array is treated as the end of the list.
            if (command == null) {
                break;
            }

            int type = command.getCommandType();
            if (right && (type == Command.BACK || type == Command.CANCEL || type == Command.STOP || type == Command.EXIT) || !right && (type == Command.OK || type == Command.ITEM || type == Command.SCREEN)) {
                int priority = command.getPriority();
                if (priority < minPriority) {
                    minPriority = priority;
                    minIndex = i;
                }
            }
        }

        return minIndex;
    }

    /**
     * Works in two modes. While active, it measures the menu into the content area and gives both
     * keys fixed menu captions. Otherwise it restores the commands' own labels, or gives zero size
     * when there are no commands at all. Both modes then split lineWidth between the two buttons
     * and take the taller button as the row height.
     */
    protected void layout(int firstLineWidth, int lineWidth) {
        int menuTop;
        int barHeight;
        if (this.active) {
            menuTop = this.screen.contentTop;
            int contentBottom = this.screen.contentBottom;
            this.viewTop = menuTop;
            // The menu may use at most the content area's height.
            this.commandBar.setMaxHeight(contentBottom - menuTop);
            // menuWidth temporarily holds the screen width as the measuring limit, then keeps
            // the bar's measured width for painting. barHeight holds the bar's measured height.
            this.menuWidth = this.screen.screenWidth;
            barHeight = this.commandBar.measure(this.menuWidth, this.menuWidth);
            this.menuWidth = this.commandBar.itemWidth;
            // The bar ends one pixel above contentBottom. Example: contentBottom 300 and barHeight
            // 120 give barTop 179.
            int barTop = contentBottom - barHeight - 1;
            // Keep the menu from reaching above the content area
            if (barTop < menuTop) {
                barHeight -= menuTop - barTop;
                barTop = menuTop;
            }

            // A negative offsetY draws the menu upward from this area's y; paintContent adds the
            // same offset, and the pointer handlers subtract it.
            this.commandBar.offsetY = -barHeight;
            this.commandBar.offsetX = 0;
            // Show the upper overflow arrow when the bar is scrolled and focus is not on the first
            // row; show the lower one when the content extends past the visible height and focus
            // is not on the last row.
            this.hasOverflowAbove = this.commandBar.scrollY != 0 && this.commandBar.focusIndex != 0;
            this.hasOverflowBelow = this.commandBar.scrollY + barHeight > contentBottom - menuTop && this.commandBar.focusIndex != this.commandList.size() - 1;
            this.needsScroll = this.hasOverflowAbove || this.hasOverflowBelow;
            // While the menu is open, the keys show fixed captions, together with the configured
            // images when there are any.
            TitledImageItem leftItem = this.leftButton;
            if (this.leftImage != null) {
                leftItem.setImage(this.leftImage);
                if (this.useTextLabels) {
                    leftItem.setText("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f");
                } else {
                    leftItem.setText(null);
                }
            } else {
                leftItem.setImage(null);
                leftItem.setText("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f");
            }

            TitledImageItem rightItem = this.rightButton;
            if (this.rightImage != null) {
                rightItem.setImage(this.rightImage);
                if (this.useTextLabels) {
                    rightItem.setText("\ufe8d\ufee7\ufebc\ufeae\ufe8d\ufed1");
                } else {
                    rightItem.setText(null);
                }
            } else {
                rightItem.setText("\ufe8d\ufee7\ufebc\ufeae\ufe8d\ufed1");
            }
        } else {
            // With no commands anywhere the area takes zero size, and the button layout below is
            // skipped.
            if (this.leftCommand == null && this.rightCommand == null && this.commandList.size() == 0) {
                this.width = 0;
                this.height = 0;
                return;
            }

            this.needsScroll = false;
            if (this.rightCommand != null) {
                // The right label is read again from the command's MenuItem, which restores it
                // after the open-menu caption replaced it.
                MenuItem rightMenuItem = (MenuItem)this.commandMap.get(this.rightCommand);
                this.rightButton.setText(rightMenuItem.getText());
            } else {
                this.rightButton.setText(null);
            }

            this.rightButton.setImage(null);
            // The left label is replaced only when a menu exists; otherwise it keeps the left
            // command's label.
            if (this.commandList.size() > 0) {
                TitledImageItem leftItem = this.leftButton;
                if (this.leftIcon != null) {
                    leftItem.setImage(this.leftIcon);
                    if (this.useTextLabels) {
                        leftItem.setText("\ufe91\ufef4\ufeb8\ufe98\ufeae");
                    } else {
                        leftItem.setText(null);
                    }
                } else {
                    leftItem.setImage(null);
                    leftItem.setText("\ufe91\ufef4\ufeb8\ufe98\ufeae");
                }
            }
        }

        // Each button gets half the row; the right one starts at the midpoint. Example: lineWidth
        // 240 puts the right button at x 120 with 120 px for each.
        int halfWidth = lineWidth >> 1;
        this.rightButton.offsetX = halfWidth;
        // Row height is the taller of the two buttons, each measured in half the width.
        this.height = Math.max(this.leftButton.measure(halfWidth, halfWidth), this.rightButton.measure(halfWidth, halfWidth));
        // With both bits of LAYOUT_VCENTER set the button is centred vertically in the row; with
        // only LAYOUT_BOTTOM set it sits at the bottom; otherwise it sits at the top.
        if ((this.leftButton.flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER) {
            // Subtraction binds tighter than the shift, so the difference is halved. Example: row
            // height 30 and button height 20 give offset 5.
            this.leftButton.offsetY = this.height - this.leftButton.itemHeight >> 1;
        } else if ((this.leftButton.flags & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM) {
            this.leftButton.offsetY = this.height - this.leftButton.itemHeight;
        } else {
            this.leftButton.offsetY = 0;
        }

        if ((this.rightButton.flags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER) {
            this.rightButton.offsetY = this.height - this.rightButton.itemHeight >> 1;
        } else if ((this.rightButton.flags & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM) {
            this.rightButton.offsetY = this.height - this.rightButton.itemHeight;
        } else {
            this.rightButton.offsetY = 0;
        }

        this.width = lineWidth;
    }

    /**
     * While the menu is open, the backdrop is painted across the full screen width from
     * backdropTop, before the area's own background.
     */
    protected void paintBackdrop(int x, int y, int w, int h, Graphics graphics) {
        if (this.active && this.backdrop != null) {
            int vw = this.screen.backdropTop;
            this.backdrop.paint(0, vw, this.screen.screenWidth, this.screen.contentBottom, graphics);
        }

        super.paintBackdrop(x, y, w, h, graphics);
    }

    /**
     * Open: paints the menu clipped to the content area, restores the caller's clip, then draws
     * both keys in their halves. Closed: draws the left key only when it has a command or the menu
     * has entries, and the right key only when it has a command.
     */
    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics graphics) {
        int origClipX;
        int origClipY;
        int origClipWidth;
        int origClipHeight;
        int centerX;
        if (this.active) {
            origClipX = graphics.getClipX();
            origClipY = graphics.getClipY();
            origClipWidth = graphics.getClipWidth();
            origClipHeight = graphics.getClipHeight();
            // The clip keeps the upward-drawn menu inside viewTop..contentBottom; restoring it
            // afterwards leaves the keys drawn under the caller's clip.
            graphics.setClip(0, this.viewTop, this.screen.screenWidth, this.screen.contentBottom - this.viewTop);
            this.commandBar.paint(x + this.commandBar.offsetX, y + this.commandBar.offsetY, x + this.commandBar.offsetX, x + this.commandBar.offsetX + this.menuWidth, graphics);
            graphics.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
            // Midpoint between leftBorder and rightBorder splits the two keys. Example: 0 and 240
            // give 120.
            centerX = leftBorder + (rightBorder - leftBorder >> 1);
            this.leftButton.paint(leftBorder, y + this.leftButton.offsetY, leftBorder, centerX, graphics);
            this.rightButton.paint(centerX, y + this.rightButton.offsetY, centerX, rightBorder, graphics);
        } else {
            centerX = leftBorder + (rightBorder - leftBorder >> 1);
            if (this.commandBar.getItemCount() > 0 || this.leftCommand != null) {
                this.leftButton.paint(leftBorder, y + this.leftButton.offsetY, leftBorder, centerX, graphics);
            }

            if (this.rightCommand != null) {
                this.rightButton.paint(centerX, y + this.rightButton.offsetY, centerX, rightBorder, graphics);
            }
        }

    }

    /**
     * Acts only on a real change: closing collapses the bar, and opening selects the first row and
     * expands it. Both branches store false in dirty, because they run only while activeState
     * differs from active.
     */
    protected void setActive(boolean activeState) {
        if (!activeState && this.active) {
            this.commandBar.collapse();
            this.dirty = activeState == this.active;
            this.active = activeState;
        } else if (activeState && !this.active) {
            this.dirty = activeState == this.active;
            this.active = activeState;
            this.commandBar.setSelectedIndex(0);
            this.commandBar.expand();
        }

    }

    /**
     * While open: the left soft key presses the selected row, the right soft key sends LEFT to the
     * bar, and other keys go to the bar, with digits 1-9 reaching rows directly; the result is
     * true except for the value a digit-chosen row returns. While closed: a soft key with a
     * command and a usable button is pressed.
     */
    protected boolean handleKeyPress(int keyCode, int gameAction) {
        this.pointerHandled = false;
        if (this.active) {
            if (this.isOverLeftKey(keyCode, gameAction)) {
                this.pointerHandled = true;
                clickFeedback();
                ((MenuItem)this.commandBar.getSelectedItem()).handleKeyPress(0, Canvas.FIRE);
                return true;
            }

            if (this.isOverRightKey(keyCode, gameAction)) {
                this.pointerHandled = true;
                clickFeedback();
                this.commandBar.handleKeyPress(0, Canvas.LEFT);
                return true;
            }

            if (this.commandBar.handleKeyPress(keyCode, gameAction)) {
                this.dirty = false;
            } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // Digit keys 1-9 pick a menu entry directly
                int index = keyCode - Canvas.KEY_NUM1;
                if (index < this.commandBar.getItemCount()) {
                    MenuItem selected = (MenuItem)this.commandBar.getItem(index);
                    // A row in mode 0 is ignored; a row with keepsSelection acts without moving
                    // the bar's selection.
                    if (selected.getMode() != 0) {
                        if (!selected.keepsSelection) {
                            this.commandBar.setSelectedIndex(index);
                        }

                        return selected.handleKeyPress(0, Canvas.FIRE);
                    }
                }
            }

            return true;
        }

        // A closed soft key only presses its button here; the command fires on release in
        // handleKeyRelease.
        if (this.leftCommand != null && this.screen.isLeftSoftKey(keyCode, gameAction) && this.leftButton.getMode() != 0) {
            this.pointerHandled = true;
            clickFeedback();
            this.leftButton.press();
            return true;
        }

        if (this.rightCommand != null && this.screen.isRightSoftKey(keyCode, gameAction) && this.rightButton.getMode() != 0) {
            this.pointerHandled = true;
            clickFeedback();
            this.rightButton.press();
            return true;
        }

        // The left key with no command of its own is pressed so that its release can open the menu.
        if (this.isOverLeftKey(keyCode, gameAction)) {
            this.pointerHandled = true;
            MenuItem selected = this.getLeftButton();
            if (selected != null) {
                selected.press();
            }

            return true;
        }

        return false;
    }

    private MenuItem getLeftButton() {
        return this.leftButton;
    }

    private boolean isOverLeftKey(int keyCode, int gameAction) {
        return this.screen.isLeftSoftKey(keyCode, gameAction);
    }

    private boolean isOverRightKey(int keyCode, int gameAction) {
        return this.screen.isRightSoftKey(keyCode, gameAction);
    }

    public static void clickFeedback() {
    }

    /**
     * Mirrors handleKeyPress. While open: the left soft key releases the selected row, and the
     * right soft key sends LEFT to the bar and may close the menu. While closed: a soft key with a
     * command releases its button and fires the command through the screen; an empty left key
     * releases and opens the menu when commandList has entries. Any other key goes to the
     * superclass.
     */
    protected boolean handleKeyRelease(int keyCode, int gameAction) {
        if (this.active) {
            if (this.isOverLeftKey(keyCode, gameAction)) {
                this.pointerHandled = true;
                return ((MenuItem)this.commandBar.getSelectedItem()).handleKeyRelease(0, Canvas.FIRE);
            }

            if (this.isOverRightKey(keyCode, gameAction)) {
                this.pointerHandled = true;
                int oldSelectedIndex = this.commandBar.getSelectedIndex();
                // If the bar consumes LEFT and keeps the same selection, the menu stays open;
                // otherwise it closes.
                if (!this.commandBar.handleKeyRelease(0, Canvas.LEFT) || oldSelectedIndex != this.commandBar.getSelectedIndex()) {
                    this.setActive(false);
                }

                return true;
            }

            if (this.commandBar.handleKeyRelease(keyCode, gameAction)) {
                this.dirty = false;
            } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // Digit keys 1-9 pick a menu entry directly
                int index = keyCode - Canvas.KEY_NUM1;
                if (index < this.commandBar.getItemCount()) {
                    MenuItem item = (MenuItem)this.commandBar.getItem(index);
                    if (item.getMode() != 0) {
                        if (!item.keepsSelection) {
                            this.commandBar.setSelectedIndex(index);
                        }

                        return item.handleKeyRelease(0, Canvas.FIRE);
                    }
                }
            }

            return true;
        }

        if (this.leftCommand != null && this.screen.isLeftSoftKey(keyCode, gameAction) && this.leftButton.getMode() != 0) {
            this.pointerHandled = true;
            this.leftButton.release();
            // The command fires only on release, after the button returns to its released state.
            this.screen.fireCommand(this.leftCommand);
            return true;
        }

        if (this.rightCommand != null && this.screen.isRightSoftKey(keyCode, gameAction) && this.rightButton.getMode() != 0) {
            this.pointerHandled = true;
            this.rightButton.release();
            this.screen.fireCommand(this.rightCommand);
            return true;
        }

        if (this.isOverLeftKey(keyCode, gameAction)) {
            this.pointerHandled = true;
            Widget leftWidget = this.getLeftButton();
            if (leftWidget != null) {
                leftWidget.release();
            }

            if (this.commandList.size() > 0) {
                this.setActive(true);
                return true;
            }
        }

        return super.handleKeyRelease(keyCode, gameAction);
    }

    /**
     * Coordinates are relative to this area. y above 0 is the key row: x right of
     * rightButton.offsetX presses the right button, and x left of the left button's right edge
     * presses the left one. y at or below 0 reaches the open menu, shifted into its own
     * coordinates. Example: offsetY -120 turns a touch at y -30 into 90.
     */
    protected boolean handlePointerPress(int x, int y) {
        int leftAreaR = this.leftButton.offsetX + this.leftButton.itemWidth;
        int rightAreaL = this.rightButton.offsetX;
        MenuItem menuItem;
        if (y > 0) {
            menuItem = null;
            if (x > rightAreaL) {
                menuItem = this.rightButton;
            } else if (x < leftAreaR) {
                menuItem = this.leftButton;
            }

            if (menuItem != null) {
                menuItem.press();
            }

            return true;
        } else if (this.active) {
            y -= this.commandBar.offsetY;
            this.commandBar.handlePointerPress(x, y);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same hit zones as handlePointerPress. On the key row with the menu open, the left
     * zone closes the menu and fires the focused row's command, and the right zone only closes it.
     * With the menu closed, a key with a command fires it, and the left zone opens a non-empty
     * menu. A release inside the open menu that the bar does not handle closes the menu.
     */
    protected boolean handlePointerRelease(int x, int y) {
        int leftAreaR = this.leftButton.offsetX + this.leftButton.itemWidth;
        int rightAreaL = this.rightButton.offsetX;
        boolean onLeftKey;
        MenuItem selected;
        if (y > 0) {
            selected = null;
            if (x > rightAreaL) {
                selected = this.rightButton;
            } else if (x < leftAreaR) {
                selected = this.leftButton;
            }

            if (selected != null) {
                selected.release();
            }

            onLeftKey = x < leftAreaR;
            boolean onRightKey = x > rightAreaL;
            if (this.active) {
                if (onLeftKey) {
                    this.setActive(false);
                    // focusIndex indexes commandList directly, which depends on the two lists
                    // staying in step.
                    Command command = (Command)this.commandList.get(this.commandBar.focusIndex);
                    this.screen.fireCommand(command);
                } else if (onRightKey) {
                    this.setActive(false);
                }
            } else if (this.leftCommand != null && x < leftAreaR && this.leftButton.getMode() != 0) {
                this.screen.fireCommand(this.leftCommand);
            } else if (this.rightCommand != null && x > rightAreaL && this.rightButton.getMode() != 0) {
                this.screen.fireCommand(this.rightCommand);
            } else if (this.commandList.size() > 0 && onLeftKey) {
                this.setActive(true);
            }

            return true;
        } else if (this.active) {
            y -= this.commandBar.offsetY;
            if (!this.commandBar.handlePointerRelease(x, y)) {
                this.setActive(false);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * A default backdrop is created only when none exists, so one set earlier is kept when the
     * style changes.
     */
    public void applyStyle(Style mask) {
        if (this.backdrop == null) {
            this.backdrop = new PixelBlock(0x88000000);
        }

        super.applyStyle(mask);
    }

    /**
     * The menu gets timing updates only while open; both buttons get them every time.
     */
    public void update(long time, Bounds parentBounds) {
        super.update(time, parentBounds);
        if (this.active) {
            this.commandBar.update(time, parentBounds);
        }

        if (this.leftButton != null) {
            this.leftButton.update(time, parentBounds);
        }

        if (this.rightButton != null) {
            this.rightButton.update(time, parentBounds);
        }

    }

    /**
     * Inserts the command before the first entry with a larger priority value, so equal priorities
     * keep insertion order, and appends it when there is none. It returns early if the command is
     * met before that point, and ignores a null item. Example: priorities 1, 3, 5 plus a new 3
     * give 1, 3, 3, 5, with the new entry third.
     */
    private void insertCommand(MenuItem menuItem) {
        if (menuItem != null) {
            Command command = menuItem.command;
            int priority = command.getPriority();
            if (this.commandList.size() != 0) {
                Command[] commands = (Command[])this.commandList.toArray(new Command[this.commandList.size()]);
                boolean added = false;

                for(int i = 0; i < commands.length; ++i) {
                    Command c = commands[i];
                    if (command == c) {
                        return;
                    }

                    if (c.getPriority() > priority) {
                        this.commandList.insertAt(i, command);
                        this.commandBar.insertItem(i, menuItem);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    this.commandList.add(command);
                    this.commandBar.addItem(menuItem);
                }
            } else {
                this.commandList.add(command);
                this.commandBar.addItem(menuItem);
            }

        }
    }

    /**
     * Empties every slot, the menu, commandMap and both button captions and images, then closes
     * the menu and repaints.
     */
    public void reset() {
        this.leftCommand = null;
        this.rightCommand = null;
        this.middleCommand = null;
        this.commandList.clear();
        this.commandMap.clear();
        this.commandBar.removeAllItems();
        this.leftButton.setText(null);
        this.leftButton.setImage(null);
        this.rightButton.setText(null);
        this.rightButton.setImage(null);
        this.setActive(false);
        this.requestRepaint();
    }

    /**
     * Passes width as both line widths; height is not used.
     */
    public int measureWidth(int width, int height) {
        return this.measure(width, width);
    }

    /**
     * Counts commands added and not removed, whether they sit on a key or in the menu.
     */
    public int getCommandCount() {
        return this.commandMap.size();
    }

    public Style getCommandStyle() {
        return this.commandStyle;
    }

    public boolean hasCommand(Command cmd) {
        return this.commandMap != null && this.commandMap.get(cmd) != null;
    }


}
