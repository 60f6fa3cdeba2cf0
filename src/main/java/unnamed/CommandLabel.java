/*
 * Fills a label template by replacing each {key} with NavState.valueOf(key), evaluated on every
 * toString so the text follows the current input values.
 */
package unnamed;

public final class CommandLabel {
    private final String text;
    private final NavState navigation;

    public CommandLabel(String text, NavState navigation) {
        this.text = text;
        this.navigation = navigation;
    }

    public String toString() {
        StringBuffer out = new StringBuffer();
        int from = 0;
        for (int open; (open = text.indexOf('{', from)) != -1; ) {
            int close = text.indexOf('}', open);
            // An unmatched '{' stops substitution and the rest is copied as is; "Pay {sum} now"
            // with sum 5 gives "Pay 5 now".
            if (close == -1)
                break;
            out.append(text.substring(from, open))
                    .append(navigation.valueOf(text.substring(open + 1, close)));
            from = close + 1;
        }
        return out.append(text.substring(from)).toString();
    }
}
