/*
 * Writes an error message to standard error and prints the throwable's stack trace.
 */
package unnamed;

public final class Log {
    public static void error(String message, Throwable e) {
        System.err.println(message);
        e.printStackTrace();
    }
}
