/*
 * Turns a byte-array markup page into a list of screens and then routes the commands those screens
 * raise. The constructor derives the base URL and calls parseDocument. parseDocument fills the
 * list with forms built from child elements, or with page handlers loaded by class name, and maps
 * ids to list positions. showPage selects a screen by id or number. handleCommand validates input
 * and loads the next URL. The NavState is shared by the parsing and command paths; it holds the
 * current screen index and each element's info. A root timeout starts a thread whose run() opens a
 * follow-up URL once the shared deadline passes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Ticker;

import org.xmlpull.v1.XmlPullParser;

import joca.Joca;

public final class MarkupDocument
      implements Runnable, Commands {
    /**
     * Shared by every document: a later page with a timeout moves the deadline and takes it over,
     * so the run() loop of the earlier page stops.
     */
    public static long deadline;
    /**
     * The document whose run() loop owns the shared deadline; setting it to a newer document makes
     * the older loop exit.
     */
    private static MarkupDocument timed;
    /**
     * Screens in document order; navigation.index and "#n" URLs address positions in this vector.
     */
    private final Vector items = new Vector();
    /**
     * Maps an element id to the Integer position of its screen in items; showPage falls back to
     * reading the id as a number when it is absent here.
     */
    public Hashtable idIndex = new Hashtable();
    /**
     * Created lazily by addListener; maps an event name to a Vector of pending events.
     */
    public Hashtable listeners;
    private final NavState navigation = new NavState();
    /**
     * The screen that was current when a validation alert was shown; the next non-form command
     * restores it and clears this field.
     */
    private Object pending;
    public final String url;
    /**
     * Used as the prefix for relative hrefs. It holds the directory part of url, or the root's
     * base attribute with one trailing slash removed.
     */
    private String baseUrl;
    /**
     * URL opened by run() when the timeout expires; it is read from the root's followup attribute.
     */
    private String followUp;

    /**
     * Set from each form's asyncImageLoading attribute, so the last parsed form decides its value.
     */
    public boolean asyncImages;

    /**
     * A REFERENCE command is resolved through the element info of the screen it came from and
     * opens that element's cref. Any other command is resolved through its own element info. It
     * then goes to form handling or to plain dispatch, depending on FormCommands.
     */
    public final void handleCommand(Command cmd, Object screen) {
        if (cmd == REFERENCE) {
            openReference(navigation.find(screen));
            return;
        }

        ElementInfo info = navigation.find(cmd);
        if (FormCommands.isFormCommand(cmd))
            handleFormCommand(cmd, info);
        else
            dispatchCommand(cmd, info);
    }

    private void openReference(ElementInfo info) {
        // Does nothing when the screen has no element info or no cref.
        if ((info == null) || (info.cref == null))
            return;
        loadUrl(info.cref);
    }

    private void dispatchCommand(Command cmd, ElementInfo info) {
        // return to the screen that was shown before the validation alert
        if (pending != null) {
            Joca.getInstance().setCurrent(pending);
            pending = null;
            return;
        } else if ((info == null) || (info.href == null)) {
            Joca.processCommand(cmd);
            return;
        }
        loadUrl(info.href);
    }

    /**
     * When the command has no href of its own, the focused item of the current form stands in for
     * it. Its caret is reset if it is a text item. Checks then run in a fixed order: validation,
     * then href, then tab, then id submission. If none of these apply, the method falls through to
     * the next page.
     */
    private void handleFormCommand(Command cmd, ElementInfo info) {
        if ((info == null) || (info.href == null)) {
            // The current screen may be a page handler or an alert rather than a Form, in which
            // case no focused item is used.
            Form form = (items.elementAt(navigation.index) instanceof Form)?
                    (Form)items.elementAt(navigation.index): null;
            if (form != null) {
                Item current = form.getCurrentItem();
                if (current instanceof TextItem)
                    ((TextItem)current).caret = 0;
                info = navigation.find(current);
            }
        }

        // A non-null message means some field is invalid. The current screen is saved so that the
        // alert's command can bring it back through dispatchCommand.
        String invalidMessage = navigation.validate();
        if (invalidMessage != null) {
            pending = Joca.getInstance().getCurrent();
            Joca.getInstance().setCurrent(AlertFactory.create("Invalid data",
                                           null, null, invalidMessage,
                                           this, Joca.instance, null));
            return;
        }

        if (info != null) {
            if (info.href != null) {
                loadUrl(info.href);
                return;
            }

            if (info.content instanceof TabState) {
                TabState tab = (TabState) info.content;
                // An OK command first calls tab.advance(); other command types load the href at
                // tab.selected unchanged.
                if (cmd.getCommandType() == Command.OK)
                    tab.advance();
                loadUrl((String) tab.hrefs.elementAt(tab.selected));
                return;
            }
            // Records which element submitted under the key "submitId", then runs validation
            // again; its result is not checked here.
            if (info.id != null) {
                navigation.put("submitId", info.id);
                navigation.validate();
            }
        }

        // otherwise go to the next page, or to the root after the last one
        loadUrl(navigation.index < (items.size() - 1) ?
                ("#" + Integer.toString(navigation.index + 1)) :
                "/");
    }

    private void loadUrl(String url) {
        // Registers this document in PageLoader.loading for the duration of the open call only
        // when no entry exists for its URL. It removes only an entry it added itself, so a nested
        // load leaves an outer registration in place.
        boolean mine = (PageLoader.loading.get(this.url) == null);
        if (mine)
            PageLoader.loading.put(this.url, this);

        PageLoader.open(resolveUrl(url), false);

        if (mine)
            PageLoader.loading.remove(this.url);
    }

    private String resolveUrl(String href) {
        if (href.charAt(0) == '#')
            return url + href;
        if (href.charAt(0) == '/')
            return href;
        int colon = href.indexOf(':');
        if ((colon > 0) && (colon < 6))
            return href;
        return baseUrl + '/' + href;
    }

    public final void run() {
        long timeout;
        // Exits as soon as a newer timed document replaces this one, without opening anything.
        while (timed == this) {
            timeout = deadline - System.currentTimeMillis();
            if (timeout <= 0) {
                // While the application is busy, the timeout is held at 0, so the loop keeps
                // polling every 100 ms until it is free.
                if (Joca.getInstance().busy)
                    timeout = 0;
                else {
                    PageLoader.open(resolveUrl(followUp), false);
                    return;
                }
            }
            // Sleeps between 100 and 1099 ms; with 2350 ms left, for example, it sleeps 100 + 350
            // = 450 ms.
            Util.sleep(100 + (timeout % 1000));
        }
    }

    /**
     * Returns false when a page handler took the command, and true when a Form was made current.
     * It also returns true when the index matched no screen but a follow-up URL exists. Without a
     * follow-up URL, it throws.
     */
    public final boolean showPage(String id, boolean replace) {
        String pageRef = PageLoader.historyAt(1);
        // History gains url#id only for a non-replacing call with a non-blank id. The entry is
        // skipped when history position 1 already ends with that id, which avoids a duplicate.
        if (!replace
              && !Util.isBlank(id)
              && !pageRef.endsWith(id))
            PageLoader.history.addElement(url + '#' + id);

        if (id.length() == 0)
            navigation.index = 0;
        else {
            // Known ids map to their stored position; otherwise the id itself must be a number,
            // such as "2". A non-numeric, unknown id falls back to index 0 with a log entry.
            Integer index = (Integer) idIndex.get(id);
            try {
                navigation.index =
                      (index == null) ? Integer.parseInt(id) : index.intValue();
            } catch (NumberFormatException e) {
                Log.error("Using default page index 0 because of: " + e, e);
                navigation.index = 0;
            }
        }
        // Page handlers receive INIT when replacing the current page and SHOW otherwise.
        Command cmd = replace ? INIT : SHOW;
        Object screen = null;
        try {
            // catch sign that the index is not valid
            screen = items.elementAt(navigation.index);
        } catch (RuntimeException e) {
        }

        if (screen instanceof PageHandler) {
            ((PageHandler) screen).handleCommand(cmd, null);
            return false;
        } else if (screen instanceof Form) {
            Joca.getInstance().setCurrent(screen);
            return true;
        } else if (Util.isBlank(followUp))
            throw new RuntimeException("Do not know how to handle: "
                                       + screen);
        else
            return true;
    }

    /**
     * Reads the page attributes, then builds one element info per child element, pushed onto
     * navigation, and appends the visible ones as items. Each branch must leave the reader on the
     * child's end tag, which is checked after the branch.
     */
    private Form parseForm(XmlReader in, Form form) {
        // page defaults
        if ("top".equals(in.attr(null, "valign")))
            form.vAlign = false;
        // Popups stay on unless the attribute is exactly "false".
        form.showPopup = !"false".equals(in.attr(null, "showPopup"));

        asyncImages = "true".equals(in.attr(null, "asyncImageLoading"));

        Hashtable styleAttributes = new Hashtable();
        // Any attribute whose name starts with 's', showPopup included, is handed to
        // StyleResolver.
        for (int i = 0; i < in.attributeCount; i++)
            if (in.attrName(i).charAt(0) == 's')
                styleAttributes.put(in.attrName(i), in.attrValue(i));
        StyleResolver.apply(styleAttributes, form);

        // If this page is a PageHandler, then let it handle its
        // own Command listening.
        if (!(form instanceof PageHandler))
            form.setListener(this);

        // item creation
        boolean focusFound = false;
        while (in.nextTag() != XmlPullParser.END_TAG) {
            String name = in.name;
            boolean focused = "true".equals(in.attr(null, "focused"));
            String id = in.attr(null, "id");
            String clabel = in.attr(null, "clabel");
            // A clabel produces a CommandLabel bound to navigation in place of a plain label
            // string.
            Object label = (clabel == null)
                    ? in.attr(null, "label") : new CommandLabel(clabel,
                    navigation);
            String layout = in.attr(null, "layout");
            String styleClass = in.attr(null, "style");
            String focusClass = in.attr(null, "focus");
            // For an img element the picture comes from src; for every other element it comes from
            // an img attribute.
            String img = in.attr(null, "img".equals(name)
                                 ? "src"
                                 : "img");
            String imgW = in.attr(null, "w");
            String imgCache = (img == null) ? null
                              : in.attr(null, "cache");

            ElementInfo info = new ElementInfo(id, null, null);
            String flags = in.attr(null, "flags");
            // Flags are an integer bit set. Bit 4 keeps the item off the form, and bit 8 fills the
            // field from ValueStore.
            if ((flags != null) && ((flags = flags.trim()).length() > 0))
                info.flags = Integer.parseInt(flags);
            // Every child is pushed, including skipped or unknown ones, so navigation sees them in
            // document order.
            navigation.push(info);

            if (name.equals("a") || name.equals("p") || name.equals("button")
                || name.equals("li") || name.equals("img")
                || name.equals("hr")) {
                info.href = in.attr(null, "href");
                // back="true" replaces any href with the fixed back URL.
                if ("true".equals(in.attr(null, "back")))
                    info.href = "/client/_back";
                info.cref = in.attr(null, "cref");
                String align = in.attr(null, "align");

                // item kind: 3 button, 4 list entry, 9 line
                int style = 0;
                if (name.equals("button"))
                    style = 3;
                else if (name.equals("li")) {
                    style = 4;
                    if (label == null)
                        label = "*";
                } else if (name.equals("a") && (label == null))
                    label = ">";
                else if (name.equals("hr"))
                    style = 9;

                StringItem item = new StringItem(label, in.text(), style);
                if (name.equals("img"))
                    item.layout = ImageItem.LAYOUT_LEFT;
                else if (name.equals("hr")) {
                    // Lines default to width 90 unless w is given.
                    item.width = 90;
                    if ((imgW != null) && (imgW.length() > 0))
                        item.width = Integer.parseInt(imgW);
                }

                info.content = item;

                // Links, buttons and anything with an href are drawn in bold.
                if ((info.href != null) || name.equals("a")
                    || name.equals("button"))
                    item.style = Font.STYLE_BOLD;
                // An align value overrides the LAYOUT_LEFT given to images.
                if ((align != null) && !"".equals(align))
                    item.layout = Integer.parseInt(align);
            } else if (name.equals("tab")) {
                boolean isFixedTab = "true".equals(in.attr(null, "fixed"));
                TabState tab = new TabState(isFixedTab);
                info.content = tab;
                if (label != null)
                    tab.addTab(label);

                String selectedTab = in.attr(null, "selected");
                // A selected attribute sets the current, selected and initial tab together.
                if ((selectedTab != null) && (selectedTab.length() > 0))
                    tab.current = tab.selected = tab.initial =
                                  Integer.parseInt(selectedTab);

                Vector hrefs = new Vector();
                Vector labels = new Vector();
                // Each child must be an empty option element; the second nextTag must land on its
                // end tag.
                while (in.nextTag() != XmlPullParser.END_TAG) {
                    // fails if input stream ends
                    in.require(XmlPullParser.START_TAG, null, "option");
                    hrefs.addElement(in.attr(null, "href"));
                    labels.addElement(in.attr(null, "label"));
                    // fails with unexpected tag
                    in.nextTag();
                    in.require(XmlPullParser.END_TAG, null, "option");
                }
                tab.hrefs = hrefs;
                tab.labels = labels;
            } else if (name.equals("calc"))
                info.content = new StringItem(label, new CommandLabel(in.text(),
                      navigation), 4);
            else if (name.equals("gauge")) {
                // value and max are required; a missing one makes parseInt throw
                // NumberFormatException.
                int value = Integer.parseInt(in.attr(null, "value"));
                int max = Integer.parseInt(in.attr(null, "max"));
                info.content = new GaugeItem(label, value, max);
                skipElement(in);
            } else if (name.equals("rsk") || name.equals("lsk")) {
                // The right soft key defaults to the "continue.cmd" text and OK; the left key
                // defaults to "back.cmd" and BACK. A cancel attribute overrides the command type.
                if (label == null)
                    label = Joca.getText("rsk".equals(name)
                                   ? "continue.cmd"
                                   : "back.cmd");

                String cancel = in.attr(null, "cancel");
                if (cancel == null)
                    cancel = "rsk".equals(name)
                             ? "false"
                             : "true";

                Command cmd = new Command((String) label,
                      "true".equals(cancel) ? Command.BACK : Command.OK, 0);
                // The Command is not an Item, so it is only added as a form command and is never
                // appended.
                info.content = cmd;

                info.href = in.attr(null, "href");
                form.addCommand(cmd);
                skipElement(in);
            } else if (name.equals("select")) {
                Vector labels = new Vector();
                Vector values = new Vector();
                String type = in.attr(null, "type");
                StringBuffer selected = new StringBuffer();

                // flag 8: preselect the stored values
                String currentValues = (info.flags & 8) != 0
                      ? "," + ValueStore.get(info.id, null) + ","
                      : null;

                while (in.nextTag() != XmlPullParser.END_TAG) {
                    in.require(XmlPullParser.START_TAG, null, "option");
                    String value = in.attr(null, "value");
                    boolean sel = "true".equals(in.attr(null, "selected"));

                    String optionLabel = in.text();
                    labels.addElement(optionLabel);

                    // An option without a value uses its label text as its value.
                    if (value == null)
                        value = optionLabel;
                    if ((currentValues != null)
                        && (currentValues.indexOf(',' + value + ',') != -1))
                        sel = true;

                    // Records one 't' or 'f' per option in option order; the string is applied
                    // after the ChoiceItem exists.
                    selected.append(sel ? 't' : 'f');

                    values.addElement(value);
                }

                String[] options = new String[labels.size()];
                String[] optionValues = new String[values.size()];
                for (int i = 0; i < options.length; i++) {
                    options[i] = (String) labels.elementAt(i);
                    optionValues[i] = (String) values.elementAt(i);
                }

                // With no type given, one option yields "2", two options yield "1", and any other
                // count yields "4".
                if (type == null || type.equals(""))
                    type = (values.size() == 1)
                           ? "2"
                           : (values.size() == 2)
                             ? "1"
                             : "4";

                ChoiceItem choice = new ChoiceItem(label, Integer.parseInt(type),
                      options);
                for (int i = selected.length() - 1; i >= 0; i--)
                    if (selected.charAt(i) == 't')
                        choice.setSelected(i, true);
                info.content = choice;
                info.values = optionValues;
            } else if (name.equals("input")) {
                String type = in.attr(null, "type");
                String len = in.attr(null, "len");
                String value = in.attr(null, "value");
                // Only an empty or missing value is replaced by the stored one, and only when flag
                // 8 is set.
                if (((value == null) || ("".equals(value))) && (info.flags & 8) != 0)
                    value = ValueStore.get(info.id, null);
                // The length defaults to 30 characters and the type defaults to 0.
                info.content =
                      new TextItem(label,
                                   value,
                                   (len == null) || ("".equals(len))
                                   ? 30
                                   : Integer.parseInt(len),
                                   (type == null) ? 0 : Integer.parseInt(type));
                String mode = in.attr(null, "mode");
                if ((mode != null) && !"".equals(mode))
                    ((TextItem) info.content).mode =
                          Integer.parseInt(mode);
                // askSaveId is kept on the element info for later lookup.
                info.askSaveId = in.attr(null, "askSaveId");
                skipElement(in);
            } else if (name.equals("textarea")) {
                String type = in.attr(null, "type");
                String len = in.attr(null, "len");
                String mode = in.attr(null, "mode");

                // We need the contents of the text node, if it exists.
                String value = in.text();
                in.require(XmlPullParser.END_TAG, null, "textarea");
                if (((value == null) || ("".equals(value))) && (info.flags &
                      8) !=
                    0)
                    value = ValueStore.get(info.id, null);

                // The length defaults to 2000 and the type value is ORed with 0x4000.
                info.content =
                      new TextItem(label, value, (len == null) || ("".equals(len)) ?
                                   2000 :
                                   Integer.parseInt(len),
                                   0x4000 |
                                   ((type == null) ? 0 : Integer.parseInt(type)));
                if ((mode != null) && !"".equals(mode))
                    ((TextItem) info.content).mode =
                          Integer.parseInt(mode);
            } else
                skipElement(in);

            // flag 4: the item is not added to the form
            if ((info.content instanceof Item)
                && ((info.flags & 4) == 0)) {
                Item item = (Item) info.content;
                // When the image reference has no '#', the sprite data stays at 0, 1, 0 and 0.
                if (img != null) {
                    int imgCount = 0;
                    int columns = 1;
                    int hi = 0;
                    int wi = 0;
                    // Image references may carry sprite data as "url#h,w,count/columns". For
                    // example, "a.png#16,20,3/2" gives hi 16, wi 20, imgCount 3 and columns 2.
                    // Without a width, wi copies hi, and without a count, imgCount copies wi. A
                    // '#' needs a following '/'.
                    int hash = img.indexOf('#');
                    if (hash != -1) {
                        int slash = img.indexOf('/', hash + 1);
                        String[] sizes = Util.split(img.substring(hash + 1, slash), ',');
                        columns = Integer.parseInt(img.substring(slash + 1));
                        hi = Integer.parseInt(sizes[0]);
                        wi = (sizes.length > 1) ? Integer.parseInt(sizes[1]) : hi;
                        imgCount = (sizes.length > 2) ? Integer.parseInt(sizes[2]) :
                              wi;
                        img = img.substring(0, hash);
                    }
                    // The sprite suffix is removed before resolving, so only the image path goes
                    // to the loader.
                    img = resolveUrl(img);
                    // This path is served from an image already held by Joca instead of being
                    // loaded.
                    if (img.startsWith("/client/selectedOffer.png"))
                        item.setImage(Joca.getInstance().selectedOfferImage);
                    else
                        PageLoader.loadImage(this, img, imgW, item, imgCache);
                    item.setSprite(item.getImage(), 1, columns, hi, wi, imgCount);
                    item.needsLoad = false;
                }

                if ((layout != null) && (layout.length() > 0))
                    item.setLayout(Integer.parseInt(layout));

                form.append(item);
                // Only the first focused item is used; its position is the last index after the
                // append.
                if (focused && !focusFound) {
                    focusFound = true;
                    form.setIndex(form.count() - 1);
                }
                // state 0 is normal, state 1 is focused
                if (styleClass != null) {
                    item.setColor(0, StyleResolver.resolve(styleClass,
                          item.getColor(0), 0));
                    item.setBgColor(0, StyleResolver.resolve(styleClass,
                          item.getBgColor(0), 2));
                }
                if (focusClass != null) {
                    item.setColor(1, StyleResolver.resolve(focusClass,
                          item.getColor(1), 0));
                    item.setBgColor(1, StyleResolver.resolve(focusClass,
                          item.getBgColor(1), 2));
                }
            }

            // Every child must end with its own end tag; otherwise the parse fails.
            in.require(XmlPullParser.END_TAG, null, name);
        }
        return form;
    }

    public MarkupDocument(String url, byte[] page) {
        this.url = url;
        // A null url gives "/", a url with no slash is used whole, and "/shop/list.jcl" gives
        // "/shop".
        this.baseUrl = (url == null)
                       ? "/"
                       : (url.lastIndexOf('/') == -1)
                         ? url
                         : url.substring(0, url.lastIndexOf('/'));
        parseDocument(page);
    }

    private void parseDocument(byte[] page) {
        XmlReader in = new XmlReader();
        in.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        in.setInput(new ByteArrayInputStream(page), null);

        in.nextTag();
        // The root element must be jcl.
        in.require(XmlPullParser.START_TAG, null, "jcl");
        String base = in.attr(null, "base");
        if (base != null)
            baseUrl = base.endsWith("/") ? base.substring(0, base.length() - 1) :
                  base;
        String timeout = in.attr(null, "timeout");
        // The timeout is given in seconds, so "30" sets the deadline 30000 ms ahead. Assigning
        // timed stops any earlier timed document's loop before the new thread starts.
        if (timeout != null) {
            deadline = System.currentTimeMillis() + Long.parseLong(timeout) *
                  1000;
            followUp = in.attr(null, "followup");
            timed = this;
            new Thread(this).start();
        }

        while (in.nextTag() == XmlPullParser.START_TAG) {
            String name = in.name;
            String id = in.attr(null, "id");
            // Set before parsing, so element infos created for this screen belong to its future
            // position in items.
            navigation.index = items.size();
            Object screen = null;

            String title = in.attr(null, "title");
            String bg = in.attr(null, "bg");
            String icon = in.attr(null, "icon");
            String symbol = in.attr(null, "symbol");
            String width = in.attr(null, "w");
            String cache = in.attr(null, "cache");
            String waitscreen = in.attr(null, "waitscreen");

            if ("form".equals(name))
                screen = parseForm(in, new Form(null));
            else if ("prop".equals(name)) {
                String key = in.attr(null, "n");
                String value = in.attr(null, "v");
                String store = in.attr(null, "t");
                // The third argument is false only when t equals "true", ignoring case; it is true
                // otherwise.
                Joca.setProperty(key,
                       value,
                              (store != null) && (store.toLowerCase().compareTo("true") == 0) ?
                              false : true);
                skipElement(in);
            } else if ("v".equals(name)) {
                skipElement(in);
            } else {
                try {
                    screen = createHandler(name, this, in, navigation);
                } catch (Exception e) {
                    // A failed handler is replaced in items by an error alert. The text comes from
                    // instantiationErrorText or from the exception. screen stays null, so no id is
                    // registered for it.
                    String errorMessage = in.attr(null,
                                                  "instantiationErrorText");
                    if (errorMessage == null)
                        errorMessage = e.toString();
                    items.addElement(AlertFactory.create("Error",
                            null, null,
                            errorMessage,
                            this, Joca.instance, null));
                }

                // skip possible content
                if (in.eventType != XmlPullParser.END_TAG)
                    skipElement(in);
            }

            if (screen != null) {
                items.addElement(screen);

                if (screen instanceof Form) {
                    Form form = (Form) screen;
                    if (title != null)
                        form.setTitle(title);
                    if (bg != null)
                        PageLoader.loadImage(this,
                                             resolveUrl(bg),
                                             "100",
                                             new Form[]{form},
                                             cache);
                    if (symbol != null)
                        PageLoader.loadImage(this,
                                             resolveUrl(symbol),
                                             "100",
                                             form.getImages(),
                                             cache);
                    // The icon width is w when given; otherwise it is "100" without a title and
                    // "8" with one.
                    if (icon != null)
                        PageLoader.loadImage(this,
                                             resolveUrl(icon),
                                             (width != null)
                                             ? width
                                             : (title == null)
                                               ? "100"
                                               : "8",
                                             form,
                                             cache);
                    if (waitscreen != null)
                        form.setTicker(new Ticker(waitscreen));
                }

                // The id maps to the position just filled.
                if (id != null)
                    idIndex.put(id, new Integer(items.size() - 1));
            }

            in.require(XmlPullParser.END_TAG, null, name);
        }
        // clean up
        navigation.index = 0;
        ValueStore.clear();
    }

    public static void skipElement(XmlReader in) {
        // The reader must be on a start tag, and it is left on the matching end tag. For
        // <a><b/></a>, the level goes 1, 2, 1, 0.
        in.require(XmlPullParser.START_TAG, null, null);
        for (int level = 1; level > 0; ) {
            switch (in.nextEvent()) {
                case XmlPullParser.START_TAG:
                    level++;
                    break;
                case XmlPullParser.END_TAG:
                    level--;
                    break;
            }
        }
    }

    /**
     * Creates a page handler from its name.
     */
    private static PageHandler createHandler(String name,
                                             MarkupDocument doc,
                                             XmlReader in,
                                             NavState navigation) {
        try {
            // The element name is capitalised and looked up under the handler package, so "media"
            // becomes handler.Media, which is created through a no-argument constructor. Any
            // failure is printed and rethrown as a RuntimeException, which parseDocument turns
            // into an error alert.
            Class handlerCls = Class.forName("handler." +
                                             Character.toUpperCase(name.
                    charAt(0)) +
                                             name.substring(1));
            PageHandler handler = (PageHandler) handlerCls.newInstance();
            handler.handle(doc, in, navigation);
            return handler;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Delivers the pending events of the given type to a listener.
     * @param name The name of the event type to react to.
     * @param listener The event consumer.
     */
    public final void addListener(String name, Observer listener) {
        // The map and the vector for this name are created on first use.
        if (listeners == null)
            listeners = new Hashtable();

        Vector list = (Vector) listeners.get(name);
        if (list == null) {
            list = new Vector();
            listeners.put(name, list);
        }

        // pending events
        for (int i = 0; i < list.size(); i++)
            Util.fire(listener, list.elementAt(i));
    }
}
