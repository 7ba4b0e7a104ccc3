/*
 * A callback that receives the widget whose state changed.
 */
package unnamed;

public interface StateListener {

    void stateChanged(Widget aSource);
    
}
