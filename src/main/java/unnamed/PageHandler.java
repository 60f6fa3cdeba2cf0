/*
 * Screens created by element name; handle() reads their markup element.
 */
package unnamed;

public interface PageHandler
      extends Commands {
    public void handle(Commands document, XmlReader in, NavState navigation);
}
