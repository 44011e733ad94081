/*
 * Checked exception that carries only a message string.
 */
package shark;

public class SharkException extends Exception
{
    public SharkException(String msg)
    {
        super(msg);
    }
}
