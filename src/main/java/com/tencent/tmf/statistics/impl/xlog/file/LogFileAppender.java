/*
 * Writes log lines to files in one directory through a background thread. println stamps each
 * record with the current time and queues it, starting the writer thread on first use. That thread
 * takes records in order and passes them through dispatchRecord to writeRecord, which picks the
 * file name, switches or rolls files and appends the formatted line. OpenFile holds the state of
 * the one current file between records. Builder fills in missing strategies and applies the keep
 * count before the constructor copies its fields.
 */
package com.tencent.tmf.statistics.impl.xlog.file;

import com.tencent.tmf.statistics.impl.xlog.format.LogFormatter;
import com.tencent.tmf.statistics.impl.xlog.internal.DefaultsFactory;
import com.tencent.tmf.statistics.impl.xlog.internal.util.LogDirUtils;
import com.tencent.tmf.statistics.impl.xlog.printer.Printer;
import com.tencent.tmf.statistics.impl.xlog.file.cleanup.CleanChecker;
import com.tencent.tmf.statistics.impl.xlog.file.naming.NameProvider;
import com.tencent.tmf.statistics.impl.xlog.file.rollover.RollChecker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * append log records to a series of file
 *
 * properties of log file could be defined by tailored implementation of {@link NameProvider}, {@link CleanChecker} and format by {@link LogFormatter}
 */
public class LogFileAppender implements Printer {
    
    /**
     * directory for the log file, log file will be store in this directory
     * do not set sd card directory if you don not know what you are doing
     */
    private final String logDir;
    
    /**
     * used to format log records
     */
    private LogFormatter formatter;
    
    /**
     * used to decide file name used to store log record
     */
    private final NameProvider nameProvider;

    private final RollChecker rollChecker;

    private final CleanChecker cleanChecker;

    /**
     * Name, File and writer of the current log file; null fields mean no file is open, which
     * forces writeRecord to look up a name again.
     */
    private OpenFile openFile;
    
    /**
     * Created once here but started lazily by the first println.
     */
    private volatile AsyncWriter asyncWriter;

    public LogFileAppender(Builder builder) {
        logDir = builder.logDir;
        nameProvider = builder.nameProvider;
        rollChecker = builder.rollChecker;
        cleanChecker = builder.cleanChecker;
        formatter = builder.formatter;

        openFile = new OpenFile();

        asyncWriter = new AsyncWriter();

        // Runs after the fields are set, so the directory exists before the first write; a failed
        // mkdirs is not reported.
        createLogDir();
    }

    /**
     * write record to storage
     */
    private void writeRecord(long timestamp, int level, String tagName, String message) {

        // Null on the first record and after any close or failed open.
        String filename = openFile.getFileName();

        // With daily roll the name is asked for on every record, so a new name switches files;
        // otherwise the first name is kept until the file is closed. The name uses the current
        // time, not the record's timestamp.
        if (filename == null || nameProvider.isDailyRoll()) {
            String newFilename = nameProvider.getFileName(level, System.currentTimeMillis());
            if (newFilename == null || newFilename.trim().length() == 0) {
                // This exception reaches AsyncWriter.run, which prints it and drops the record.
                throw new IllegalArgumentException("File name should not be empty.");
            }

            /**
             * only open new file when the name of the file changed
             */
            if (!newFilename.equals(filename)) {

                if (openFile.isOpened()) {
                    openFile.close();
                }

                filename = newFilename;
                // Cleaning happens only when the name changes, and before the new file is opened,
                // so the checker sees the directory with no writer open.
                cleanOldFiles();

                if (!openFile.open(filename)) {
                    // A failed open has already cleared the name, so the record is dropped and the
                    // next record retries the lookup.
                    return;
                }
            }
        }
        File file = openFile.getFile();

        /**
         * check if file is too large, if true, backup current log file
         */
        if (rollChecker.shouldRoll(file)) {
            openFile.close();
            // Each name has at most one backup: "app.log" is moved to "app.log.bak" after any
            // older backup is deleted, then an empty "app.log" is created by the reopen.
            File bakFile = new File(logDir, filename + ".bak");
            if (bakFile.exists()) {
                bakFile.delete();
            }
            // The rename result is ignored; if it fails, the reopen appends to the same oversized
            // file.
            file.renameTo(bakFile);

            if (!openFile.open(filename)) {
                return;
            }
        }

        String log = formatter.format(timestamp, level, tagName, message).toString();
        openFile.writeLine(log);
    }

    /**
     * create log directory
     */
    private void createLogDir() {
        File rootFile = new File(logDir);

        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
    }

    /**
     * clean unnecessary files in directory of the log file
     */
    private void cleanOldFiles() {
        File rootFile = new File(logDir);

        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // cleaned.
        File[] allFiles = rootFile.listFiles();
        if (allFiles == null) {
            return;
        }

        for (File file : allFiles) {
            if (cleanChecker.shouldClean(file)) {
                file.delete();
            }
        }
    }

    /**
     * print log to file
     */
    @Override
    public void println(int level, String tag, String message) {
        long timestamp = System.currentTimeMillis();
        // A cheap check before start, which checks again under its lock, so concurrent callers
        // start only one thread.
        if (!asyncWriter.isStarted()) {
            asyncWriter.start();
        }

        // The queue is unbounded, so put only waits on interruption; records are written in the
        // order they were queued.
        asyncWriter.enqueue(new LogRecord(timestamp, level, tag, message));
    }

    /**
     * append record to file
     */
    public static void dispatchRecord(LogFileAppender logFileAppender, long timestamp, int level, String tag, String message) {
        logFileAppender.writeRecord(timestamp, level, tag, message);
    }

    /**
     * current opened file
     */
    public class OpenFile {

        /**
         * previously opened file name
         */
        private String fileName;

        /**
         * writer
         */
        private BufferedWriter writer;

        /**
         * previously opened file
         */
        private File file;

        private OpenFile() {
        }

        public String getFileName() {
            return fileName;
        }

        public File getFile() {
            return file;
        }

        /**
         * The finally block clears all fields even when closing throws, so the file counts as
         * closed either way. With no writer open it returns true.
         */
        public boolean close() {
            if (writer != null) {
                try {
                    writer.close();

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();

                    return false;
                } finally {
                    writer = null;
                    fileName = null;
                    file = null;
                }
            }

            return true;
        }

        public boolean isOpened() {
            return writer != null;
        }

        public boolean open(String filename) {
            fileName = filename;
            // The name is resolved under the log directory and may contain subdirectories; their
            // parent is created below.
            file = new File(getLogDir(LogFileAppender.this), filename);
            if (!file.exists()) {
                try {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    fileName = null;
                    file = null;

                    return false;
                }
            }

            try {
                // Opens in append mode, so reopening an existing name continues the file rather
                // than truncating it.
                writer = new BufferedWriter(new FileWriter(file, true));

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
                file = null;

                return false;
            }
        }

        public void writeLine(String line) {
            try {
                writer.write(line);
                writer.newLine();
                // Flushing after every line puts each record in the file at once, at the cost of
                // one write per record.
                writer.flush();
            } catch (IOException e) {
            }
        }
    }

    public static class LogRecord {
        public long timestamp;

        public int level;

        public String tag;

        public String message;

        public LogRecord(long timestamp, int level, String tag, String message) {
            this.timestamp = timestamp;
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
    }

    public class AsyncWriter implements Runnable {

        /**
         * Unbounded, so a slow disk lets records pile up in memory instead of blocking callers.
         */
        private BlockingQueue<LogRecord> queue = new LinkedBlockingQueue<LogRecord>();

        private volatile boolean started;

        private AsyncWriter() {
        }

        public void enqueue(LogRecord record) {
            try {
                queue.put(record);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public boolean isStarted() {
            synchronized (this) {
                return started;
            }
        }

        @Override
        public void run() {
            try {
                for (; ; ) {
                    LogRecord record = queue.take();
                    if (record != null) {
                        try {
                            dispatchRecord(LogFileAppender.this, record.timestamp, record.level, record.tag, record.message);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();

                // Clearing the flag lets the next println start a new thread; records still queued
                // stay in the queue for it.
                synchronized (this) {
                    started = false;
                }
            }
        }

        public void start() {
            synchronized (this) {
                if (started) {
                    return;
                }
                new Thread(this).start();
                started = true;
            }
        }
    }

    /**
     * Static accessor OpenFile uses to resolve file paths against the appender's directory.
     */
    public static String getLogDir(LogFileAppender logFileAppender) {
        return logFileAppender.logDir;
    }

    public static class Builder {
        public String logDir;
        public LogFormatter formatter;
        public NameProvider nameProvider;
        public RollChecker rollChecker;
        public CleanChecker cleanChecker;
        public int keepCount;

        public Builder(String logDir) {
            this.logDir = logDir;
        }

        /**
         * provide default strategy if not defined
         * by user
         */
        private void applyDefaults() {
            if (nameProvider == null) {
                nameProvider = DefaultsFactory.createNameProvider();
            }

            if (rollChecker == null) {
                rollChecker = DefaultsFactory.createRollChecker();
            }

            if (cleanChecker == null) {
                cleanChecker = DefaultsFactory.createCleanChecker();
            }

            if (formatter == null) {
                formatter = DefaultsFactory.createFormatter();
            }

            // Runs at build time, before the constructor creates the directory; keepCount is 0
            // unless setKeepCount was called.
            LogDirUtils.applyKeepCount(new File(logDir), keepCount);
        }

        public Builder setNameProvider(NameProvider nameProvider) {
            this.nameProvider = nameProvider;

            return this;
        }

        public LogFileAppender build() {
            // Defaults must be filled before the constructor copies the fields. The constructor is
            // public, so passing it a builder without build() copies unset strategies as null.
            applyDefaults();

            return new LogFileAppender(this);
        }

        /**
         * keep count applied to the log directory when building
         */
        public Builder setKeepCount(int count) {
            // Only stored here; it takes effect when build runs applyDefaults.
            keepCount = count;

            return this;
        }

        public Builder setFormatter(LogFormatter formatter) {
            this.formatter = formatter;

            return this;
        }
    }
}
