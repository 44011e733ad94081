/*
 * Second step of the openid lookup. When the ticket fetch succeeds, the ticket goes to
 * fetchOpenIdWithTicket2 on the SharkImpl given here. When it fails, the caller's IVidCallback
 * gets the failure code and a null id.
 */
package shark;

import com.tencent.tmf.shark.api.IVidCallback;

public class OpenIdTicketCallback extends VidManager.TicketCallback {
    public final VidManager vidManager;
    public final IVidCallback callback;
    public final SharkImpl shark;

    public OpenIdTicketCallback(VidManager vidManager, IVidCallback callback, SharkImpl shark) {
        // TicketCallback is an inner class, so its constructor needs an enclosing VidManager; this
        // qualified super call supplies one.
        vidManager.super();
        this.vidManager = vidManager;
        this.callback = callback;
        this.shark = shark;
    }

    @Override
    public void onResult(int retCode, String ticket) {
        if (0 == retCode) {
            Logger2.i("VidManagerV2", "[shark_vid]fetchOpenId(), 2.fetchOpenIdWithTicket: " + ticket);
            vidManager.fetchOpenIdWithTicket2(callback, ticket, shark);
        } else {
            Logger2.k("VidManagerV2", "[shark_w][shark_vid_p]fetchOpenId(), fetchTicket failed, retCode: " + retCode);
            callback.onCallback(retCode, null);
        }
    }
}
