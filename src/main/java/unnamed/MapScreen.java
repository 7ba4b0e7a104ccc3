/*
 * Shows a scrollable station map and lets the user pick one station, or a start and end pair, by
 * keys or by pointer. A table from stationData gives each station's position, its neighbour in
 * each key direction and the pair used to look up its name. Scrolling is smooth: each scroll
 * request sets a clamped target and starts two animators, and animate() must be called repeatedly
 * to step viewX and viewY toward that target.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen extends BaseScreen {
	
	/**
	 * The mark and unmark commands are swapped in toggleMarking, so only one of them is shown at a
	 * time.
	 */
	private final Command markCommand = 
		new Command("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9", 
				    Command.ITEM, 3);
	private final Command unmarkCommand = 
		new Command("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufee3\ufeb4\ufef4\ufeae", 
					Command.ITEM, 3);
	
	public Image mapImage; 
	
	private Image pointerImage;
	
	// view port
	private int viewX;
	/**
	 * viewX and viewY are the map pixel at the area's top-left and are stepped by animate();
	 * targetX and targetY are where the running scroll ends.
	 */
	private int viewY;
	private int targetX;
	private int targetY;	
	
	private Animator scrollerX;
	private Animator scrollerY;
	/**
	 * Indexed [row][station]: rows 0 and 1 hold the map x and y, rows 2 to 5 the neighbour for up,
	 * down, left and right (255 for none), and rows 6 and 7 the pair passed to getEntryName.
	 */
	private short[][] regions;
	
	/** true if start station is marked */
	public boolean rangeMode; 
	
	/** start selection */
	private int anchor;
	
	/** current location on the map */
	private int selected; 

	int dragStartY;
	int dragStartX;
	
	/**
	 * Stays false until the first paintMap, which then runs initView with the area size.
	 */
	private boolean initialized;
	
	public MapScreen() {
		this( null );
	}
	
	public MapScreen(Style style) {
		super(null, style, false); 
		addCommand(TehranMetroController.backCommand);
		addCommand(markCommand);
		rangeMode = false;
		
		mapImage = TehranMetroController.stationData.getImage();			
		try {
			pointerImage = Resources.loadImage("/select.png", this, false);
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
		scrollerX = new Animator();
		scrollerY = new Animator();
	}
	
	public void paintRegion(int x, int y, int w, int h, Graphics g) {
		g.drawRegion(mapImage, viewX, viewY, w, h, 0 , x, y, Graphics.LEFT | Graphics.TOP );
	
		g.setColor( 0xF2E6D2 );
		// Station map coordinates minus the viewport plus the area origin; the -8 centres the
		// 16-pixel disc on the station.
		g.fillArc( regions[0][selected] - viewX - 8 + x, 
				   regions[1][selected] - viewY - 8 + y, 
				   16, 16, 0, 360 );
		
		if ( rangeMode ) {
			g.drawImage(pointerImage, 
						regions[0][anchor] - viewX + x, 
						regions[1][anchor] - viewY + y , 
						Graphics.BOTTOM | Graphics.HCENTER ); 
		}
	}
	
	public void initView(int w, int h) {
		regions = TehranMetroController.stationData.readTable();
		selected = 0;
		int x = regions[0][selected];
		int y = regions[1][selected];
		// Centres station 0: a station at (400, 300) in a 240 by 320 area gives the target (280,
		// 140), which scrollToX/Y then clamp.
		x -= w >> 1;
		y -= h >> 1;
		
		scrollToX( x );
		scrollToY( y );
		updateTitle();
		initialized = true;
	}
	
	public void paintMap(Graphics g) {
		if ( ! initialized ) {
			initView(screenWidth, screenHeight);
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		
		int x = screenX;
		int y = screenY;
		int w = screenWidth;
		int h = screenHeight;
		
		g.clipRect(x, y, w, h);
		paintRegion(x, y, w, h, g);
		
		// restore clip
		g.setClip(cx, cy, cw, ch);
	}
	
	/**
	 * Returns true while either axis still moved, so the caller can keep repainting until it
	 * returns false.
	 */
	public boolean animate() {
		boolean result = false;
		if ( viewX != targetX ) {
			viewX = scrollerX.advance();
			result = true;
		}
		if ( viewY != targetY ) {
			viewY = scrollerY.advance();
			result = true;
		}
		return result;
	}
	
	protected boolean handleKey(int keyCode, int gameAction) {
		switch(gameAction) {
			case Canvas.UP:
				short t = regions[2][selected];
				// Moves to the neighbour only if one exists and is on screen; otherwise it scrolls
				// 30 pixels from the pending target, so repeated presses add up during an
				// animation.
				if ( t == 255 || ! isVisible( t ) ) {
					scrollToY( targetY - 30 );
				} else {
					selected = t;
					updateTitle();
				}
				break;
			case Canvas.LEFT:
				t = regions[4][selected];
				if ( t == 255 || ! isVisible( t ) ) {
					scrollToX( targetX - 30 );
				} else {
					selected = t;
					updateTitle();
				}
				break;
			case Canvas.RIGHT:
				t = regions[5][selected];
				if ( t == 255 || ! isVisible( t ) ) {
					scrollToX( targetX + 30 );
				} else {
					selected = t;
					updateTitle();
				}
				break;
			case Canvas.DOWN:
				t = regions[3][selected];
				if ( t == 255 || ! isVisible( t ) ) {
					scrollToY( targetY + 30);
				} else {
					selected = t;
					updateTitle();
				}
				break;
			case Canvas.FIRE:
				toggleMarking();
				updateTitle();
				break;
			default:
				break;
		}
		
		// If the selection is now off screen, the first station inside the viewport replaces it;
		// if none is inside, the selection stays.
		if ( ! isVisible( selected ) ) {
			// select a station inside the visible area
			int t2 = findRegion(viewX, viewY, screenWidth, screenHeight);
			if ( t2 >= 0 ) {
				selected = t2;
				updateTitle();
			}
		}
		
		ScreenManager.repaintCanvas( this );
		return false; 
	}
	
	protected boolean handleKeyRepeat(int keyCode, int gameAction) {
		return handleKey(keyCode, gameAction);
	}

	public int[] getSelectionCoords() {
		if (rangeMode) {
			return	new int[] {
				regions[6][anchor], regions[7][anchor],
				regions[6][selected], regions[7][selected]};				
		} else { 
			return new int[] { regions[6][selected], regions[7][selected] };
		}
	}
	
	protected boolean startDrag(int x, int y) {
		dragStartY = y - screenY;
		dragStartX = x - screenX;
		return true;
	}

	protected boolean dragMap(int x2, int y2) {
		int ddy = y2 - dragStartY;
		int ddx = x2 - dragStartX;
		// Movement of 5 pixels or less on both axes counts as a tap; anything more moves the
		// target opposite the pointer, so the map follows it.
		if ( Math.abs(ddy) > 5 || Math.abs(ddx) > 5 ) {
			// dragged
			scrollToX(targetX - ddx);
			scrollToY(targetY - ddy );
			return true;
			
		} else {
			return false;
		}
	}

	protected boolean handlePointer(int x, int y) {
		x -= screenX;
		y -= screenY;
		
		if ( dragMap( x, y ) ) return true;
		
		// Hit-tests a 32 by 32 box around the touch point in map coordinates; tapping the selected
		// station toggles marking, and tapping another selects it.
		int t = findRegion( viewX + x - 16, viewY + y - 16, 32, 32 );
		if ( t >= 0 ) {
			if ( t == selected ) {
				toggleMarking();
			} else {
				selected = t;
			}
			updateTitle();
			
			ScreenManager.repaintCanvas( this );
			return true;
		}
		return false;
	}
	
	private int findRegion(int x, int y, int w, int h) {
		int count = regions[0].length;
		for ( int i = 0; i < count; i++ ) {
			if ( isInRegion(i, x, y, w, h) ) {
				return i;
			}
		}
		return -1;
	}
	
	private void updateTitle() {
		String n1, n2;
		String name;
		int[] coords = getSelectionCoords();
		
		if ( rangeMode ) {
			if ( coords[0] == coords[2] && coords[1] == coords[3] ) {
				name = "\ufee7\ufed8\ufeb8\ufeea\n\ufee3\ufeb4\ufef4\ufeae \ufead\ufe8d \ufee3\ufeb8\ufea8\ufeba \ufedb\ufee8\ufef4\ufeaa.";
			} else {		
				n1 = TehranMetroController.stationData.getEntryName(coords[0], coords[1]);
				n2 = TehranMetroController.stationData.getEntryName(coords[2], coords[3]);
				name = new StringBuffer("\ufee7\ufed8\ufeb8\ufeea\n\ufee3\ufeb4\ufef4\ufeae ").append(n1).append('-').append(n2).toString();
			}
		} else {
			n1 = TehranMetroController.stationData.getEntryName(coords[0], coords[1]);
			name = new StringBuffer("\ufee7\ufed8\ufeb8\ufeea\n\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 ").append(n1).toString();
		}
		
		this.setTitle(name);
	}

	private void toggleMarking() {
		rangeMode = ! rangeMode;
		// The anchor takes the current selection on every toggle, including when range mode is
		// switched off.
		anchor = selected;
		if ( rangeMode ) {
			removeCommand(markCommand);
			addCommand(unmarkCommand);
		} else {
			removeCommand(unmarkCommand);
			addCommand(markCommand);
		}
	}
	
	private void scrollToX(int targX) {
		int max, min;
		min = 0;
		max = mapImage.getWidth() - screenWidth;
		if ( targX < min ) {
			targX = min;
		} else if ( targX > max ) {
			targX = max;
		}
		// Starting from the old target makes a scroll still in progress jump to its end. The clamp
		// range is 0 to map width minus area width, e.g. 0 to 560 for an 800-pixel map in a
		// 240-pixel area.
		viewX = targetX;
		scrollerX.moveTo(viewX, targX, 150);
		scrollerX.start(); 
		targetX = targX;
	}

	private void scrollToY(int targY) {
		int max, min;
		min = 0;
		max = mapImage.getHeight() - screenHeight;
		if ( targY < min ) {
			targY = min;
		} else if ( targY > max ) {
			targY = max;
		}
		viewY = targetY;
		scrollerY.moveTo(viewY, targY, 150);
		scrollerY.start();
		targetY = targY;
	}

	private boolean isInRegion(int index, int x, int y, int w, int h) {
		short rx, ry;
		rx = regions[0][index];
		ry = regions[1][index];
		
		// The comparisons are strict, so a station exactly on the box edge counts as outside.
		return rx > x && rx < x + w && 
			   ry > y && ry < y + h;
	}
	
	private boolean isVisible(int selected2) {
		return isInRegion(selected2, viewX, viewY, screenWidth, screenHeight);
	}

}
