/*
 * An immutable snapshot of a download: the bytes read so far, the total length, and whether the
 * end of stream was reached. When built by BodyWrapper, totalBytes is -1 if the length is unknown.
 */
package com.pingan.libs.okhttp.entity;

/**
 * 下载进度：已读字节、总字节、是否读完
 */
public class Progress {

    private long currentBytes;
    private long totalBytes;
    private boolean finish;

    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isFinish() {
        return finish;
    }
}
