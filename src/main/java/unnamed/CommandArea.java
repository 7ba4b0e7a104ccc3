package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Soft-key bar with a left and a right button and a pop-up menu (commandBar). BACK, CANCEL and
 * EXIT commands go to the right key first; one other command sits on the left key as
 * pendingCommand; once there are more, they all go into the menu, sorted by priority.
 */
public class CommandArea extends Widget {
    protected boolean active;
    protected final CommandList commandList;
    private Command rightCommand;
    private Command middleCommand;
    private Command pendingCommand;

    private final CommandBar commandBar;
    private final MenuItem rightButton;
    private final MenuItem leftButton;
    private int viewTop;
    protected boolean hasOverflowAbove;
    protected boolean hasOverflowBelow;
    protected boolean needsScroll;
    protected boolean pointerHandled;
    protected Image leftIcon;
    protected Image leftImage;
    protected Image rightImage;
    protected boolean useTextLabels;
    protected final Hashtable commandMap;
    protected Drawable backdrop;
    private int contentHeight;
    protected Style owner;

    public CommandArea(BaseScreen screen, Style mask) {
        super(mask);
        this.screen = screen;
        commandList = new CommandList();
        commandMap = new Hashtable();
        this.commandBar = new CommandBar(true, Resources.menuStyle);
        if (this.commandBar.style != null) {
            this.commandBar.applyStyle(this.commandBar.style);
        }
        this.commandBar.flags |= 1024;
        this.commandBar.screen = screen;
        this.commandBar.parent = this;
        // Both buttons start with this one placeholder command; their visible text is always set
        // later through setText.
        Command dummyCommand = new Command("", 8, 10000);
        this.rightButton = new MenuItem(dummyCommand, this, Resources.rightKeyStyle);
        this.rightButton.setAlignment(4);
        this.leftButton = new MenuItem(dummyCommand, this, Resources.leftKeyStyle);
        this.leftButton.setAlignment(4);
    }

    public void addCommand(Command command) {
        if (this.owner != null) {
            this.addCommandStyled(command, this.owner);
        } else {
            this.addCommandStyled(command, Resources.menuStyle);
        }

    }

    public void addCommandStyled(Command command, Style commandStyle) {
        MenuItem menuItem = null;
        // A command already held on a key or in the menu is ignored, so adding it twice does
        // nothing.
        if (command != this.pendingCommand && command != this.rightCommand && command != this.middleCommand && !this.commandList.contains(command)) {
            menuItem = new MenuItem(command, this, commandStyle);
            // The map gets every accepted command, including the ones placed on a key, so
            // getCommandCount and hasCommand count those too.
            this.commandMap.put(command, menuItem);
            int type = command.getCommandType();
            int priority = command.getPriority();
            // BACK (2), CANCEL (3) and EXIT (7) compete for the right soft key.
            if (type == 2 || type == 3 || type == 7) {
                if (this.rightCommand == null) {
                    this.rightCommand = command;
                    this.rightButton.setImage((Image)null);
                    this.rightButton.setText(command.getLabel());
                    if (this.dirty) {
                        this.dirty = false;
                        this.requestRepaint();
                    }

                    return;
                }

                // A lower priority value wins the right key. The displaced command then carries on
                // below as `command`, with its own MenuItem, and lands on the left key or in the
                // menu.
                if (this.rightCommand.getPriority() > priority) {
                    Command temp = this.rightCommand;
                    this.rightCommand = command;
                    command = temp;
                    this.rightButton.setText(this.rightCommand.getLabel());
                    menuItem = (MenuItem)this.commandMap.get(temp);
                    temp.getPriority();
                }
            }

            // pendingCommand is only set while commandList is empty. A second left-side command
            // therefore pushes it into the menu by a plain append without breaking priority order.
            if (this.pendingCommand != null) {
                MenuItem pendingMenuItem = (MenuItem)this.commandMap.get(this.pendingCommand);
                this.commandList.add(this.pendingCommand);
                this.commandBar.addItem(pendingMenuItem);
                this.pendingCommand = null;
            } else if (this.commandList.size() == 0) {
                this.pendingCommand = command;
                this.leftButton.setText(command.getLabel());
                if (this.dirty) {
                    this.dirty = false;
                    this.requestRepaint();
                }

                return;
            }

            this.insertCommand(menuItem);
            // Repaint is requested once per change, and only when the widget is marked dirty; the
            // flag is cleared first.
            if (this.dirty) {
                this.dirty = false;
                this.requestRepaint();
            }

        }
    }

    /**
     * Removing a command that was never added leaves everything unchanged except possibly the
     * single-item collapse below.
     */
    public void removeCommand(Command command) {
        this.commandMap.remove(command);
        if (command == this.pendingCommand) {
            this.pendingCommand = null;
            if (this.dirty) {
                this.dirty = false;
                this.requestRepaint();
            }
        }

        if (command == this.rightCommand) {
            this.rightCommand = null;
            // A pending BACK or CANCEL takes the vacated right key. Either way the method returns
            // here, before the menu is examined.
            if (this.pendingCommand != null) {
                if (this.pendingCommand.getCommandType() == 2 || this.pendingCommand.getCommandType() == 3) {
                    this.rightCommand = this.pendingCommand;
                    this.rightButton.setText(this.pendingCommand.getLabel());
                    this.pendingCommand = null;
                }

                if (this.dirty) {
                    this.dirty = false;
                    this.requestRepaint();
                }

                return;
            }

            // Otherwise the most important right-eligible command is pulled out of the menu onto
            // the right key.
            int index = this.findCommandIndex(true);
            if (index != -1) {
                // The selection is cleared before removal so the bar never keeps an index that
                // points past its items.
                if (index == this.commandBar.getSelectedIndex()) {
                    this.commandBar.setSelectedIndex(-1);
                }

                this.rightCommand = (Command)this.commandList.removeAt(index);
                this.commandBar.removeItem(index);
                this.rightButton.setText(this.rightCommand.getLabel());
            }
        }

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
            this.pendingCommand = lonelyCommand;
            this.leftButton.setText(lonelyCommand.getLabel());
        }

        if (this.dirty) {
            this.dirty = false;
            this.requestRepaint();
        }

    }

    /**
     * Returns the index of the menu command with the lowest priority value among right-key types
     * (BACK, CANCEL, STOP, EXIT) or left-key types (OK, ITEM, SCREEN), or -1 if none. On ties the
     * first one wins.
     */
    private int findCommandIndex(boolean right) {
        Object[] items = this.commandList.getElements();
        int minPriority = Integer.MAX_VALUE;
        int minIndex = -1;

        for(int i = 0; i < items.length; ++i) {
            Command command = (Command)items[i];
            // A null entry ends the scan; later slots are treated as unused.
            if (command == null) {
                break;
            }

            int type = command.getCommandType();
            if (right && (type == 2 || type == 3 || type == 6 || type == 7) || !right && (type == 4 || type == 8 || type == 1)) {
                int priority = command.getPriority();
                if (priority < minPriority) {
                    minPriority = priority;
                    minIndex = i;
                }
            }
        }

        return minIndex;
    }

    protected void layout(int rootX, int rootWidth) {
        int rowY;
        int buttonWidth;
        // While active the menu is laid out upward from the bottom of the content area, above the
        // soft-key row.
        if (this.active) {
            rowY = this.screen.contentTop;
            int overflowBottom = this.screen.contentBottom;
            this.viewTop = rowY;
            this.commandBar.setMaxHeight(overflowBottom - rowY);
            // contentHeight temporarily holds the screen width as the measuring limit, then keeps
            // the bar's measured width for painting. buttonWidth holds the bar's measured height.
            this.contentHeight = this.screen.screenWidth;
            buttonWidth = this.commandBar.measure(this.contentHeight, this.contentHeight);
            this.contentHeight = this.commandBar.itemWidth;
            int barTop = overflowBottom - buttonWidth - 1;
            // Keep the menu from reaching above the content area
            if (barTop < rowY) {
                buttonWidth -= rowY - barTop;
                barTop = rowY;
            }

            // A negative offset draws the bar above the row's own top.
            this.commandBar.offsetY = -buttonWidth;
            this.commandBar.offsetX = 0;
            // Scroll hints are only shown when content is hidden on that side and focus is not
            // already on the first or last entry.
            this.hasOverflowAbove = this.commandBar.scrollY != 0 && this.commandBar.focusIndex != 0;
            this.hasOverflowBelow = this.commandBar.scrollY + buttonWidth > overflowBottom - rowY && this.commandBar.focusIndex != this.commandList.size() - 1;
            this.needsScroll = this.hasOverflowAbove || this.hasOverflowBelow;
            TitledImageItem leftItem = this.leftButton;
            if (this.leftImage != null) {
                leftItem.setImage(this.leftImage);
                if (this.useTextLabels) {
                    leftItem.setText("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f");
                } else {
                    leftItem.setText((String)null);
                }
            } else {
                leftItem.setImage((Image)null);
                leftItem.setText("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f");
            }

            TitledImageItem rightItem = this.rightButton;
            if (this.rightImage != null) {
                rightItem.setImage(this.rightImage);
                if (this.useTextLabels) {
                    rightItem.setText("\ufe8d\ufee7\ufebc\ufeae\ufe8d\ufed1");
                } else {
                    rightItem.setText((String)null);
                }
            } else {
                rightItem.setText("\ufe8d\ufee7\ufebc\ufeae\ufe8d\ufed1");
            }
        } else {
            // With no commands at all the row takes no space and nothing is drawn.
            if (this.pendingCommand == null && this.rightCommand == null && this.commandList.size() == 0) {
                this.width = 0;
                this.height = 0;
                return;
            }

            this.needsScroll = false;
            if (this.rightCommand != null) {
                MenuItem pendingItem = (MenuItem)this.commandMap.get(this.rightCommand);
                // The right key shows the text of the right command's MenuItem.
                this.rightButton.setText(pendingItem.getText());
            } else {
                this.rightButton.setText((String)null);
            }

            this.rightButton.setImage((Image)null);
            // The left label is replaced only when a menu exists; otherwise it keeps the pending
            // command's label.
            if (this.commandList.size() > 0) {
                TitledImageItem leftItem = this.leftButton;
                if (this.leftIcon != null) {
                    leftItem.setImage(this.leftIcon);
                    if (this.useTextLabels) {
                        leftItem.setText("\ufe91\ufef4\ufeb8\ufe98\ufeae");
                    } else {
                        leftItem.setText((String)null);
                    }
                } else {
                    leftItem.setImage((Image)null);
                    leftItem.setText("\ufe91\ufef4\ufeb8\ufe98\ufeae");
                }
            }
        }

        // Each button gets half the row; the right one starts at the midpoint. Example: rootWidth
        // 240 puts the right button at x 120 with 120 px for each.
        rowY = rootWidth >> 1;
        this.rightButton.offsetX = rowY;
        this.height = Math.max(this.leftButton.measure(rowY, rowY), this.rightButton.measure(rowY, rowY));
        // With both bits of 48 set the button is centred vertically in the row; with only 32 set
        // it sits at the bottom; otherwise it sits at the top.
        if ((this.leftButton.flags & 48) == 48) {
            this.leftButton.offsetY = this.height - this.leftButton.itemHeight >> 1;
        } else if ((this.leftButton.flags & 32) == 32) {
            this.leftButton.offsetY = this.height - this.leftButton.itemHeight;
        } else {
            this.leftButton.offsetY = 0;
        }

        if ((this.rightButton.flags & 48) == 48) {
            this.rightButton.offsetY = this.height - this.rightButton.itemHeight >> 1;
        } else if ((this.rightButton.flags & 32) == 32) {
            this.rightButton.offsetY = this.height - this.rightButton.itemHeight;
        } else {
            this.rightButton.offsetY = 0;
        }

        this.width = rootWidth;
    }

    protected void paintBackdrop(int pickedViewX, int pickedViewY, int saveY, int baseY, Graphics graphics) {
        // The backdrop behind the open menu spans the full screen width, starting at
        // screen.backdropTop.
        if (this.active && this.backdrop != null) {
            int vw = this.screen.backdropTop;
            this.backdrop.paint(0, vw, this.screen.screenWidth, this.screen.contentBottom, graphics);
        }

        super.paintBackdrop(pickedViewX, pickedViewY, saveY, baseY, graphics);
    }

    protected void paintContent(int pickedViewX, int pickedViewY, int saveY, int baseY, Graphics graphics) {
        int origClipX;
        int origClipY;
        int origClipWidth;
        int origClipHeight;
        int centerX;
        if (this.active) {
            // The caller's clip is saved so the menu is confined to viewTop..contentBottom and the
            // soft keys are painted with the original clip.
            origClipX = graphics.getClipX();
            origClipY = graphics.getClipY();
            origClipWidth = graphics.getClipWidth();
            origClipHeight = graphics.getClipHeight();
            graphics.setClip(0, this.viewTop, this.screen.screenWidth, this.screen.contentBottom - this.viewTop);
            this.commandBar.paint(pickedViewX + this.commandBar.offsetX, pickedViewY + this.commandBar.offsetY, pickedViewX + this.commandBar.offsetX, pickedViewX + this.commandBar.offsetX + this.contentHeight, graphics);
            graphics.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
            // Midpoint between saveY and baseY splits the two keys. Example: 0 and 240 give 120.
            centerX = saveY + (baseY - saveY >> 1);
            this.leftButton.paint(saveY, pickedViewY + this.leftButton.offsetY, saveY, centerX, graphics);
            this.rightButton.paint(centerX, pickedViewY + this.rightButton.offsetY, centerX, baseY, graphics);
        } else {
            centerX = saveY + (baseY - saveY >> 1);
            // Closed state draws a key only when it has something to do.
            if (this.commandBar.getItemCount() > 0 || this.pendingCommand != null) {
                this.leftButton.paint(saveY, pickedViewY + this.leftButton.offsetY, saveY, centerX, graphics);
            }

            if (this.rightCommand != null) {
                this.rightButton.paint(centerX, pickedViewY + this.rightButton.offsetY, centerX, baseY, graphics);
            }
        }

    }

    protected void setActive(boolean activeState) {
        // Calls that do not change the state do nothing. On a change the comparison is false, so
        // dirty ends false.
        if (!activeState && this.active) {
            this.commandBar.collapse();
            this.dirty = activeState == this.active;
            this.active = activeState;
        } else if (activeState && !this.active) {
            this.dirty = activeState == this.active;
            this.active = activeState;
            // The first menu entry is selected before expanding, so the open menu always has a
            // focus.
            this.commandBar.setSelectedIndex(0);
            this.commandBar.expand();
        }

    }

    protected boolean handlePointerPress(int pickedViewX, int pickedViewY) {
        this.pointerHandled = false;
        // While the menu is open it takes every press, and this method returns true.
        if (this.active) {
            if (this.isOverLeftKeyArea(pickedViewX, pickedViewY)) {
                this.pointerHandled = true;
                clickFeedback();
                ((MenuItem)this.commandBar.getSelectedItem()).handlePointerPress(0, 8);
                return true;
            }

            if (this.isOverRightKey(pickedViewX, pickedViewY)) {
                this.pointerHandled = true;
                clickFeedback();
                this.commandBar.handlePointerPress(0, 2);
                return true;
            }

            if (this.commandBar.handlePointerPress(pickedViewX, pickedViewY)) {
                this.dirty = false;
            } else if (pickedViewX >= 49 && pickedViewX <= 57) {
                // Digit keys 1-9 pick a menu entry directly
                int index = pickedViewX - 49;
                if (index < this.commandBar.getItemCount()) {
                    MenuItem selected = (MenuItem)this.commandBar.getItem(index);
                    if (selected.getState() != 0) {
                        if (!selected.keepsSelection) {
                            this.commandBar.setSelectedIndex(index);
                        }

                        return selected.handlePointerPress(0, 8);
                    }
                }
            }

            return true;
        }

        // In the closed state a key only reacts if it holds a command and its button state is not
        // 0. The press gives feedback only; the command fires on release.
        if (this.pendingCommand != null && this.screen.isLeftSoftKey(pickedViewX, pickedViewY) && this.leftButton.getState() != 0) {
            this.pointerHandled = true;
            clickFeedback();
            this.leftButton.press();
            return true;
        }

        if (this.rightCommand != null && this.screen.isRightSoftKey(pickedViewX, pickedViewY) && this.rightButton.getState() != 0) {
            this.pointerHandled = true;
            clickFeedback();
            this.rightButton.press();
            return true;
        }

        // The left key with no pending command is pressed so that its release can open the menu.
        if (this.isOverLeftKey(pickedViewX, pickedViewY)) {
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

    private boolean isOverLeftKey(int pickedViewX, int pickedViewY) {
        return this.screen.isLeftSoftKey(pickedViewX, pickedViewY);
    }

    private boolean isOverRightKey(int pickedViewX, int pickedViewY) {
        return this.screen.isRightSoftKey(pickedViewX, pickedViewY);
    }

    private boolean isOverLeftKeyArea(int pickedViewX, int pickedViewY) {
        return this.screen.isLeftSoftKey(pickedViewX, pickedViewY);
    }

    public static void clickFeedback() {
    }

    protected boolean handlePointerRelease(int pickedViewX, int pickedViewY) {
        if (this.active) {
            if (this.isOverLeftKeyArea(pickedViewX, pickedViewY)) {
                this.pointerHandled = true;
                return ((MenuItem)this.commandBar.getSelectedItem()).handlePointerRelease(0, 8);
            }

            if (this.isOverRightKey(pickedViewX, pickedViewY)) {
                this.pointerHandled = true;
                int oldSelectedIndex = this.commandBar.getSelectedIndex();
                // The menu closes unless the bar consumed the release without changing its
                // selection.
                if (!this.commandBar.handlePointerRelease(0, 2) || oldSelectedIndex != this.commandBar.getSelectedIndex()) {
                    this.setActive(false);
                }

                return true;
            }

            if (this.commandBar.handlePointerRelease(pickedViewX, pickedViewY)) {
                this.dirty = false;
            } else if (pickedViewX >= 49 && pickedViewX <= 57) {
                // Digit keys 1-9 pick a menu entry directly
                int index = pickedViewX - 49;
                if (index < this.commandBar.getItemCount()) {
                    MenuItem item = (MenuItem)this.commandBar.getItem(index);
                    if (item.getState() != 0) {
                        if (!item.keepsSelection) {
                            this.commandBar.setSelectedIndex(index);
                        }

                        return item.handlePointerRelease(0, 8);
                    }
                }
            }

            return true;
        }

        if (this.pendingCommand != null && this.screen.isLeftSoftKey(pickedViewX, pickedViewY) && this.leftButton.getState() != 0) {
            this.pointerHandled = true;
            this.leftButton.release();
            // Button release comes before firing so the key is shown released when the command
            // handler runs.
            this.screen.fireCommand(this.pendingCommand);
            return true;
        }

        if (this.rightCommand != null && this.screen.isRightSoftKey(pickedViewX, pickedViewY) && this.rightButton.getState() != 0) {
            this.pointerHandled = true;
            this.rightButton.release();
            this.screen.fireCommand(this.rightCommand);
            return true;
        }

        if (this.isOverLeftKey(pickedViewX, pickedViewY)) {
            this.pointerHandled = true;
            Widget leftWidget = this.getLeftButton();
            if (leftWidget != null) {
                leftWidget.release();
            }

            // An empty menu is not opened; the event then falls through to the superclass.
            if (this.commandList.size() > 0) {
                this.setActive(true);
                return true;
            }
        }

        return super.handlePointerRelease(pickedViewX, pickedViewY);
    }

    protected boolean handleScroll(int pickedViewX, int pickedViewY) {
        int leftAreaR = this.leftButton.offsetX + this.leftButton.itemWidth;
        int rightAreaL = this.rightButton.offsetX;
        MenuItem menuItem;
        // A positive y is taken as the soft-key row. x left of the left button's right edge means
        // the left key; x right of the right button's left edge means the right key.
        if (pickedViewY > 0) {
            menuItem = null;
            if (pickedViewX > rightAreaL) {
                menuItem = this.rightButton;
            } else if (pickedViewX < leftAreaR) {
                menuItem = this.leftButton;
            }

            if (menuItem != null) {
                menuItem.press();
            }

            return true;
        } else if (this.active) {
            // Convert to the bar's coordinates; its offsetY is negative, so this adds the bar
            // height.
            pickedViewY -= this.commandBar.offsetY;
            this.commandBar.handleScroll(pickedViewX, pickedViewY);
            return true;
        } else {
            return false;
        }
    }

    protected boolean handleScrollRelease(int pickedViewX, int pickedViewY) {
        int leftAreaR = this.leftButton.offsetX + this.leftButton.itemWidth;
        int rightAreaL = this.rightButton.offsetX;
        boolean goingUp;
        MenuItem selected;
        if (pickedViewY > 0) {
            selected = null;
            if (pickedViewX > rightAreaL) {
                selected = this.rightButton;
            } else if (pickedViewX < leftAreaR) {
                selected = this.leftButton;
            }

            if (selected != null) {
                selected.release();
            }

            goingUp = pickedViewX < leftAreaR;
            boolean goingDown = pickedViewX > rightAreaL;
            if (this.active) {
                // In the open menu the left key closes it and then fires the focused entry, so the
                // handler runs with the menu already collapsed. The right key only closes it.
                if (goingUp) {
                    this.setActive(false);
                    Command command = (Command)this.commandList.get(this.commandBar.focusIndex);
                    this.screen.fireCommand(command);
                } else if (goingDown) {
                    this.setActive(false);
                }
            } else if (this.pendingCommand != null && pickedViewX < leftAreaR && this.leftButton.getState() != 0) {
                this.screen.fireCommand(this.pendingCommand);
            } else if (this.rightCommand != null && pickedViewX > rightAreaL && this.rightButton.getState() != 0) {
                this.screen.fireCommand(this.rightCommand);
            } else if (this.commandList.size() > 0 && goingUp) {
                this.setActive(true);
            }

            return true;
        } else if (this.active) {
            pickedViewY -= this.commandBar.offsetY;
            // A release the bar does not handle closes the menu.
            if (!this.commandBar.handleScrollRelease(pickedViewX, pickedViewY)) {
                this.setActive(false);
            }

            return true;
        } else {
            return false;
        }
    }

    public void applyStyle(Style mask) {
        // The default backdrop is created once and survives later style changes.
        if (this.backdrop == null) {
            this.backdrop = new PixelBlock(-2013265920);
        }

        super.applyStyle(mask);
    }

    public void update(long time, Bounds parentBounds) {
        super.update(time, parentBounds);
        // The menu animates only while open; both keys always update.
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
     * Keeps commandList and commandBar in the same order, ascending by priority value. A new
     * command goes before the first strictly larger value, so equal priorities keep the order they
     * were added. Example: [1,3,3,5] plus 3 inserts at index 3. A null item or a command already
     * listed is ignored.
     */
    private void insertCommand(MenuItem menuItem) {
        if (menuItem != null) {
            Command command = menuItem.command;
            int priority = command.getPriority();
            if (this.commandList.size() != 0) {
                // The loop walks a copy because insertAt changes the list.
                Command[] commands = (Command[])((Command[])this.commandList.toArray(new Command[this.commandList.size()]));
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
     * Clears every slot and the menu, closes it, and always requests a repaint.
     */
    public void reset() {
        this.pendingCommand = null;
        this.rightCommand = null;
        this.middleCommand = null;
        this.commandList.clear();
        this.commandMap.clear();
        this.commandBar.removeAllItems();
        this.leftButton.setText((String)null);
        this.leftButton.setImage((Image)null);
        this.rightButton.setText((String)null);
        this.rightButton.setImage((Image)null);
        this.setActive(false);
        this.requestRepaint();
    }

    public int measureWidth(int width, int height) {
        // The height argument is ignored; the width is used as both limits.
        return this.measure(width, width);
    }

    public int getCommandCount() {
        return this.commandMap.size();
    }

    public Style getOwner() {
        return this.owner;
    }

    public boolean hasCommand(Command cmd) {
        return this.commandMap != null && this.commandMap.get(cmd) != null;
    }


}
