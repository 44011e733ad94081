/*
 * Checks the base module's phase reports and its file downloader against the backend that
 * TmfBackend connects to, on a Robolectric Application. setUp connects the backend and makes sure
 * the base module holds this test's Application and config: it runs TMFBase.init only while no
 * context is set, then writes both static fields by reflection. The report test sends one single
 * report and one list report, then waits until the backend's reports.txt holds the matching lines.
 * The download test serves a fixed 300 KiB body from a loopback JDK HttpServer and reads outcomes
 * from a queue that the callbacks fill. It ends with the lower DownloadManager resuming over a
 * partial file.
 */
package com.tencent.tmf.base;

import static com.tencent.tmf.TmfBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.TmfBackend;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.TMFBaseConfig;
import com.tencent.tmf.base.api.downloader.DownloadCallback;
import com.tencent.tmf.base.api.downloader.FileDownloader;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.report.ReportService;
import com.tencent.tmf.base.internal.download.DownloadErrorInfo;
import com.tencent.tmf.base.internal.download.DownloadListener;
import com.tencent.tmf.base.internal.download.DownloadManager;
import com.tencent.tmf.base.internal.download.DownloadSettings;
import com.tencent.tmf.base.internal.download.ProgressInfo;
import com.tencent.tmf.base.protocol.PhaseResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import app.tmf.config.SharkProvider;

/** The report service and the file downloader of tmf.base, as TMF.init starts it (TMFBase.init). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmfBaseTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test and ahead of TMFBase.init, so every report the test sends can
        // reach the backend that TmfBackend.text reads back.
        TmfBackend.connect();
        TMFBaseConfig config = new TMFBaseConfig.Builder().debug(true).shark(SharkProvider.getShark()).build();
        // once a process: later tests hand this test's Application and channel over
        if (TMFBase.getContext() == null) {
            TMFBase.init(RuntimeEnvironment.getApplication(), config);
        }
        // sContext and sConfig are static, so the target object is null; they are written even
        // right after init, so this test's config is the one in use.
        TmfBackend.set(TMFBase.class, null, "sContext", RuntimeEnvironment.getApplication());
        TmfBackend.set(TMFBase.class, null, "sConfig", config);
    }

    @Test
    public void phaseReportsReachTheBackend() throws Exception {
        // The arguments appear in the backend line in this order: task id 77, command 15016, phase
        // 2, result 0, the payload bytes, push id 5. await keeps polling because the report
        // reaches the file asynchronously.
        ReportService.getInstance().report(77L, 15016, 2, 0, "bid".getBytes(), 5L, null);
        await(() -> TmfBackend.text("reports.txt").contains("taskId=77 cmd=15016 phase=2 result=0 pushId=5 data=Ymlk"));
        // This is the list form of report; result is never set, so the expected line shows its
        // default, result=0.
        PhaseResult phase = new PhaseResult();
        phase.taskId = 78;
        phase.cmd = 15016;
        phase.phase = 3;
        ReportService.getInstance().report(Arrays.asList(phase));
        await(() -> TmfBackend.text("reports.txt").contains("taskId=78 cmd=15016 phase=3 result=0"));
    }

    /** Progress and the file for a file served on loopback, and the error for one that is not there. */
    @Test
    public void fileDownloaderFetchesOverHttp() throws Exception {
        // 300 * 1024 = 307200 bytes repeating 0..255, so a byte-for-byte compare catches a shifted
        // or truncated file.
        byte[] body = new byte[300 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back below through getAddress; a
        // backlog of 0 means the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pkg.zip");
            // A length of -1 tells HttpServer that the response has no body, so the 404 for any
            // path other than /pkg.zip carries nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, so the client is not left waiting for more
            // bytes.
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
            // The callbacks fill these while the test thread reads them, so both collections are
            // thread-safe; the queue is what await polls.
            List<Integer> progress = new CopyOnWriteArrayList<>();
            BlockingQueue<Object> results = new LinkedBlockingQueue<>();
            DownloadCallback callback = new DownloadCallback() {
                @Override
                public void onProgressOnUiThread(DownloadProgressInfo info) {
                    progress.add(info.getProgress());
                }

                @Override
                public void onFinishOnUiThread(DownloadInfo info) {
                    results.add(info);
                }

                // The thread variants stay empty, so each download puts exactly one outcome into
                // the queue.
                @Override
                public void onFinishOnThread(DownloadInfo info) {
                }

                @Override
                public void onErrorOnUiThread(DownloadError error) {
                    results.add(error);
                }

                @Override
                public void onErrorOnThread(DownloadError error) {
                }
            };
            FileDownloader.get().download(new DownloadConfig(base + "pkg.zip", dir.getPath(), null), callback);
            // await retries poll until it gets a value; if the first outcome were a DownloadError,
            // this cast would fail.
            DownloadInfo info = (DownloadInfo) await(results::poll);
            assertArrayEquals(body, Files.readAllBytes(new File(info.getDownloadPath()).toPath()));
            // With null as the third config argument, the saved file takes the URL's last segment,
            // pkg.zip, inside dir.
            assertEquals(new File(dir, "pkg.zip"), new File(info.getDownloadPath()));
            // Progress must be reported more than once and must end at 100; the list is printed if
            // the check fails.
            assertTrue(progress.toString(), progress.size() > 1 && progress.get(progress.size() - 1) == 100);

            FileDownloader.get().download(new DownloadConfig(base + "gone.zip", dir.getPath(), null), callback);
            DownloadError error = (DownloadError) await(results::poll);
            // Any non-zero code passes; the 404 must also leave no gone.zip in dir.
            assertTrue(error.toString(), error.getCode() != 0);
            assertTrue(!new File(dir, "gone.zip").exists());

            // the downloader resuming (its default; FileDownloader turns it off): the part an earlier run left is
            // replaced by the server's whole answer (200, not 206) and counted no more
            DownloadManager.init(RuntimeEnvironment.getApplication(), new DownloadSettings.Builder().build());
            // A 1000-byte file under the .temp name plays the part that an earlier run of
            // again.zip left.
            Files.write(new File(dir, "again.zip.temp").toPath(), new byte[1000]);
            List<ProgressInfo> resumed = new CopyOnWriteArrayList<>();
            // The server ignores Range and answers 200 with the whole body. The finished file must
            // therefore equal body, and the last progress must count 307200 of 307200 bytes, not
            // 1000 more.
            DownloadManager.createTask(base + "pkg.zip", dir.getPath(), "again.zip").build().setProgressCallback(resumed::add)
                    .setDownloadListener(new DownloadListener() {
                        public void onDownloadComplete(int downloadId) {
                            results.add(downloadId);
                        }

                        public void onError(int downloadId, DownloadErrorInfo errorInfo) {
                            results.add(errorInfo);
                        }
                    });
            // Completion enqueues the Integer id and an error enqueues a DownloadErrorInfo; only
            // completion passes.
            assertTrue(await(results::poll) instanceof Integer);
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "again.zip").toPath()));
            ProgressInfo last = resumed.get(resumed.size() - 1);
            assertEquals(body.length, last.downloadedBytes);
            assertEquals(body.length, last.totalBytes);
        } finally {
            http.stop(0);
            // Puts back the non-resuming setup even when an assertion above failed, so later
            // downloads run as FileDownloader expects.
            DownloadManager.init(RuntimeEnvironment.getApplication(), new DownloadSettings.Builder().setSupportResume(false).build());
        }
    }
}
