/*
 * Tests file uploads to the PersonBeanContext remote context by streaming data through a pipe, so
 * a test controls when the upload's bytes arrive and when it ends. Each test loads the person
 * form, starts the upload, polls getUploadInfo for progress, and checks what the photo property
 * holds after completion, cancellation or an empty upload.
 */
package cz.drabevex.mvc.upload;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.concurrent.Future;

import org.junit.jupiter.api.*;

import cz.drabevex.mvc.WebApp.Browser;

/**
 * Caps each test, because the polling loop in slow never ends if the expected progress never
 * appears.
 */
@Timeout(60)
class MvcFileUploadTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh Browser and an
     * unconnected pipe.
     */
    Browser b = new Browser("user");
    PipedOutputStream out = new PipedOutputStream();

    String call(String method, String param) throws Exception {
        return b.call("PersonBeanContext", method, "string:" + param);
    }

    /**
     * The form is opened and a blank bean is loaded first, so the upload targets a new person.
     */
    Future<?> upload(String name, InputStream in) throws Exception {
        b.open("/person.form");
        call("loadBean", "");
        return b.upload("PersonBeanContext", "uploadFile", name, in, "string:photo");
    }

    Future<?> slow() throws Exception {
        // The 1 << 20 byte buffer, 1,048,576 bytes, takes the 99999 bytes written next without
        // blocking this thread.
        Future<?> reply = upload("big", new PipedInputStream(out, 1 << 20));
        out.write(new byte[99999]);
        while (!call("getUploadInfo", "photo").contains("done:false,fileName:\"big")) Thread.sleep(50);
        return reply;
    }

    void assertState(String info, String photo) throws Exception {
        assertTrue(call("getUploadInfo", "photo").contains(info));
        assertTrue(call("getProperty", "photo").contains("data:" + photo));
    }

    @Test
    void uploadSetsPhotoSaveKeepsIt() throws Exception {
        upload("me", new ByteArrayInputStream(new byte[3])).get();
        b.call("PersonBeanContext", "setProperty", "string:lastName", "string:X");
        // The regex keeps only the digits after ",id:" in the reply, giving the saved person's id.
        String id = call("saveBean", "save").replaceAll("(?s).*?,id:(\\d+).*", "$1");
        b.open("/person.form");
        assertTrue(call("loadBean", id).contains("photo:\"me\""));
    }

    @Test
    void progressThenResultOnce() throws Exception {
        Future<?> reply = slow();
        // Closing the pipe ends the stream, which lets the pending upload finish.
        out.close();
        reply.get();
        assertState("done:true,fileName:\"big\"", "\"big\"");
        // A second query shows a null fileName, so the finished result is reported only once while
        // the photo stays set.
        assertState("fileName:null", "\"big\"");
    }

    @Test
    void cancelAborts() throws Exception {
        Future<?> reply = slow();
        call("cancelUpload", "photo");
        // Writing more data and closing lets the cancelled request finish, and the photo must then
        // stay null.
        out.write(new byte[9999]);
        out.close();
        reply.get();
        assertState("aborted:true", "null");
    }

    @Test
    void noFileSetsNothing() throws Exception {
        // An empty file name with an empty stream leaves no upload recorded.
        upload("", InputStream.nullInputStream()).get();
        assertState("bytesRead:0,done:false,fileName:null", "null");
    }
}
