/*
 * Declares the paint, key, pointer, show/hide and size-change callbacks that a MIDP Canvas
 * receives, so an implementer can be handed those events.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface InputListener {
	
	public void paint(Graphics g);
	public void keyPressed(int keyCode);
	public void keyRepeated(int keyCode);
	public void keyReleased(int keyCode);
	public void pointerPressed(int x, int y);
	public void pointerReleased(int x, int y);
	public void pointerDragged(int x, int y);
	public void showNotify();
	public void hideNotify();
	public void sizeChanged(int w, int h);
	
}
