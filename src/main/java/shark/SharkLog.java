package shark;

/**
 * Logger2 under the name HIPListManager uses.
 */
public class SharkLog extends Logger2 {
}
