// The start command's "offline ..." input lines (part of the host, see AppHost): what the backend's
// web offline desk publishes and pushes, and the web offline module's calls as the app makes them
// (OfflineManager), each waited for and printed:
//   offline publish BID VERSION FOLDER [EXPIRED_MILLIS]   the backend builds FOLDER as a package
//   offline push BID                                      the backend pushes its newest BID (15016)
//   offline tamper BID VERSION FILE                       the backend serves that package with FILE altered
//   offline check BID... | offline check-all | offline custom BID:VERSION... | offline url URL
//   offline versions | offline version BID | offline config BID | offline time BID | offline path BID
//   offline delete BID | offline delete-all | offline release BID
//   offline load BID VERSION | offline weapp BID VERSION | offline load-url URL
//                        the package's page (after its download), opened in the app's web view
//   offline open URL     the app's web view loads URL (its client serves it from a package)
//   offline relaunch     the launcher activity starts again, in front (WeDaConfig picks its page)
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.core.activity.WebViewActivity;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.callback.AbsLoadUrlCallback;
import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.OfflinePkg;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import sharkserver.OfflineDesk;
import sharkserver.SharkServer;

class OfflineLines {
    private static final long WAIT_MILLIS = 30000;

    /** Runs one line. */
    static void run(SharkServer server, String line) throws Exception {
        String[] args = line.split("\\s+");
        List<String> rest = Arrays.asList(args).subList(1, args.length);
        Context app = RuntimeEnvironment.getApplication();
        OfflineDesk desk = (OfflineDesk) server.desk(5001);
        OfflineManager manager = new OfflineManager(app);
        UpdateSetting setting = new UpdateSetting();
        setting.ignoreFreqLimit = true;
        switch (args[0]) {
            case "publish":
                OfflineDesk.Pkg pkg = desk.publish(args[1], Integer.parseInt(args[2]), new File(args[3]), args.length > 4 ? Long.parseLong(args[4]) : 0);
                System.out.println("published: " + pkg.bid + " version " + pkg.version + ", " + pkg.size + " bytes, patches from " + pkg.patches.keySet());
                return;
            case "tamper":
                desk.tamper(args[1], Integer.parseInt(args[2]), args[3]);
                System.out.println("tampered: " + args[3] + " of " + args[1] + " version " + args[2]);
                return;
            case "push":
                System.out.println("pushed: pushId " + desk.push(args[1]));
                // the app's push receiver downloads with no callback of its own: wait for the files
                String path = manager.getOfflinePath(app, args[1]);
                int version = desk.newest(args[1]).version;
                await(() -> OfflineManager.getBizVersion(app, args[1]).equals("" + version));
                System.out.println("local version: " + OfflineManager.getBizVersion(app, args[1]) + " at " + path);
                return;
            case "check":
                Downloads check = new Downloads();
                if (rest.size() == 1) {
                    manager.checkLatestUpdate(rest.get(0), setting, check);
                } else {
                    manager.checkLatestUpdate(rest, setting, check);
                }
                check.await();
                return;
            case "check-all":
                Downloads all = new Downloads();
                manager.checkAllUpdate(setting, all);
                all.await();
                return;
            case "custom":
                List<OfflinePkg> pkgs = new ArrayList<>();
                for (String item : rest) {
                    String[] bidVersion = item.split(":");
                    pkgs.add(new OfflinePkg(bidVersion[0], Integer.parseInt(bidVersion[1])));
                }
                Downloads custom = new Downloads();
                manager.checkCustomUpdate(pkgs, setting, custom);
                custom.await();
                return;
            case "url":
                Downloads byUrl = new Downloads();
                manager.checkUpdateByUrl(args[1], setting, byUrl);
                byUrl.await();
                return;
            case "load":
            case "weapp":
                AtomicReference<String> loaded = new AtomicReference<>();
                Downloads load = new Downloads() {
                    @Override
                    public void onFinish(String url) {
                        loaded.set(url);
                    }
                };
                OfflinePkg target = new OfflinePkg(args[1], Integer.parseInt(args[2]));
                if (args[0].equals("load")) {
                    manager.loadOfflinePkg(target, load);
                } else {
                    manager.openWeAppId(target, load);
                }
                await(() -> loaded.get() != null);
                if (loaded.get() != null) {
                    run(server, "open " + loaded.get());
                }
                return;
            case "load-url":
                AtomicReference<String> ready = new AtomicReference<>();
                manager.loadUrlAysn(args[1], ready::set);
                await(() -> ready.get() != null);
                run(server, "open " + ready.get());
                return;
            case "versions":
                OfflineManager.getLocalOfflineVersions(app, value -> System.out.println("versions: " + value));
                return;
            case "version":
                System.out.println("version: " + OfflineManager.getBizVersion(app, args[1]));
                return;
            case "config":
                OfflineManager.getBizConfig(app, args[1], value -> System.out.println("config: " + value));
                return;
            case "time":
                OfflineManager.getBizUpdateTime(app, args[1], value -> System.out.println("update time: " + value));
                return;
            case "path":
                System.out.println("path: " + manager.getOfflinePath(app, args[1]));
                return;
            case "delete":
                OfflineManager.deleteBiz(app, args[1], value -> System.out.println("deleted: " + value));
                return;
            case "delete-all":
                OfflineManager.deleteAllOfflineData(app, value -> System.out.println("deleted all: " + value));
                return;
            case "release":
                OfflineManager.releaseBizFromAssets(app, args[1], value -> System.out.println("released: " + value));
                return;
            case "open":
                WebViewActivity web = (WebViewActivity) AppHost.front();
                web.webView.loadUrl(args[1]);
                System.out.println("page: " + web.webView.getUrl() + " title " + web.webView.getTitle());
                return;
            case "relaunch":
                // the host brings it to the front, and shows its page's title
                AppHost.front().startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                return;
            default:
                throw new IllegalArgumentException("offline " + args[0] + ": no such line");
        }
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until condition holds, or prints that it did not in time. */
    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                System.out.println("(no result in " + WAIT_MILLIS / 1000 + " s)");
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Prints a check's result and each download's end; done when every download found has ended. */
    static class Downloads extends AbsLoadUrlCallback {
        private final AtomicInteger pending = new AtomicInteger(-1);

        @Override
        public void update(int code, List<UpdateEntity> updates) {
            System.out.println("check: code " + code + " " + (updates == null ? "" : updates));
            pending.set(code == OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE ? updates.size() : 0);
        }

        @Override
        public void downloadProgress(ProgressEntity progress) {
        }

        @Override
        public void downloadFinish(DownloadInfo info) {
            System.out.println("download: " + info);
            pending.decrementAndGet();
        }

        @Override
        public void onFinish(String url) {
        }

        void await() throws Exception {
            OfflineLines.await(() -> pending.get() == 0);
        }
    }
}
