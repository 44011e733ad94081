/*
 * Downloads the URL of one DownloadInfo into a temporary file, then renames that file to its final
 * name once the whole body has been read. When the server answers 206, the download resumes from
 * the bytes already on disk. execute drives the run: it takes the size of any existing temp file
 * and connects through a TaskManager connection. It restarts from zero on a 416, checks the
 * status, then copies the response in 4096-byte chunks. The task's state is polled between steps,
 * and CANCELLED or PAUSED ends the run early with everything closed. Progress goes to the task
 * callback through ResponseSource, and after each successful sync of a 206 download the offset
 * goes to TaskManager's progress callback.
 */
package com.tencent.tmf.base.core.download.task;

import com.tencent.tmf.base.core.download.DownloadErrorInfo;
import com.tencent.tmf.base.core.download.ProgressInfo;
import com.tencent.tmf.base.core.download.TaskResult;
import com.tencent.tmf.base.core.download.TaskState;
import com.tencent.tmf.base.core.download.connection.Connection;
import com.tencent.tmf.base.core.download.handler.ResponseSource;
import com.tencent.tmf.base.core.download.model.DownloadInfo;
import com.tencent.tmf.base.core.download.response.ResponseInfo;
import com.tencent.tmf.base.core.download.util.FileNameUtil;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

public class DownloadTask {

    /**
     * Shared DownloadInfo whose id, state, URL and sizes are read and updated throughout the run.
     */
    private final DownloadInfo task;
    private Connection connection;
    private InputStream responseStream;
    /**
     * Expected full size of the file, sent with every progress message.
     */
    private long contentLength;
    /**
     * Both sync markers start at 0, so the first sync waits only for the size threshold, because
     * the time since 0 is far above 2 s.
     */
    private long lastSyncOffset;
    private long lastSyncTime;
    private ResponseSource progressHandler;
    /**
     * True only for a 206 answer; it decides whether synced offsets are reported and whether a
     * failed run keeps its temp file.
     */
    private boolean partialContent;
    private int responseCode;
    private String filePath;
    /**
     * ETag of the first response, compared by isEtagChanged against a later response.
     */
    private String etag;
    private RandomAccessFile randomAccessFile;
    private Logger logger = TMFBaseLoggerFactory.getLogger("TMFBase", "DownloadTask");

    private DownloadTask(DownloadInfo task) {
        this.task = task;
    }

    public static DownloadTask create(DownloadInfo task) {
        return new DownloadTask(task);
    }

    // Syncs to disk only after more than 64 KiB and 2 s since the last sync.
    private void syncIfNeeded(BufferedOutputStream outputStream, FileDescriptor fileDescriptor) {
        long downloadProcess = task.getDownloadedSize();
        long current = System.currentTimeMillis();

        // Example: last sync at offset 100000 and 10000 ms, now 170000 bytes and 12500 ms gives
        // 70000 > 65536 and 2500 > 2000, so it syncs.
        if (downloadProcess - lastSyncOffset > 65536 && current - lastSyncTime > 2000L) {
            flushAndSync(outputStream, fileDescriptor);
            lastSyncOffset = downloadProcess;
            lastSyncTime = current;
        }
    }

    // Starts over from zero when the range was rejected or the ETag changed.
    private boolean restartDownload(ResponseInfo responseInfo) throws IOException, IllegalAccessException {
        // execute passes null, so isEtagChanged is false there and only a 416 forces a restart,
        // with no record removal.
        if (responseCode == 416 || isEtagChanged(responseInfo)) {
            if (responseInfo != null) {
                removeRecord();
            }
            deleteFile();
            task.setDownloadedSize(0L);
            task.setTotalSize(0L);
            // A fresh connection is prepared only after the sizes are reset to zero, and its
            // status replaces responseCode for the checks that follow in execute.
            connection = TaskManager.getInstance().newConnection();
            connection.prepare(task);
            connection = FileNameUtil.connect(connection, task);
            responseCode = connection.getResponseCode();
            return true;
        }
        return false;
    }

    private void deleteFile() {
        File file = new File(filePath);
        if (file.exists()) {
            logger.info("delete {}", filePath);
            // The result of the delete is not checked.
            file.delete();
        }
    }

    private void flushAndSync(BufferedOutputStream outputStream, FileDescriptor fileDescriptor) {
        boolean isSync = false;
        try {
            outputStream.flush();
            fileDescriptor.sync();
            isSync = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An offset is reported only once the flush and sync have both succeeded, and only for 206
        // downloads, the only kind that continue from an existing file.
        if (isSync && partialContent) {
            TaskManager.getInstance().getProgressCallback().update(task.getId(), task.getDownloadedSize(), System.currentTimeMillis());
        }
    }

    private boolean isEtagChanged(ResponseInfo responseInfo) {
        // Returns false when either ETag is missing, so a server without ETags never triggers a
        // restart this way.
        return etag != null && responseInfo != null && responseInfo.getEtag() != null && !responseInfo.getEtag().equals(etag);
    }

    /**
     * Each failure is printed and swallowed so the later steps still run. Null arguments are
     * accepted for early exits made before the file is opened, and the buffered stream is flushed
     * and the descriptor synced before anything is closed.
     */
    private void closeStreams(BufferedOutputStream outputStream, FileDescriptor fileDescriptor) {
        if (connection != null) {
            try {
                connection.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (responseStream != null) {
            try {
                responseStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.sync();
                } catch (SyncFailedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSuccessful() {
        // Example: 200 and 206 pass, while 304 or 416 fail.
        return this.responseCode >= 200 && this.responseCode < 300;
    }

    private void checkPartialContent() {
        partialContent = responseCode == 206;
    }

    private void removeRecord() {
        TaskManager.getInstance().getProgressCallback().remove(task.getId());
    }

    private void notifyProgress() {
        if (task.getState() != TaskState.CANCELLED && progressHandler != null) {
            // Message code 1 carries the task id, the bytes downloaded so far and contentLength,
            // and nothing is sent once the task is cancelled.
            progressHandler.obtainMessage(1, new ProgressInfo(task.getId(), task.getDownloadedSize(), contentLength)).sendToTarget();
        }
    }

    /**
     * Returns a TaskResult marked cancelled, paused, failed or successful, and every return path
     * goes through closeStreams, except the two state checks before the connection exists. Only
     * Throwables that are not Exceptions escape, rethrown after closing.
     */
    public TaskResult execute() {
        TaskResult result;
        BufferedOutputStream outputStream = null;
        FileDescriptor fileDescriptor = null;
        File file;

        result = new TaskResult();
        if (task.getState() == TaskState.CANCELLED) {
            result.setCancelled(true);
            return result;
        }
        if (task.getState() == TaskState.PAUSED) {
            result.setPaused(true);
            return result;
        }
        long start = System.currentTimeMillis();
        try {
            if (task.getCallback() != null) {
                progressHandler = new ResponseSource(task.getCallback());
            }

            filePath = FileNameUtil.getTempPath(task.getUrl(), task.getFileName());
            file = new File(filePath);
            // With no temp file both sizes are reset. Otherwise the file's length becomes the
            // downloaded size and the stored total is kept.
            if (!file.exists()) {
                logger.info("run url:{} {} not exist", task.getDisplayUrl(), this.filePath);
                task.setDownloadedSize(0);
                task.setTotalSize(0);
            } else {
                logger.info("run url={}, {} exist size={}", task.getDisplayUrl(), this.filePath, file.length());
                task.setDownloadedSize(file.length());
            }

            connection = TaskManager.getInstance().newConnection();
            connection.prepare(task);
            logger.info("connect ok, cost {}, code {}, status {}", System.currentTimeMillis() - start, connection.getResponseCode(), task.getState());
            // A state change during prepare is caught here, before any bytes are read, and the
            // connection is released.
            if (task.getState() == TaskState.CANCELLED) {
                result.setCancelled(true);
                closeStreams(null, null);
                return result;
            }
            if (task.getState() == TaskState.PAUSED) {
                result.setPaused(true);
                closeStreams(null, null);
                return result;
            }
            connection = FileNameUtil.connect(connection, task);
            outputStream = null;

            responseCode = connection.getResponseCode();
            etag = connection.getHeader("ETag");
            // The return value is ignored; after a 416 restart the new responseCode is the one
            // checked below.
            restartDownload(null);
            if (!isSuccessful()) {
                DownloadErrorInfo errorInfo = new DownloadErrorInfo();
                errorInfo.setCode(responseCode);
                result.setError(errorInfo);
                closeStreams(null, null);
                return result;
            } else {
                checkPartialContent();
                contentLength = task.getTotalSize();
                // A full (non-206) body is written from zero, so any partial file is discarded
                // and counted no more.
                if (!partialContent) {
                    deleteFile();
                    task.setDownloadedSize(0);
                }
                if (contentLength == 0) {
                    // Example: 1000 bytes already on disk and a 206 with content length 4000 give
                    // a total of 5000. A 200 first resets the downloaded size to 0, so the total
                    // equals the content length.
                    contentLength = connection.getContentLength() + task.getDownloadedSize();
                    task.setTotalSize(contentLength);
                }
            }
            if (task.getState() == TaskState.CANCELLED) {
                result.setCancelled(true);
                closeStreams(null, null);
                return result;
            }
            if (task.getState() == TaskState.PAUSED) {
                result.setPaused(true);
                closeStreams(null, null);
                return result;
            }
            task.beginTransfer();
            responseStream = connection.getInputStream();
            byte[] buffer = new byte[4096];
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }

                file.createNewFile();
            }
            // The RandomAccessFile only supplies the descriptor that is synced, while the bytes go
            // through a FileOutputStream opened in append mode, after the existing content.
            randomAccessFile = new RandomAccessFile(file, "rw");
            fileDescriptor = randomAccessFile.getFD();

            outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            if (partialContent && task.getDownloadedSize() != 0) {
                randomAccessFile.seek(task.getDownloadedSize());
            }
            if (task.getState() == TaskState.CANCELLED) {
                result.setCancelled(true);
                closeStreams(outputStream, fileDescriptor);
                return result;
            }
            if (task.getState() == TaskState.PAUSED) {
                result.setPaused(true);
                closeStreams(outputStream, fileDescriptor);
                return result;
            }
            // Reports the resumed offset at once, before the first chunk arrives.
            if (task.getDownloadedSize() > 0) {
                notifyProgress();
            }
            while (true) {
                int read = responseStream.read(buffer);
                // read returns -1 only at the end of the stream, which ends the loop and leads to
                // the rename.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                // The size is advanced before notifyProgress and syncIfNeeded so that both see the
                // bytes just written.
                task.setDownloadedSize(task.getDownloadedSize() + read);
                notifyProgress();
                syncIfNeeded(outputStream, fileDescriptor);
                if (task.getState() == TaskState.CANCELLED) {
                    result.setCancelled(true);
                    closeStreams(outputStream, fileDescriptor);
                    return result;
                }
                if (task.getState() == TaskState.PAUSED) {
                    // A pause flushes and syncs first, so for a 206 download the offset reached is
                    // recorded before the streams close.
                    flushAndSync(outputStream, fileDescriptor);
                    result.setPaused(true);
                    closeStreams(outputStream, fileDescriptor);
                    return result;
                }
            }

            String fileName = FileNameUtil.getFileName(task.getUrl(), task.getFileName());
            // The temp file gets its final name before the streams are closed, and the rename's
            // outcome is not checked.
            FileNameUtil.rename(filePath, fileName);
            result.setSuccess(true);
            closeStreams(outputStream, fileDescriptor);
            return result;
        } catch (IOException e) {
            logger.info("download IOException", e);
            // A temp file from a 206 download is kept so the next run can continue from its
            // length; any other partial file is deleted.
            if (!partialContent) {
                deleteFile();
            }
            // IOException and IllegalAccessException share code -100001, while other exceptions
            // get -100002 below.
            result.setError(new DownloadErrorInfo(-100001, e.toString()));
            closeStreams(outputStream, fileDescriptor);
            return result;
        } catch (IllegalAccessException e) {
            logger.info("download IOException", e);
            if (!partialContent) {
                deleteFile();
            }
            result.setError(new DownloadErrorInfo(-100001, e.toString()));
            closeStreams(outputStream, fileDescriptor);
            return result;
        } catch (Exception e) {
            logger.info("download exception", e);
            if (!partialContent) {
                deleteFile();
            }
            result.setError(new DownloadErrorInfo(-100002, e.toString()));
            closeStreams(outputStream, fileDescriptor);
            return result;
        } catch (Throwable e) {
            closeStreams(outputStream, fileDescriptor);
            throw e;
        }
    }

}
