// The start command's input lines for conch tasks and hot patches (stand-in host): they make the stand-in
// backend push now, have the app pull, and print what the backend recorded (sharkserver.ConchDesk).
//   conch push TASKID | conch push {TASK JSON}   push a task of conch-tasks.json, or one spelled as there
//   conch revoke TASKID                          take a task back (a revoke conch, 1701, is pushed)
//   conch pull CMDID                             the app pulls the tasks of CMDID for its listener
//   patch {PATCH JSON}                           push a hot patch (conch 6009), e.g. {"file":"p.apk","baseId":"b1","version":1}
//   backend                                      print the backend's new records
// Each ends by printing the backend's new records ("backend: ...") once they stop coming.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.tmf.conch.api.ConchService;

import java.time.Duration;

import sharkserver.ConchDesk;

class ConchLines {
    private static final int CMD_PATCH = 6009;
    private static int printed;

    private static ConchDesk desk() {
        return ConchDesk.of(AppHost.server);
    }

    static void conch(String rest) throws Exception {
        String[] parts = rest.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "push":
                ConchDesk.Task task = arg.startsWith("{") ? new Gson().fromJson(arg, ConchDesk.Task.class) : desk().task(Long.parseLong(arg));
                if (task == null) {
                    throw new IllegalArgumentException("no task " + arg + " in conch-tasks.json");
                }
                desk().push(task);
                break;
            case "revoke":
                desk().revoke(Long.parseLong(arg));
                break;
            case "pull":
                ConchService.with(null).pullConch(Integer.parseInt(arg));
                break;
            default:
                throw new IllegalArgumentException("conch push|revoke|pull");
        }
        records("");
    }

    static void patch(String json) throws Exception {
        ConchDesk.Task task = new ConchDesk.Task();
        task.cmdId = CMD_PATCH;
        task.patch = new Gson().fromJson(json, ConchDesk.Patch.class);
        desk().push(task);
        records("");
    }

    /** Runs the app's main looper with the clock moving until the backend has recorded nothing new for a second, then
     * prints what it recorded since the last print. */
    static void records(String rest) throws InterruptedException {
        int seen = -1;
        for (int quiet = 0; quiet < 10; quiet = seen == desk().records.size() ? quiet + 1 : 0) {
            seen = desk().records.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        for (; printed < desk().records.size(); printed++) {
            System.out.println("backend: " + desk().records.get(printed));
        }
    }
}
