// Stand-in for the device's Home key and app switcher (the host's part only), for the start command's lines
// "home" (the user leaves the app: its front activity pauses and stops, the app goes to the background) and
// "open" (the user comes back to it: it restarts and resumes).
package host;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

final class HomeKey {
    private static boolean away;

    private HomeKey() {
    }

    static void home() {
        if (away) {
            throw new IllegalStateException("the app is already in the background");
        }
        ActivityController<? extends Activity> front = AppHost.frontController();
        front.pause().stop();
        away = true;
        System.out.println("background: " + front.get().getClass().getName() + " paused and stopped");
    }

    static void open() {
        if (!away) {
            throw new IllegalStateException("the app is in the foreground");
        }
        ActivityController<? extends Activity> front = AppHost.frontController();
        front.restart().resume().topActivityResumed(true);
        away = false;
        System.out.println("foreground: " + front.get().getClass().getName() + " restarted and resumed");
    }
}
