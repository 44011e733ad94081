/*
 * Ticket callback that ignores the result; the inherited finish still sends the broadcast.
 */
package shark;

//上层不关注结果的实现
public class NoOpTicketCallback extends VidManager.TicketCallback {
    public NoOpTicketCallback(VidManager vidManager) {
        vidManager.super();
    }

    @Override
    public void onResult(int retCode, String ticket) {

    }
}
