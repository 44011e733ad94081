/*
 * Mutable box for a single string value, read and replaced through its accessors.
 */
package shark;

public class StringHolder {
    public String value;

    public StringHolder() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
