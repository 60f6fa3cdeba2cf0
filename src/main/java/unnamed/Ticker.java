package unnamed;

public class Ticker extends javax.microedition.lcdui.Ticker {
    public Ticker(String text) {
        super(text);
    }
}
