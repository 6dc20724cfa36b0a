/*
 * Checked exception that Logger throws for rejected arguments and reply time-outs, offering the
 * usual message and cause constructors.
 */
package Turner;

public class LoggerException extends Exception {

    public LoggerException() {
        super();
    }

    public LoggerException(String msg) {
        super(msg);
    }

    public LoggerException(Throwable cause) {
        super(cause);
    }

    public LoggerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
