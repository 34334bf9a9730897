/*
 * Passes Commons FileUpload progress callbacks into an UploadInfo, and lets whoever holds the
 * listener flag the upload as aborted.
 */
package cz.drabevex.mvc.upload;

import java.io.Serializable;

import org.apache.commons.fileupload.ProgressListener;

// Progress listener of an upload; once aborted, the next progress callback stops the upload.
public class OutputStreamListener implements ProgressListener, Serializable {
    private static final long serialVersionUID = 1L;

    private final UploadInfo uploadInfo;

    public OutputStreamListener(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    @Override
    public void update(long bytesRead, long contentLength, int items) {
        // The exception leaves the parser's read, so the whole request parse fails instead of
        // skipping the remaining parts.
        if (uploadInfo.isAborted()) {
            throw new IllegalStateException("Upload aborted");
        }
        uploadInfo.setProgress(bytesRead, contentLength);
    }

    /**
     * Only sets the flag. The upload stops at the parser's next progress callback, not at once.
     */
    public void abort() {
        uploadInfo.setAborted(true);
    }
}
