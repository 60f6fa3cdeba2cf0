/*
 * Takes a player snapshot on a thread the constructor starts. It stores the image in the media
 * display, then finishes and notifies the owner with DONE. On failure it finishes, shows the error
 * and calls setError with null.
 */
package unnamed;

import handler.Media;

import joca.Joca;

public final class SnapshotTask implements Runnable {
    private final Media media;

    public SnapshotTask(Media media, String path) {
        this.media = media;
        new Thread(this).start();
    }

    public final void run() {
        try {
            media.display.image = Media.player(media).getSnapshot(media.area);
            media.finish();
            media.owner.handleCommand(Commands.DONE, null);
        } catch (Exception e) {
            media.finish();
            Joca.showError(e, true);
            Media.setError(media, null);
        }
    }
}
