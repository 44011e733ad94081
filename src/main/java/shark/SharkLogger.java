package shark;

/**
 * Logger2 under the name the TCP and storage classes use.
 */
public class SharkLogger extends Logger2 {
}
