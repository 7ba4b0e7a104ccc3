package unnamed;

import java.util.Hashtable;

/**
 * Parameters of a screen: string keys to int arrays.
 */
public class ScreenParams extends Hashtable {
}
