/*
 * Checked exception for GarraTo failures, made from a message or wrapping another exception.
 */
package garrato.core;

public class GarraToException extends Exception {

    public GarraToException(String msg) {
        super(msg);
    }

    public GarraToException(Exception e) {
        super(e);
    }

}
