/*
 * Parses a multipart request into DWR form fields with Commons FileUpload. Progress goes into one
 * UploadInfo through an OutputStreamListener. Both objects are put into the session only when a
 * named file part begins, so form fields and empty file inputs leave the session untouched. Every
 * outcome ends with done set, and a failure also sets aborted before the ServerException is
 * thrown.
 */
package cz.drabevex.mvc.upload;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.directwebremoting.dwrp.FileUpload;
import org.directwebremoting.extend.FormField;
import org.directwebremoting.extend.ServerException;
import org.directwebremoting.extend.SimpleInputStreamFactory;

/**
 * DWR's parser of multipart calls (config parameter org.directwebremoting.dwrp.FileUpload). While the request
 * streams in, its UploadInfo and OutputStreamListener sit in the session under UPLOAD_INFO_ and PROGRESS_LISTENER_;
 * an aborted or failed upload fails the call.
 */
public class MvcFileUpload implements FileUpload {

    @Override
    public Map<String, FormField> parseRequest(HttpServletRequest request) throws ServerException {
        // getSession() creates a session when there is none, so the attributes below always have
        // somewhere to go.
        HttpSession session = request.getSession();
        UploadInfo uploadInfo = new UploadInfo();
        OutputStreamListener listener = new OutputStreamListener(uploadInfo);

        DiskFileItemFactory factory = new DiskFileItemFactory() {
            @Override
            public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
                // a file part without a file name (nothing chosen) reports no progress
                if (!isFormField && !fileName.isEmpty()) {
                    uploadInfo.setFileName(fileName);
                    // Each named file part writes the same two objects again, so a multi-file
                    // request keeps one UploadInfo whose fileName is the latest part's name.
                    session.setAttribute("UPLOAD_INFO_", uploadInfo);
                    session.setAttribute("PROGRESS_LISTENER_", listener);
                }
                return super.createItem(fieldName, contentType, isFormField, fileName);
            }
        };
        ServletFileUpload upload = new ServletFileUpload(factory);
        // The listener copies bytesRead and contentLength into uploadInfo on every callback. Once
        // uploadInfo is aborted it throws, which ends parseRequest in the catch below.
        upload.setProgressListener(listener);
        try {
            Map<String, FormField> fields = new HashMap<String, FormField>();
            for (FileItem item : upload.parseRequest(request)) {
                // A form field keeps only its string value. A file part keeps its name, content
                // type, size and a stream over the stored item.
                FormField field = item.isFormField()
                        ? new FormField(item.getString())
                        : new FormField(item.getName(), item.getContentType(), item.getSize(), new SimpleInputStreamFactory(item.getInputStream()));
                // A repeated field name keeps only the last item parsed.
                fields.put(item.getFieldName(), field);
            }
            return fields;
        } catch (Exception e) {
            // Any failure sets aborted, including the listener's own abort exception, so a poller
            // can tell failure from success once done is set.
            uploadInfo.setAborted(true);
            throw new ServerException("Upload failed: " + e.getMessage(), e);
        } finally {
            // finally runs after both the return and the throw, so done is true however parsing
            // ends.
            uploadInfo.setDone(true);
        }
    }
}
