/*
 * Splits a file of known size into threadCount contiguous byte ranges, starts one
 * RangeDownloadThread per range, then polls them and reports through a Handler. Message code 1
 * carries the summed downloaded byte count as obj, sent at most about every 200 ms. Code 2 means
 * every range finished, and code 3 means a range thread died unfinished, which stops polling.
 */
package com.solvatro.app.ejianlian.coach.download;

import android.os.Handler;

import java.io.File;

public class SegmentedDownloader extends Thread {
    private String url;
    private File file;
    private int totalSize;
    private int threadCount;
    private int blockSize;
    private int totalDownloaded = 0;
    private RangeDownloadThread[] threads;
    private Handler handler;

    public SegmentedDownloader(Handler handler, String url, File file, int totalSize, int threadCount) {
        this.url = url;
        this.file = file;
        this.totalSize = totalSize;
        this.threadCount = threadCount;
        this.handler = handler;
        // Ceiling division, so threadCount must be nonzero or this throws ArithmeticException.
        // Example: 1000 bytes over 3 threads gives blockSize 334, so ranges start at 0, 334 and
        // 668.
        blockSize = totalSize % threadCount == 0 ? totalSize / threadCount : totalSize / threadCount + 1;
    }

    @Override
    public void run() {
        super.run();
        threads = new RangeDownloadThread[threadCount];
        int endOffset;
        for (int i = 0; i < threadCount; i++) {
            // Every range but the last ends just before the next block. The last takes its end
            // from totalSize and absorbs the rounding, so with 1000 and 3 the ranges are 0-333,
            // 334-667 and 668-1000.
            if (i + 1 != threadCount) {
                endOffset = (i + 1) * blockSize - 1;
            } else {
                endOffset = totalSize;
            }
            threads[i] = new RangeDownloadThread(this, url, file, blockSize * i, endOffset);
            threads[i].start();
        }
        boolean isFinished = false;
        long time = System.currentTimeMillis();
        while (!isFinished) {
            // Reset on every pass because each thread's counter is already cumulative.
            totalDownloaded = 0;
            isFinished = true;
            for (int i = 0; i < threadCount; i++) {
                totalDownloaded += threads[i].getDownloaded();
                if (!threads[i].isFinished()) {
                    isFinished = false;
                }
                // A range thread that ended without finishing failed: the download fails.
                if (!threads[i].isAlive() && !threads[i].isFinished()) {
                    handler.obtainMessage(3).sendToTarget();
                    return;
                }
            }
            // 只要系统时间间隔>200ms则返回调用 或 下载任务单元完成则调用
            if (System.currentTimeMillis() - time > 200 || isFinished) {
                time = System.currentTimeMillis();
                if (isFinished) { // 下载完成
                    handler.obtainMessage(2).sendToTarget();
                } else { // 通知目前已经下载完成的数据长度
                    // obtainMessage(what, obj) boxes the int total into an Integer carried as obj.
                    handler.obtainMessage(1, totalDownloaded).sendToTarget();
                }
            }
        }
    }
}
