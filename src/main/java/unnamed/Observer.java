/*
 * Callback interface: implementers receive an event object through update.
 */
package unnamed;

public interface Observer {
    public void update(Object event);
}
