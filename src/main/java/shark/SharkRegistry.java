/*
 * Process-wide static holder for a service factory, a lazily created shark thread pool and a
 * deduplicated list of sockets. setServiceFactory must run before the first getThreadPool call,
 * because the pool is taken from serviceFactory and a null factory would be dereferenced. The
 * socket methods synchronize on the class.
 */
package shark;

import com.tencent.tmf.shark.api.IServiceFactory;
import com.tencent.tmf.shark.api.ISharkThreadPool;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SharkRegistry {
    /**
     * add and remove guard this list with the class lock, but getSockets hands out the live list
     * itself. Iterating it outside that lock can race with addSocket and removeSocket.
     */
    public static List<Socket> sockets = new ArrayList();

    public static IServiceFactory serviceFactory = null;
    public static volatile ISharkThreadPool threadPool = null;

    public static synchronized List<Socket> getSockets() {
        return sockets;
    }

    public static void setServiceFactory(IServiceFactory factory) {
        serviceFactory = factory;
    }

    public static synchronized void addSocket(Socket socket) {
        if (socket != null) {
            if (!sockets.contains(socket)) {
                sockets.add(socket);
            }
        }
    }

    public static synchronized void removeSocket(Socket socket) {
        if (socket != null) {
            if (sockets.contains(socket)) {
                sockets.remove(socket);
            }
        }
    }

    /**
     * True only when every bit of flag is set in flags. For example, flags 0b0110 with flag 0b0100
     * gives true, and with flag 0b0101 gives false.
     */
    public static final boolean hasFlag(int flags, int flag) {
        if((flags & flag) == flag) {
            return true;
        }
        return false;
    }

    public static ISharkThreadPool getThreadPool() {
        // Double-checked locking. The volatile field ensures a second thread sees either null or a
        // fully published pool.
        if (threadPool == null) {
            synchronized (SharkRegistry.class) {
                if (threadPool == null) {
                    threadPool = serviceFactory.getSharkThreadPool();
                }
            }
        }
        return threadPool;
    }
}
