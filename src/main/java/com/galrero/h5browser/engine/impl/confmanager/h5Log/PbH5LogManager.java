/*
 * Keeps one H5 log file, PbLog/Pbh5NativeLog under the app's files directory, and runs every read,
 * append and delete as a task on one single-thread executor. Because of this the tasks run one at
 * a time in the order they were submitted, so a read sees every write and delete queued before it.
 * Writes and deletes return at once, while readLog blocks its caller until its queued task
 * finishes. After each append the file is cut back to its last 2 MiB.
 */
package com.galrero.h5browser.engine.impl.confmanager.h5Log;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * h5日志管理器
 *
 * 负责异步读写h5前台日志文件
 */
public class PbH5LogManager {
    private static volatile PbH5LogManager instance;

    /**
     * One worker thread runs the tasks in submission order, so no file locking is needed between
     * them.
     */
    private final ExecutorService executor;

    public static PbH5LogManager getInstance() {
        if (null == instance) {
            synchronized (PbH5LogManager.class) {
                if (null == instance) {
                    instance = new PbH5LogManager();
                }
            }
        }

        return instance;
    }

    private PbH5LogManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 异步读取日志文件内容
     * <p>
     * 本方法阻塞调用线程等待任务完成
     */
    public String readLog() {
        // Queued behind any earlier writes or deletes, so the content read includes them.
        final Future<String> task = executor.submit(new ReadingFuture());

        try {
            // Blocks the caller; interruption or any failure in the task gives null, the same
            // result as a missing file.
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 异步写入日志到缓存文件末尾
     */
    public void writeLog(String content) {
        // The limit counts characters, not encoded bytes: 2 * 1024 * 1024 = 2,097,152.
        if (content.length() > 2 * 1024 * 1024L) {
            //单条日志大于2M，丢弃
            return;
        }

        executor.execute(new WritingRunnable(content));
    }

    /**
     * 异步删除日志文件
     */
    public void deleteLog() {
        executor.execute(new RemoveFileRunnable());
    }

    /**
     * 异步任务实现类，主要用于写入日志
     */
    private static class WritingRunnable implements Runnable {

        private final String logDir;
        private String content;

        public WritingRunnable(String log) {
            // The directory is created on the calling thread, before the task is queued.
            logDir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/").concat("PbLog");

            final File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                content = new String(log.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            final String logPath = logDir.concat("/").concat("Pbh5NativeLog");
            File file = new File(logPath);
            BufferedOutputStream out = null;
            try {
                // Opened in append mode so earlier entries are kept.
                out = new BufferedOutputStream(new FileOutputStream(file, true));
                out.write(content.getBytes("utf-8"));
                // Flushed before trimming so that file.length() includes the bytes just written.
                out.flush();

                //写入检查文件大小是否越界
                trimLogFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PbH5Utils.closeStream(out);
            }
        }

        /**
         * 检查日志文件，如果大于2M，做截取处理
         *
         * @param file 日志文件句柄
         */
        private void trimLogFile(File file) {
            // Files of 2,097,152 bytes or less are left as they are.
            if (null == file || file.length() <= 2 * 1024 * 1024) {
                return;
            }

            BufferedInputStream in = null;
            OutputStream out = null;
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                in = new BufferedInputStream(new FileInputStream(file));
                // Skips the oldest bytes, e.g. a 2,100,000-byte file skips 2,848 and keeps the
                // last 2,097,152.
                in.skip(file.length() - 2 * 1024 * 1024);
                int read = in.read();

                while (read != -1) {
                    baos.write(read);
                    read = in.read();
                }

                // The whole tail is held in memory, so the file can be deleted and rewritten with
                // only the kept bytes.
                file.delete();
                out = new BufferedOutputStream(new FileOutputStream(file));
                baos.writeTo(out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PbH5Utils.closeStream(in, baos, out);
            }
        }
    }

    /**
     * 异步任务实现类，主要用于读取日志
     */
    private static class ReadingFuture implements Callable<String> {

        private final String logDir;

        public ReadingFuture() {
            logDir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/").concat("PbLog");

            File file = new File(logDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        @Override
        public String call() throws Exception {
            return readLogFile();
        }

        public String readLogFile() throws Exception {
            String logPath = logDir.concat("/").concat("Pbh5NativeLog");
            File file = new File(logPath);
            if (!file.exists()) {
                // A missing file gives null rather than an empty string.
                return null;
            }
            BufferedInputStream in = null;
            ByteArrayOutputStream baos = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));

                baos = new ByteArrayOutputStream();
                for (int c = in.read(); c != -1; c = in.read()) {
                    baos.write(c);
                }
                // Decoded as UTF-8, the same encoding WritingRunnable uses for writing.
                return new String(baos.toByteArray(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PbH5Utils.closeStream(in, baos);
            }
            return null;
        }
    }

    /**
     * 异步任务实现类，用于删除日志文件
     */
    private static class RemoveFileRunnable implements Runnable {

        @Override
        public void run() {
            // Same path that the writer and reader build, with the log directory and file name
            // joined here.
            String name = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath()
                    .concat("/").concat("PbLog").concat("/").concat("Pbh5NativeLog");

            File json = new File(name);
            if (!json.exists()) {
                return;
            }
            json.delete();
        }
    }
}
