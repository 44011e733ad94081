/*
 * Runs the bridge's network and file-system calls against a WebServer that serves a temporary
 * folder. PageEngine is installed as a shadow, so the scripts the activity evaluates are recorded.
 * Network and file work finish on other threads, so reply() polls: it idles the main looper, scans
 * the record for the callback's script, removes it so it can't match twice, and returns its error
 * and data. Synchronous operations are checked through the bridge method's return value instead.
 * setUp clears the record so an earlier test's replies can't match, and tearDown stops the server.
 */
package com.tencent.core.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.core.base.WeDaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PageEngine;
import host.WebServer;

/** The page's network and file system calls, through the bridge of the launcher activity, against a local web server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class NetworkFileJobsTest {
    /**
     * Gives each test fresh folders, removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private WebServer web;
    private Object bridge;
    /**
     * Path of the folder the file-system operations work in.
     */
    private String dir;

    @Before
    public void setUp() throws Exception {
        PageEngine.evaluated().clear();
        web = new WebServer(temp.newFolder("www"));
        // A 200 000-byte file, the size the download, progress and upload checks all expect.
        Files.write(new File(web.root, "big.bin").toPath(), new byte[200_000]);
        WeDaActivity activity = Robolectric.buildActivity(WeDaActivity.class).setup().get();
        bridge = shadowOf(activity.webView).getJavascriptInterface("__weappsNative");
        dir = temp.newFolder("fs").getPath();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Unlike the other class's helper, this neither checks the annotation nor idles; replies are
     * awaited with reply().
     */
    private Object call(String name, String json) throws Exception {
        return bridge.getClass().getMethod(name, String.class).invoke(bridge, json);
    }

    /**
     * Wraps operateFileSystemManager: data is raw JSON object text whose operationType picks the
     * operation, and the return value is the synchronous answer, if any.
     */
    private String fs(String callback, String data) throws Exception {
        return (String) call("operateFileSystemManager", "{\"callback\":\"" + callback + "\",\"data\":" + data + "}");
    }

    /** Waits for the page's reply to callback and returns its error and data arguments, joined by a space. */
    private String reply(String callback) throws Exception {
        // The end shared by every script for this callback, e.g. "','r1')".
        String tail = "','" + callback + "')";
        // At most 500 rounds of 20 ms, about 10 s, before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> evaluated = PageEngine.evaluated();
            // Other threads append to the record while it is scanned; the remove is followed at
            // once by return, so the iteration never continues over the changed list.
            synchronized (evaluated) {
                for (String js : evaluated) {
                    if (js.startsWith("__navtiveAsyncCallback('") && js.endsWith(tail)) {
                        evaluated.remove(js);
                        // Strips the prefix and tail, puts a space where error and data meet, and
                        // undoes doubled backslashes; for example
                        // __navtiveAsyncCallback('null','{"success":true}','a1') becomes null
                        // {"success":true}.
                        return js.substring("__navtiveAsyncCallback('".length(), js.length() - tail.length()).replace("','", " ").replace("\\\\", "\\");
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply to " + callback);
    }

    private String taskId(Object returned) throws Exception {
        // Async network calls return JSON holding the task id that abort and the listeners take.
        return new JSONObject((String) returned).getString("taskId");
    }

    @Test
    public void requestDownloadUploadAndAbort() throws Exception {
        String url = web.getUrl();
        // The data object of a GET is sent as the query, and the header is echoed by the server.
        call("request", "{\"callback\":\"r1\",\"data\":{\"url\":\"" + url + "echo\",\"method\":\"GET\",\"header\":{\"X-Test\":\"yes\"},\"data\":{\"q\":\"v\"}}}");
        String get = reply("r1");
        assertTrue(get, get.startsWith("null ") && get.contains("\"statusCode\":200") && get.contains("q\\u003dv") && get.contains("x-test\\\":\\\"yes"));
        call("request", "{\"callback\":\"r2\",\"data\":{\"url\":\"" + url + "echo\",\"method\":\"POST\",\"data\":{\"a\":1}}}");
        assertTrue(reply("r2").contains("POST"));

        // The delay query holds the download open, so the listeners attached just after are
        // registered before it ends.
        String download = taskId(call("downloadFile", "{\"callback\":\"d1\",\"data\":{\"url\":\"" + url + "big.bin?delay=500\"}}"));
        call("onProgressUpdate", "{\"callback\":\"p1\",\"data\":{\"type\":\"downloadTask\",\"identifier\":\"" + download + "\"}}");
        call("onHeadersReceived", "{\"callback\":\"h1\",\"data\":{\"type\":\"downloadTask\",\"identifier\":\"" + download + "\"}}");
        assertTrue(reply("h1").contains("Content-length"));
        assertTrue(reply("p1").contains("\"totalBytesExpectedToWrite\":200000"));
        // substring(5) drops the "null " error part, leaving the data JSON.
        String saved = new JSONObject(reply("d1").substring(5)).getString("tempFilePath");
        assertEquals(200_000, new File(saved).length());
        // an error's message is escaped in its JSON
        call("downloadFile", "{\"callback\":\"d2\",\"data\":{\"url\":\"" + url + "big.bin\",\"filePath\":\"/a\\\"b\"}}");
        String outside = reply("d2");
        // Cutting the trailing " null" data leaves the error JSON, which parses only if the quote
        // was escaped.
        assertEquals("/a\"b路径不在下载目录内", new JSONObject(outside.substring(0, outside.length() - " null".length())).getString("msg"));

        // The saved download is sent with formData; the server's reply shows both the field and
        // the byte count.
        call("uploadFile", "{\"callback\":\"u1\",\"data\":{\"url\":\"" + url + "upload\",\"filePath\":\"" + saved + "\",\"name\":\"file\",\"formData\":{\"user\":\"me\"}}}");
        String upload = reply("u1");
        assertTrue(upload, upload.contains("user") && upload.contains("200000"));
        assertEquals(200_000, new File(web.root, "uploads/big.bin").length());

        String slow = taskId(call("request", "{\"callback\":\"r3\",\"data\":{\"url\":\"" + url + "echo?delay=3000\",\"method\":\"GET\"}}"));
        // Aborting a running request answers a1 with success and ends r3 with code -1.
        call("abort", "{\"callback\":\"a1\",\"data\":{\"type\":\"requestTask\",\"identifier\":\"" + slow + "\"}}");
        assertEquals("null {\"success\":true}", reply("a1"));
        assertTrue(reply("r3").startsWith("{\"code\":-1"));
        call("abort", "{\"callback\":\"a2\",\"data\":{\"type\":\"downloadTask\",\"identifier\":\"none\"}}");
        // An unknown downloadTask id is answered with code 5, while an unknown request id gets its
        // own message.
        assertTrue(reply("a2").startsWith("{\"code\":5"));
        call("abort", "{\"callback\":\"a3\",\"data\":{\"type\":\"requestTask\",\"identifier\":\"none\"}}");
        assertTrue(reply("a3").contains("找不到identifier对应的请求"));

        // the timeout bounds the whole call, not only the connection
        call("request", "{\"callback\":\"r4\",\"data\":{\"url\":\"" + url + "echo?delay=3000\",\"method\":\"GET\",\"timeout\":\"500\"}}");
        assertTrue(reply("r4").startsWith("{\"code\":-1"));
        // an empty url is answered once, whatever data holds, and no request is sent
        call("request", "{\"callback\":\"r5\",\"data\":{\"url\":\"\",\"method\":\"POST\",\"data\":{}}}");
        assertTrue(reply("r5").startsWith("{\"code\":2"));
        // After a pause and another idle, no second r5 reply may appear; reply() already removed
        // the first.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PageEngine.evaluated().stream().noneMatch(js -> js.endsWith("'r5')")));
    }

    @Test
    public void callsWithoutDataOrTypeBreakNothing() throws Exception {
        // A request with no data is answered with the url error.
        call("request", "{\"callback\":\"r1\"}");
        assertEquals("{\"code\":2,\"msg\":\"url为空\"} null", reply("r1"));
        // No method is given, and the request still completes.
        String task = taskId(call("request", "{\"callback\":\"r2\",\"data\":{\"url\":\"" + web.getUrl() + "echo\"}}"));
        reply("r2");
        // These calls lack a type, data or both; they pass if the bridge throws nothing, which
        // reflection would rethrow here.
        call("abort", "{\"callback\":\"a1\",\"data\":{\"identifier\":\"" + task + "\"}}");
        call("onProgressUpdate", "{\"callback\":\"p1\",\"data\":{\"identifier\":\"" + task + "\"}}");
        call("abort", "{\"callback\":\"a2\"}");
    }

    @Test
    public void readWriteAppendTruncateAndDescriptors() throws Exception {
        String file = dir + "/a.txt";
        fs("w", "{\"operationType\":\"writeFile\",\"filePath\":\"" + file + "\",\"data\":\"hello\"}");
        fs("ap", "{\"operationType\":\"appendFile\",\"filePath\":\"" + file + "\",\"data\":\" world\"}");
        // The synchronous read returns the whole file, with the appended text after the written
        // one.
        assertEquals("{\"data\":\"hello world\"}", fs("rs", "{\"operationType\":\"readFileSync\",\"filePath\":\"" + file + "\",\"encoding\":\"utf8\"}"));
        // Position 6 and length 5 of "hello world" give "world".
        assertEquals("{\"data\":\"world\"}", fs("rr", "{\"operationType\":\"readFileSync\",\"filePath\":\"" + file + "\",\"position\":\"6\",\"length\":\"5\"}"));
        // Truncating to 5 leaves "hello", as the async read below shows.
        fs("t", "{\"operationType\":\"truncate\",\"filePath\":\"" + file + "\",\"length\":\"5\"}");
        fs("r", "{\"operationType\":\"readFile\",\"filePath\":\"" + file + "\",\"encoding\":\"utf8\"}");
        assertEquals("null {\"data\":\"hello\"}", reply("r"));
        fs("t0", "{\"operationType\":\"truncate\",\"filePath\":\"" + file + "\",\"length\":\"0\"}");
        reply("t0");
        assertEquals(0, new File(file).length());
        // a binary file is cut, not decoded
        File bin = new File(dir, "bin.dat");
        Files.write(bin.toPath(), new byte[] {0, -1, -2, -128});
        // The bytes are not valid UTF-8, so keeping exactly the first two shows the file is cut as
        // bytes.
        fs("tb", "{\"operationType\":\"truncateSync\",\"filePath\":\"" + bin + "\",\"length\":\"2\"}");
        assertArrayEquals(new byte[] {0, -1}, Files.readAllBytes(bin.toPath()));

        // Opening a file that doesn't exist yet still gives a descriptor.
        fs("o", "{\"operationType\":\"open\",\"filePath\":\"" + dir + "/b.txt\"}");
        String fd = new JSONObject(reply("o").substring(5)).getString("fd");
        assertEquals("{\"bytesWritten\":3}", fs("ws", "{\"operationType\":\"writeSync\",\"fd\":\"" + fd + "\",\"data\":\"abc\"}"));
        // the descriptor stays open after a synchronous write
        fs("wa", "{\"operationType\":\"write\",\"fd\":\"" + fd + "\",\"data\":\"abcd\"}");
        assertEquals("null {\"bytesWritten\":4}", reply("wa"));
        fs("wp", "{\"operationType\":\"writeSync\",\"fd\":\"" + fd + "\",\"data\":\"XYZW\",\"position\":\"2\"}");
        assertEquals("abXYZWd", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
        // Reading 3 bytes from position 1 of "abXYZWd" gives "bXY".
        fs("rd", "{\"operationType\":\"read\",\"fd\":\"" + fd + "\",\"position\":\"1\",\"length\":\"3\"}");
        assertEquals("null {\"data\":\"bXY\"}", reply("rd"));
        fs("c1", "{\"operationType\":\"close\",\"fd\":\"" + fd + "\"}");
        assertEquals("null {\"success\":true}", reply("c1"));
        // Closing the same descriptor twice is answered with code 5.
        fs("c2", "{\"operationType\":\"close\",\"fd\":\"" + fd + "\"}");
        assertTrue(reply("c2").startsWith("{\"code\":5"));

        fs("missing", "{\"operationType\":\"readFile\",\"filePath\":\"" + dir + "/none.txt\"}");
        assertTrue(reply("missing").startsWith("{\"code\":6"));
        // No operationType at all is answered with code 2.
        fs("bad", "{}");
        assertTrue(reply("bad").startsWith("{\"code\":2"));
    }

    @Test
    public void foldersCopyRenameUnlinkAndUnzip() throws Exception {
        String d = dir + "/d";
        fs("m1", "{\"operationType\":\"mkdir\",\"dirPath\":\"" + d + "\"}");
        Files.write(new File(d, "keep.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // making a folder that exists keeps what it holds
        fs("m2", "{\"operationType\":\"mkdir\",\"dirPath\":\"" + d + "\"}");
        assertEquals("null {\"success\":true}", reply("m2"));
        // Copy then rename, so the listing must hold keep.txt and moved.txt but no copy.txt.
        fs("cp", "{\"operationType\":\"copyFile\",\"srcPath\":\"" + d + "/keep.txt\",\"destPath\":\"" + d + "/copy.txt\"}");
        reply("cp");
        fs("mv", "{\"operationType\":\"rename\",\"oldPath\":\"" + d + "/copy.txt\",\"newPath\":\"" + d + "/moved.txt\"}");
        reply("mv");
        fs("ls", "{\"operationType\":\"readdir\",\"dirPath\":\"" + d + "\"}");
        String listed = reply("ls");
        assertTrue(listed, listed.contains("keep.txt") && listed.contains("moved.txt") && !listed.contains("copy.txt"));
        fs("rm", "{\"operationType\":\"unlink\",\"filePath\":\"" + d + "/moved.txt\"}");
        assertEquals("null {\"success\":true}", reply("rm"));
        // isDirectory and isFile are bridge methods of their own that answer synchronously.
        assertEquals("{\"isDirectory\":true}", call("isDirectory", "{\"callback\":\"id\",\"data\":{\"directory\":\"" + d + "\"}}"));
        assertEquals("{\"isFile\":true}", call("isFile", "{\"callback\":\"if\",\"data\":{\"file\":\"" + d + "/keep.txt\"}}"));
        // Renaming a folder moves its contents with it.
        assertEquals("{\"success\":true}", fs("mvd", "{\"operationType\":\"renameSync\",\"oldPath\":\"" + d + "\",\"newPath\":\"" + dir + "/d2\"}"));
        assertTrue(new File(dir, "d2/keep.txt").isFile() && !new File(d).exists());
        // mkdir without dirPath is answered with code 2.
        fs("m3", "{\"operationType\":\"mkdir\"}");
        assertTrue(reply("m3").startsWith("{\"code\":2"));

        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A nested entry, so unzip must create the inner folder itself.
            out.putNextEntry(new ZipEntry("inner/one.txt"));
            out.write("zipped".getBytes(StandardCharsets.UTF_8));
        }
        fs("uz", "{\"operationType\":\"unzip\",\"zipFilePath\":\"" + zip + "\",\"targetPath\":\"" + dir + "/out\"}");
        reply("uz");
        assertEquals("zipped", new String(Files.readAllBytes(new File(dir, "out/inner/one.txt").toPath()), StandardCharsets.UTF_8));
        // recursive removes the folder even though it holds files.
        fs("rd", "{\"operationType\":\"rmdir\",\"dirPath\":\"" + dir + "/out\",\"recursive\":true}");
        reply("rd");
        assertTrue(!new File(dir, "out").exists());
    }

    @Test
    public void noSavedFilesAreAnEmptyList() throws Exception {
        // The same empty list comes back through the bridge method and through the file-system
        // operation.
        call("getSavedFileList", "{\"callback\":\"gl\",\"data\":{}}");
        assertEquals("null {\"fileList\":[]}", reply("gl"));
        fs("fl", "{\"operationType\":\"getSavedFileList\"}");
        assertEquals("null {\"fileList\":[]}", reply("fl"));
    }

    @Test
    public void savedFilesStatInfoAndOpenDocument() throws Exception {
        // This local temp hides the TemporaryFolder field of the same name.
        File temp = new File(dir, "temp.txt");
        Files.write(temp.toPath(), "hello world".getBytes(StandardCharsets.UTF_8));
        fs("sv", "{\"operationType\":\"saveFile\",\"tempFilePath\":\"" + temp + "\"}");
        // substring(5) drops the "null " error part; the saved path is then found in the list,
        // read for its info and removed.
        String savedPath = new JSONObject(reply("sv").substring(5)).getString("savedFilePath");
        call("getSavedFileList", "{\"callback\":\"gl\",\"data\":{}}");
        assertTrue(reply("gl").contains(savedPath));
        call("getSavedFileInfo", "{\"callback\":\"gi\",\"data\":{\"filePath\":\"" + savedPath + "\"}}");
        // 11 is the byte count of "hello world".
        assertTrue(reply("gi").contains("\"size\":11"));
        call("removeSavedFile", "{\"callback\":\"gr\",\"data\":{\"filePath\":\"" + savedPath + "\"}}");
        reply("gr");
        assertTrue(!new File(savedPath).exists());

        fs("st", "{\"operationType\":\"stat\",\"path\":\"" + temp + "\"}");
        assertTrue(reply("st").contains("\"size\":11"));
        // No digestAlgorithm is given here, so the reply shows the default digest; the next call
        // asks for sha1.
        call("getFileInfo", "{\"callback\":\"md5\",\"data\":{\"filePath\":\"" + temp + "\"}}");
        assertEquals("null {\"size\":11,\"digest\":\"5eb63bbbe01eeed093cb22bb8f5acdc3\"}", reply("md5"));
        call("getFileInfo", "{\"callback\":\"sha1\",\"data\":{\"filePath\":\"" + temp + "\",\"digestAlgorithm\":\"sha1\"}}");
        assertEquals("null {\"size\":11,\"digest\":\"2aae6c35c94fcfb415dbe95f408b9ce91ee846ed\"}", reply("sha1"));
        call("getFileInfo", "{\"callback\":\"none\",\"data\":{\"filePath\":\"" + dir + "/none\"}}");
        assertTrue(reply("none").startsWith("{\"code\":6"));

        // the path checked is the one opened, with the type's extension
        call("openDocument", "{\"callback\":\"pdf\",\"data\":{\"filePath\":\"" + temp + "\",\"fileType\":\"pdf\"}}");
        assertTrue(reply("pdf").startsWith("{\"code\":6"));
        call("openDocument", "{\"callback\":\"doc\",\"data\":{\"filePath\":\"" + dir + "/temp\",\"fileType\":\"txt\"}}");
        assertEquals("null {\"success\":true}", reply("doc"));
        Intent viewer = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips any other started activity until the ACTION_VIEW intent for the viewer.
        while (viewer != null && !Intent.ACTION_VIEW.equals(viewer.getAction())) {
            viewer = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The txt type is opened as text/plain, at the path that was checked.
        assertEquals("text/plain", viewer.getType());
        assertEquals(temp.getPath(), viewer.getData().getPath());
    }
}
