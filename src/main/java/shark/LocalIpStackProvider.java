package shark;

/**
 * Gives the TCP connector its addresses: the first pool to try and, for dual stack, the other
 * family's pool.
 */
public interface LocalIpStackProvider {
    int getIPStackRule();

    boolean getSocketAddressList(AddressPool firstPool, AddressPool secondPool);
}
