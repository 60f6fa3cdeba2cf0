/*
 * Stand-in for the phone's JSR-135 Manager, which MicroEmulator lacks: only createPlayer(String),
 * where a capture:// locator gives the stand-in camera.
 */
package javax.microedition.media;

public final class Manager {
    public static Player createPlayer(String locator) throws MediaException {
        if (!locator.startsWith("capture://"))
            throw new MediaException("No player for " + locator);
        return new Camera();
    }
}
