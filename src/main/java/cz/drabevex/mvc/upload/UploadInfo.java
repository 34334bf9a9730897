/*
 * Holds the file name, the byte counts and the done and aborted flags of one upload. Setters are
 * package-private, so only the upload classes change it, while pages read it through the getters.
 * Fields are volatile because the parsing thread writes them while other threads read them.
 */
package cz.drabevex.mvc.upload;

import java.io.Serializable;

// Progress of the upload running in the session, updated by OutputStreamListener and polled by the page.
public class UploadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private volatile String fileName;
    private volatile long bytesRead;
    private volatile long totalSize;
    private volatile boolean done;
    private volatile boolean aborted;

    public String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * These are two separate volatile writes, so a reader can see a new bytesRead paired with the
     * previous totalSize.
     */
    void setProgress(long bytesRead, long totalSize) {
        this.bytesRead = bytesRead;
        this.totalSize = totalSize;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Set from the parser's finally block, so it becomes true after both success and failure.
     * Check isAborted to tell the two apart.
     */
    void setDone(boolean done) {
        this.done = done;
    }

    public boolean isAborted() {
        return aborted;
    }

    void setAborted(boolean aborted) {
        this.aborted = aborted;
    }
}
