package com.evrono.commerce;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's print path under Robolectric, which has neither PdfDocument's native part (Skia's PDF
 * writer) nor a print service: PdfDocument keeps the pages' drawn text and writes it after a PDF
 * header, and PrintManager keeps the job it is handed. Use with
 * {@code @Config(shadows = {PrintShadows.Pdf.class, PrintShadows.Page.class, PrintShadows.Print.class})}.
 */
public class PrintShadows {

    static class TextCanvas extends Canvas {
        final StringBuilder text = new StringBuilder();

        @Override
        public void drawText(String s, float x, float y, Paint paint) {
            text.append(s).append('\n');
        }
    }

    @Implements(PdfDocument.class)
    public static class Pdf {
        private final List<PdfDocument.PageInfo> pages = new ArrayList<PdfDocument.PageInfo>();
        private final StringBuilder text = new StringBuilder();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
            return Shadow.newInstance(PdfDocument.Page.class, new Class[]{}, new Object[]{});
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            pages.add(null);
            text.append(((Page) Shadow.extract(page)).canvas.text);
        }

        @Implementation
        protected List<PdfDocument.PageInfo> getPages() {
            return pages;
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            out.write(("%PDF-1.4\n" + text).getBytes(StandardCharsets.UTF_8));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfDocument.Page.class)
    public static class Page {
        final TextCanvas canvas = new TextCanvas();

        @Implementation
        protected Canvas getCanvas() {
            return canvas;
        }
    }

    @Implements(PrintManager.class)
    public static class Print {
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }

        /**
         * The PDF handed to the print service in the last job (the file behind its adapter),
         * null when nothing was handed over or the adapter does not finish its layout.
         */
        static String printed() throws IOException {
            if (adapter == null)
                return null;
            final boolean[] done = {false};
            adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                    new PrintDocumentAdapter.LayoutResultCallback() {
                        @Override
                        public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                            done[0] = true;
                        }
                    }, new Bundle());
            File pdf = ((Utils.PdfPrintAdapter) adapter).pdf;
            return done[0] ? new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8) : null;
        }
    }
}
