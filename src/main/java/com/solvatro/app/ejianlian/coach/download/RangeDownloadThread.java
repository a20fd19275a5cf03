/*
 * Downloads one byte range of a remote file with an HTTP Range request and writes it into the
 * shared local file at the same offset, so several instances can fill one file in parallel. A
 * coordinator polls getDownloaded and isFinished from another thread, which is why those fields
 * are volatile. The finished flag is set only after a 206 Partial Content reply has been read; any
 * other status or an exception leaves it false when run returns.
 */
package com.solvatro.app.ejianlian.coach.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分段下载线程
 */
public class RangeDownloadThread extends Thread {
    private String url; // 文件下载路径
    private File file; // 下载文件的本地路径
    /**
     * Both offsets are inclusive byte positions. startOffset advances as data arrives.
     */
    private int startOffset;
    private int endOffset;
    private volatile boolean finished = false;
    private volatile int downloaded = 0;
    private SegmentedDownloader owner;

    public RangeDownloadThread(SegmentedDownloader owner, String url, File file, int startOffset, int endOffset) {
        this.url = url;
        this.file = file;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        RandomAccessFile threadFile = null;
        BufferedInputStream inStream = null;
        byte[] buffer = new byte[4096];
        int length = 0;
        HttpURLConnection con = null;
        URL url = null;
        try {
            url = new URL(this.url);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setRequestMethod("GET");
            // Builds a header such as bytes=0-99 for the first 100 bytes; HTTP treats both ends as
            // inclusive.
            String range = "bytes=" + startOffset + "-" + endOffset;
            con.setRequestProperty("Range", range);
            con.setAllowUserInteraction(true);
            // Each thread opens its own "rwd" handle and seeks to its own start, so writes from
            // different threads land in separate regions of one file.
            threadFile = new RandomAccessFile(this.file, "rwd");
            threadFile.seek(startOffset);
            // A server that ignores Range answers 200 with the whole file. In that case nothing is
            // read, the thread ends unfinished, and the coordinator reports failure.
            if (con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) { // 説明支持断点续传
                inStream = new BufferedInputStream(con.getInputStream(), 1024);
                // Reads at most 1024 bytes per call even though the buffer holds 4096. The loop
                // stops once the range is covered or the stream ends.
                while (startOffset <= endOffset && (length = inStream.read(buffer, 0, 1024)) != -1) {
                    threadFile.write(buffer, 0, length);
                    startOffset += length;
                    // Counts only the part of the last chunk that lies inside the range. Example:
                    // endOffset 999 and a 200-byte read from 900 make startOffset 1100; the
                    // overshoot is 101, so 200 - 101 + 1 = 100 bytes are counted.
                    if (startOffset > endOffset) {
                        addProgress(length - (startOffset - endOffset) + 1);
                    } else {
                        addProgress(length);
                    }
                }
                // Reached both when the range is covered and when the stream ends first.
                finished = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (threadFile != null)
                    threadFile.close();
                if (inStream != null)
                    inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void addProgress(int count) {
        // Called from run on this thread; the volatile write makes each new total visible to the
        // polling coordinator.
        downloaded += count;
    }
}
