package com.elnovio.room.workbench;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workbench's document conversion as the document list runs it: a picked Word file goes to the
 * conversion server the backend names and comes back as a PDF next to the app's cache; a server
 * that refuses the file reports a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentConversionTest {

    private StubServer server;
    private Activity activity;

    static final class Result implements ImageUrlHelper.ConvertListener {
        boolean started;
        File pdf;
        String failure;
        int lastProgress = -1;

        @Override public void onConversionStart() { started = true; }
        @Override public void onConversionFailed(String message) { failure = message; }
        @Override public void onConversionSuccess(File file) { pdf = file; }
        @Override public void onConversionProgress(int progress) { lastProgress = progress; }

        boolean done() { return pdf != null || failure != null; }
    }

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Result convert(File file) throws Exception {
        Result result = new Result();
        ImageUrlHelper.convert(activity, server.httpUrl() + "/office/convert", file.getAbsolutePath(), "pdf", result);
        long end = System.currentTimeMillis() + 10000;
        while (!result.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void wordFileComesBackAsPdfOfItsText() throws Exception {
        File docx = new File(activity.getCacheDir(), "plan.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>Shared plan</w:t></w:r></w:p></w:body></w:document>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Result result = convert(docx);
        assertTrue(result.started);
        assertNull(result.failure);
        assertNotNull(result.pdf);
        assertEquals("plan.pdf", result.pdf.getName());
        assertEquals(100, result.lastProgress);
        String pdf = new String(Files.readAllBytes(result.pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("(Shared plan) Tj"));
    }

    @Test
    public void refusedFileReportsFailure() throws Exception {
        File empty = new File(activity.getCacheDir(), "empty.docx");
        assertTrue(empty.createNewFile() || empty.exists());
        Result result = convert(empty);
        assertNull(result.pdf);
        assertEquals("HTTP 400", result.failure);
    }
}
