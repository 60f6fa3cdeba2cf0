package unnamed;

public final class Font {
    public static final int STYLE_BOLD = javax.microedition.lcdui.Font.STYLE_BOLD;
}
