/*
 * Record of one page element: its id and links, its on-screen item in content, flags whose lowest
 * bit marks a required input, and option values for choices.
 */
package unnamed;

public final class ElementInfo {
    public String id;
    public String href;
    public String cref;
    public Object content;
    public int flags;
    public String[] values;
    public String askSaveId;

    public ElementInfo(String id, String href, Object content) {
        this.id = id;
        this.href = href;
        this.content = content;
    }
}
