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
 * text lines, written as a real PDF 1.4 file (A4 pages, uncompressed text objects, a
 * cross-reference table). Android's PdfDocument writes nothing under Robolectric, so the file is put
 * together by hand. All text is set in PDF's predefined Chinese font: a Type0 font over STSong-Light
 * with the UniGB-UCS2-H encoding, its strings UTF-16BE hex, which readers render with their own
 * fonts (no font file is embedded). So the program's Chinese names print as well as Latin text;
 * characters outside the Basic Multilingual Plane and control characters print as '?'. Headings are
 * set bold by stroking the glyphs' outlines too.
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

    /** Text styles: bold or not, size in points. */
    protected static final int STYLE_TITLE = 0;
    protected static final int STYLE_HEADING = 1;
    protected static final int STYLE_TEXT = 2;
    private static final boolean[] STYLE_BOLD = {true, true, false};
    private static final int[] STYLE_SIZE = {20, 14, 11};
    /** Space before a line of each style, in points. */
    private static final int[] STYLE_SPACE = {0, 12, 3};
    /**
     * The widths (thousandths of an em) given to ASCII's characters 32-126, the font's CIDs 1-95:
     * Helvetica's, so Latin text is spaced proportionally. Other characters are an em wide.
     */
    private static final int[] ASCII_WIDTHS = {
            278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278, 556,
            556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556, 1015, 667,
            667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778, 667, 778, 722,
            667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556, 333, 556, 556, 500,
            556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556, 556, 556, 333, 500, 278,
            556, 500, 722, 500, 500, 500, 334, 260, 334, 584
    };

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
            int maxWidth = Math.max(5000, (PAGE_WIDTH - 2 * MARGIN - line.indent) * 1000 / size);
            boolean first = true;
            for (String part : wrap(line.text, maxWidth)) {
                int advance = size + 4 + (first ? STYLE_SPACE[line.style] : 0);
                first = false;
                if (y - advance < MARGIN) {
                    page = new StringBuilder();
                    pages.add(page);
                    y = PAGE_HEIGHT - MARGIN;
                }
                y -= advance;
                appendText(page, STYLE_BOLD[line.style], size, MARGIN + line.indent, y, part);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            appendText(pages.get(i), false, 9, PAGE_WIDTH / 2 - 20, FOOTER_Y,
                    (i + 1) + " / " + pages.size());
        }
        return pages;
    }

    /** One text object; bold text is filled and stroked (render mode 2), plain text only filled. */
    private static void appendText(StringBuilder page, boolean bold, int size, int x, int y, String text) {
        page.append("BT /F1 ").append(size).append(" Tf ").append(bold ? "2 Tr 0.4 w " : "0 Tr ")
                .append(x).append(' ').append(y).append(" Td <").append(hex(text)).append("> Tj ET\n");
    }

    /** Splits text into parts at most maxWidth (thousandths of an em) wide, at a space if there is one. */
    private static List<String> wrap(String text, int maxWidth) {
        List<String> parts = new ArrayList<String>();
        String rest = text;
        while (true) {
            int end = 0;
            int width = 0;
            while (end < rest.length() && width + width(rest.charAt(end)) <= maxWidth) {
                width += width(rest.charAt(end++));
            }
            if (end == rest.length()) {
                break;
            }
            int cut = rest.lastIndexOf(' ', end);
            if (cut <= 0) {
                cut = Math.max(1, end);
            }
            parts.add(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
        }
        parts.add(rest);
        return parts;
    }

    /** A character's width in thousandths of an em, as the font's /W gives it. */
    private static int width(char c) {
        return c >= 32 && c <= 126 ? ASCII_WIDTHS[c - 32] : 1000;
    }

    /**
     * The body of a PDF hex string: the text's UTF-16BE code units (UCS-2), four hex digits each;
     * control characters and characters outside the Basic Multilingual Plane as '?'.
     */
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                i++;
            }
            if (c < 32 || Character.isSurrogate(c)) {
                c = '?';
            }
            sb.append(String.format(Locale.US, "%04X", (int) c));
        }
        return sb.toString();
    }

    private byte[] toPdf() {
        List<StringBuilder> pages = layOut();
        // Objects: 1 catalog, 2 page tree, 3 the font, 4 its CID font, 5 info, 6 the font's
        // descriptor, then a page and its content each.
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(7 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
                + " /DescendantFonts [4 0 R] >>");
        StringBuilder widths = new StringBuilder();
        for (int width : ASCII_WIDTHS) {
            widths.append(widths.length() == 0 ? "" : " ").append(width);
        }
        objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >>"
                + " /FontDescriptor 6 0 R /DW 1000 /W [1 [" + widths + "]] >>");
        objects.add("<< /Title <FEFF" + hex(documentTitle) + "> /Producer (MaxiAP) >>");
        objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (8 + 2 * i) + " 0 R >>");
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
