/*
 * Downloads one URL on its own thread into a file named after the URL's last path segment, and
 * reports through a LoadCallback. run() recreates the target file empty, opens an
 * HttpURLConnection, reads the body in chunks and writes them with a RandomAccessFile. It posts
 * onStart, onDownloading and onSuccess through a Handler bound to the thread that built the task.
 * Errors and a missing Content-Length end in a toast on the activity's UI thread and then onFail.
 * fileInDir keeps the file directly inside the download directory.
 */
package com.valdenia.family.util;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Call start() so run() executes on this new thread; calling run() directly would do the HTTP work
 * on the caller's thread.
 */
public class DownloadTask extends Thread {
    Activity context;
    String address;
    private LoadCallback callback;
    private static String DIR_PATH = "/mnt/sdcard/";
    private File dataFile;
    /**
     * new Handler() binds to the Looper of the thread that constructs the task, so the task must
     * be built on a Looper thread, and every callback posted here runs there.
     */
    private Handler handler = new Handler();
    private int totalLength;
    /**
     * The posted progress runnables read this field when they run, not when they are posted, so a
     * report can show a later count than the chunk that queued it.
     */
    private int totalFinish;
    private URL url;
    private long begin;

    public DownloadTask(Activity context, String downLoadPath, String address,
                        LoadCallback callback) {
        this.context = context;
        DIR_PATH = downLoadPath;
        this.address = address;
        this.callback = callback;
    }

    public void run() {
        try {
            dataFile = fileInDir(DIR_PATH, address.substring(address
                    .lastIndexOf("/") + 1));
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            } else {
                // An existing file is deleted and created again, so every run starts from an empty
                // file instead of resuming.
                dataFile.delete();
                dataFile = fileInDir(DIR_PATH, address.substring(address
                        .lastIndexOf("/") + 1));
                dataFile.createNewFile();
            }
            url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            // Without a Content-Length header this is -1 and nothing is downloaded: a toast is
            // shown and onFail fires.
            totalLength = conn.getContentLength();
            if (totalLength != -1) {
                InputStream in = conn.getInputStream();
                // Mode "rws" makes each write reach storage, content and metadata, before write
                // returns.
                RandomAccessFile dataRaf = new RandomAccessFile(dataFile, "rws");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(totalLength);
                    }
                });
                // Each read returns at most 102400 bytes, so a 250000-byte body needs at least
                // three reads and three onDownloading posts.
                byte[] buffer = new byte[100 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    dataRaf.write(buffer, 0, len);
                    totalFinish += len;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloading(totalLength, totalFinish);
                            Log.i("MainActivity", "totalLength:" + totalLength
                                    + "totalFinish:" + totalFinish);
                        }
                    });
                }
                // onSuccess fires only when the byte count matches Content-Length exactly. A short
                // read fails like any other error.
                if (totalFinish != totalLength) {
                    throw new IOException("Short read: " + totalFinish + " of " + totalLength);
                } else {
                    Log.i("MainActivity",
                            "耗时:" + (System.currentTimeMillis() - begin));

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(dataFile.getAbsolutePath());
                        }
                    });
                }
            } else {
                // On this branch onFail runs directly on the UI thread after the toast, not
                // through handler, and onStart is never sent.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "下载链接失效", Toast.LENGTH_LONG).show();
                        callback.onFail();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            context.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    // Posted again, so onFail comes after what the earlier callbacks queued.
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onFail();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds dir/name and requires its canonical parent to equal the canonical dir, with a null
     * dir meaning the current directory. An empty name, ".", ".." or a link that resolves
     * elsewhere raises IOException.
     */
    private static File fileInDir(String dir, String name) throws IOException {
        File file = new File(dir, name);
        File base = (dir == null ? new File("") : new File(dir)).getCanonicalFile();
        if (name.length() == 0 || !base.equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * onStart comes once with the Content-Length, onDownloading after each chunk with the running
     * total, then onSuccess with the absolute path or onFail.
     */
    public interface LoadCallback {
        public void onStart(int total);

        public void onSuccess(String path);

        public void onDownloading(int total, int load);

        public void onFail();
    }
}
