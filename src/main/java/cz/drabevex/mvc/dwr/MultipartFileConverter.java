/*
 * Turns a file field of a DWR call into a MultipartFile held fully in memory. The parent
 * FileConverter reads the upload as a FileTransfer; its bytes are then copied into a private
 * UploadedFile and its stream is closed. Outbound, only the file name goes back to the page, as a
 * string.
 */
package cz.drabevex.mvc.dwr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.directwebremoting.ConversionException;
import org.directwebremoting.convert.FileConverter;
import org.directwebremoting.convert.StringConverter;
import org.directwebremoting.extend.InboundVariable;
import org.directwebremoting.extend.OutboundContext;
import org.directwebremoting.extend.OutboundVariable;
import org.directwebremoting.io.FileTransfer;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * DWR converter of an uploaded file (read by DWR as a FileTransfer) to a MultipartFile holding its bytes;
 * outbound a MultipartFile is its original file name.
 */
public class MultipartFileConverter extends FileConverter {

    @Override
    public Object convertInbound(Class<?> paramType, InboundVariable data) throws ConversionException {
        // The parent is asked for a FileTransfer whatever paramType is, so one path serves every
        // MultipartFile parameter.
        FileTransfer transfer = (FileTransfer) super.convertInbound(FileTransfer.class, data);
        // a file field with nothing chosen sends a part without a file name
        if (transfer == null || transfer.getFilename().isEmpty()) {
            return null;
        }
        // The whole file is read into memory here; try-with-resources closes the stream even when
        // reading fails, and an IOException becomes a ConversionException.
        try (InputStream in = transfer.getInputStream()) {
            return new UploadedFile(transfer.getFilename(), transfer.getMimeType(), in.readAllBytes());
        } catch (IOException e) {
            throw new ConversionException(MultipartFile.class, e);
        }
    }

    @Override
    public OutboundVariable convertOutbound(Object data, OutboundContext outctx) throws ConversionException {
        // Anything other than a MultipartFile throws ClassCastException; the page receives the
        // original file name, not the content.
        return new StringConverter().convertOutbound(((MultipartFile) data).getOriginalFilename(), outctx);
    }

    /**
     * Serializable, and holds the name, the content type and the full byte content of one upload.
     */
    private static final class UploadedFile implements MultipartFile, Serializable {
        private static final long serialVersionUID = 1L;

        private final String fileName;
        private final String contentType;
        private final byte[] content;

        UploadedFile(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }

        public String getName() {
            return fileName;
        }

        public String getOriginalFilename() {
            return fileName;
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * A named zero-byte upload is not null here but reports itself as empty.
         */
        public boolean isEmpty() {
            return content.length == 0;
        }

        public long getSize() {
            return content.length;
        }

        /**
         * Returns the held array itself rather than a copy, so a caller that changes it changes
         * later reads as well.
         */
        public byte[] getBytes() {
            return content;
        }

        public InputStream getInputStream() {
            // Each call gives a fresh stream over the same bytes, so the content can be read more
            // than once.
            return new ByteArrayInputStream(content);
        }

        public void transferTo(File dest) throws IOException {
            // Writes the bytes to dest through FileCopyUtils; since the bytes stay in memory, the
            // upload can be transferred any number of times.
            FileCopyUtils.copy(content, dest);
        }
    }
}
