package unnamed;

/**
 * Supplies a colour as 0xRRGGBB.
 */
public interface ColorSource {

    int getColor();
}
