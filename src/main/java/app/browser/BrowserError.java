/*
 * Base for browser errors: pairs a fixed code string with a message.
 */
package app.browser;

public abstract class BrowserError {
    public final String code;
    public final String message;

    public BrowserError(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
