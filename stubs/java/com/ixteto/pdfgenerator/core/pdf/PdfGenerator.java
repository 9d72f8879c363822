package com.ixteto.pdfgenerator.core.pdf;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's PDF module com.ixteto.pdfgenerator (not served): a document made of
 * text lines, written as a real PDF 1.4 file (A4 pages, the standard Helvetica fonts, uncompressed
 * text objects, a cross-reference table). Android's PdfDocument writes nothing under Robolectric,
 * so the file is put together by hand. Text is WinAnsi (Latin-1); other characters print as '?'.
 * A subclass adds its lines in fill(); clear() lays the document out afresh and writes it to the
 * path given, synchronously.
 */
public abstract class PdfGenerator {
    private static final String TAG = "PdfGenerator";
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 50;
    private static final int FOOTER_Y = 30;

    /** Text styles: font resource name, size in points. */
    protected static final int STYLE_TITLE = 0;
    protected static final int STYLE_HEADING = 1;
    protected static final int STYLE_TEXT = 2;
    private static final String[] STYLE_FONT = {"F2", "F2", "F1"};
    private static final int[] STYLE_SIZE = {20, 14, 11};
    /** Space before a line of each style, in points. */
    private static final int[] STYLE_SPACE = {0, 12, 3};

    private final String pdfPath;
    private final List<Line> lines = new ArrayList<Line>();
    private String documentTitle = "";

    protected PdfGenerator(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    /** Adds the document's lines (addLine) and its title (setDocumentTitle). */
    protected abstract void fill();

    protected void setDocumentTitle(String title) {
        documentTitle = title == null ? "" : title;
    }

    /** One line of text in the given style, indented by indent points; long text wraps. */
    protected void addLine(int style, int indent, String text) {
        lines.add(new Line(style, indent, text == null ? "" : text));
    }

    /** Lays the document out again from fill() and writes it to the path given. */
    public void clear() {
        lines.clear();
        fill();
        File file = new File(pdfPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(toPdf());
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + pdfPath, e);
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + pdfPath, e);
                }
            }
        }
    }

    /** The content stream of each page, the lines wrapped and flowed top to bottom. */
    private List<StringBuilder> layOut() {
        List<StringBuilder> pages = new ArrayList<StringBuilder>();
        StringBuilder page = new StringBuilder();
        pages.add(page);
        int y = PAGE_HEIGHT - MARGIN;
        for (Line line : lines) {
            int size = STYLE_SIZE[line.style];
            // Helvetica averages about half an em per character.
            int maxChars = Math.max(10, (PAGE_WIDTH - 2 * MARGIN - line.indent) * 2 / size);
            boolean first = true;
            for (String part : wrap(line.text, maxChars)) {
                int advance = size + 4 + (first ? STYLE_SPACE[line.style] : 0);
                first = false;
                if (y - advance < MARGIN) {
                    page = new StringBuilder();
                    pages.add(page);
                    y = PAGE_HEIGHT - MARGIN;
                }
                y -= advance;
                appendText(page, STYLE_FONT[line.style], size, MARGIN + line.indent, y, part);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            appendText(pages.get(i), "F1", 9, PAGE_WIDTH / 2 - 20, FOOTER_Y,
                    (i + 1) + " / " + pages.size());
        }
        return pages;
    }

    private static void appendText(StringBuilder page, String font, int size, int x, int y, String text) {
        page.append("BT /").append(font).append(' ').append(size).append(" Tf ")
                .append(x).append(' ').append(y).append(" Td (").append(escape(text)).append(") Tj ET\n");
    }

    private static List<String> wrap(String text, int maxChars) {
        List<String> parts = new ArrayList<String>();
        String rest = text;
        while (rest.length() > maxChars) {
            int cut = rest.lastIndexOf(' ', maxChars);
            if (cut <= 0) {
                cut = maxChars;
            }
            parts.add(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
        }
        parts.add(rest);
        return parts;
    }

    /** A PDF string body: backslash, parentheses escaped; characters outside Latin-1 as '?'. */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '(' || c == ')') {
                sb.append('\\').append(c);
            } else if (c < 32 || c > 255) {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private byte[] toPdf() {
        List<StringBuilder> pages = layOut();
        // Objects: 1 catalog, 2 page tree, 3-4 fonts, 5 info, then a page and its content each.
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(6 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Title (" + escape(documentTitle) + ") /Producer (MaxiAP) >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (7 + 2 * i) + " 0 R >>");
            String content = pages.get(i).toString();
            objects.add("<< /Length " + content.getBytes(LATIN_1).length + " >>\nstream\n" + content + "endstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Latin-1 maps each char to one byte, so string lengths are byte offsets.
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (long offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 5 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(LATIN_1);
    }

    private static class Line {
        final int style;
        final int indent;
        final String text;

        Line(int style, int indent, String text) {
            this.style = style;
            this.indent = indent;
            this.text = text;
        }
    }
}
