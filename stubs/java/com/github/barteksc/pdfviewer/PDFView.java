/*
 * Configurator.load reads the whole file into memory, Reader turns its objects into Page records
 * of size and positioned text runs, and show() stores them so onDraw paints only the current page,
 * scaled to fit above its label. Unlike the library, which decodes on a background thread and
 * renders page bitmaps with a native PDF engine, this stub draws no images, paths or embedded font
 * shapes. It also parses only uncompressed object layouts, so files whose objects sit in
 * compressed object streams give no page tree.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for barteksc's AndroidPdfViewer PDFView (the library is not served; the app used it
 * shrunk). It reads the PDF itself: the page tree, each page's size and the text its content
 * stream shows (plain or Flate streams; Tf/Td/TD/Tm/T* positions, Tj/TJ/' strings, one byte a
 * character, or UTF-16BE in a Type0 font with a UCS-2 or UTF-16 encoding such as UniGB-UCS2-H).
 * It shows one page at a time, drawn plainly as a white sheet with that text, and "page / count"
 * under it; a swipe (vertical unless swipeHorizontal) turns the page. Images and vector drawing
 * are not shown (android.graphics.pdf.PdfRenderer does not run under Robolectric).
 */
public class PDFView extends View {
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF_16BE = Charset.forName("UTF-16BE");
    private static final float DEFAULT_WIDTH = 595f;
    private static final float DEFAULT_HEIGHT = 842f;

    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Page> pages = new ArrayList<Page>();
    private int currentPage = 0;
    private boolean swipeHorizontal = false;
    private OnPageChangeListener onPageChangeListener;
    private float downX;
    private float downY;

    /**
     * The library's PDFView is a RelativeLayout that holds its own scroll handle and render state;
     * this stub is a bare View whose whole state is the fields above.
     */
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The page shown, from 0. */
    public int getCurrentPage() {
        return currentPage;
    }

    public void jumpTo(int page) {
        if (pages.isEmpty()) {
            return;
        }
        int target = Math.max(0, Math.min(page, pages.size() - 1));
        if (target != currentPage) {
            currentPage = target;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pages.size());
            }
            invalidate();
        }
    }

    /**
     * The library scrolls pages continuously, flings and zooms by pinch or double tap; here
     * touch-down is only recorded, and a release more than 48 dp away along the swipe axis moves
     * exactly one page. A swipe of 30 dp does nothing, and no gesture zooms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float delta = swipeHorizontal ? event.getX() - downX : event.getY() - downY;
                float threshold = 48 * getResources().getDisplayMetrics().density;
                if (delta < -threshold) {
                    jumpTo(currentPage + 1);
                } else if (delta > threshold) {
                    jumpTo(currentPage - 1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pages.isEmpty()) {
            return;
        }
        Page page = pages.get(currentPage);
        float pad = 8 * getResources().getDisplayMetrics().density;
        float labelHeight = labelPaint.getTextSize() * 2;
        // Fit-to-view scale: the view 1080 by 1920 px at density 1 with an A4 page of 595 by 842
        // gives min(1064/595, 1876/842) = min(1.79, 2.23), so the width decides.
        float scale = Math.min((getWidth() - 2 * pad) / page.width,
                (getHeight() - 2 * pad - labelHeight) / page.height);
        if (scale <= 0) {
            return;
        }
        float left = (getWidth() - page.width * scale) / 2;
        float top = pad;
        canvas.drawRect(left, top, left + page.width * scale, top + page.height * scale, pagePaint);
        for (TextRun run : page.texts) {
            textPaint.setTextSize(Math.max(1f, run.size * scale));
            // PDF user space has its origin at the bottom left, so y is flipped against the page
            // height. Runs are drawn in the default typeface at the font size only, and any
            // rotation or scaling in a Tm matrix is ignored.
            canvas.drawText(run.text, left + run.x * scale, top + (page.height - run.y) * scale, textPaint);
        }
        // The library draws no page counter on the view; this label exists only in the stub.
        canvas.drawText((currentPage + 1) + " / " + pages.size(), getWidth() / 2f,
                top + page.height * scale + labelHeight * 0.75f, labelPaint);
    }

    private void show(List<Page> loaded, int defaultPage, boolean horizontal, OnPageChangeListener listener) {
        pages = loaded;
        swipeHorizontal = horizontal;
        onPageChangeListener = listener;
        currentPage = Math.max(0, Math.min(defaultPage, pages.size() - 1));
        invalidate();
    }

    /** Options of one load, as the library's Configurator takes them. */
    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private boolean swipeHorizontal = false;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /** Reads the document and shows its default page; errors go to the error listener. */
        public void load() {
            // Reading and parsing run on the calling thread, so loadComplete and onPageChanged
            // fire before load returns. In the library, load returns at once and these callbacks
            // come later from its decoding task. Password-protected files cannot be opened here.
            List<Page> loaded;
            try {
                loaded = new Reader(readAll(file)).readPages();
            } catch (IOException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            show(loaded, defaultPage, swipeHorizontal, onPageChangeListener);
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(loaded.size());
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, loaded.size());
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class Page {
        float width = DEFAULT_WIDTH;
        float height = DEFAULT_HEIGHT;
        final List<TextRun> texts = new ArrayList<TextRun>();
    }

    private static class TextRun {
        final float x;
        final float y;
        final float size;
        final String text;

        TextRun(float x, float y, float size, String text) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.text = text;
        }
    }

    /** Reads pages from an unencrypted PDF with a plain (not compressed) object layout. */
    private static class Reader {
        /**
         * The regex needs each object to close with endobj and keeps the last object for a
         * repeated number. It ignores cross-reference tables, so an incrementally updated file
         * resolves an object to its last textual copy.
         */
        private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
        private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
        private static final Pattern FONT = Pattern.compile("/([^\\s/<>\\[\\]()]+)\\s*(\\d+)\\s+\\d+\\s+R");
        private static final Pattern MEDIA_BOX = Pattern.compile(
                "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

        private final String text;
        private final Map<Integer, String> objects = new HashMap<Integer, String>();

        Reader(byte[] data) throws IOException {
            text = new String(data, LATIN_1);
            if (!text.startsWith("%PDF-")) {
                throw new IOException("not a PDF file");
            }
            Matcher m = OBJECT.matcher(text);
            while (m.find()) {
                objects.put(Integer.valueOf(m.group(1)), m.group(2));
            }
        }

        List<Page> readPages() throws IOException {
            List<Integer> pageIds = new ArrayList<Integer>();
            Integer root = null;
            for (Map.Entry<Integer, String> entry : objects.entrySet()) {
                if (dictionary(entry.getValue()).matches("(?s).*/Type\\s*/Catalog\\b.*")) {
                    root = firstRef(entry.getValue(), "/Pages");
                }
            }
            if (root == null) {
                throw new IOException("no page tree");
            }
            collectPages(root, pageIds, 0);
            List<Page> pages = new ArrayList<Page>();
            for (Integer id : pageIds) {
                pages.add(readPage(objects.get(id)));
            }
            if (pages.isEmpty()) {
                throw new IOException("no pages");
            }
            return pages;
        }

        private void collectPages(Integer id, List<Integer> pageIds, int depth) {
            String object = objects.get(id);
            if (object == null || depth > 32) {
                return;
            }
            String dict = dictionary(object);
            if (dict.matches("(?s).*/Type\\s*/Pages\\b.*")) {
                int kids = dict.indexOf("/Kids");
                if (kids < 0) {
                    return;
                }
                int end = dict.indexOf(']', kids);
                Matcher m = REF.matcher(dict.substring(kids, end < 0 ? dict.length() : end));
                while (m.find()) {
                    collectPages(Integer.valueOf(m.group(1)), pageIds, depth + 1);
                }
            } else if (dict.matches("(?s).*/Type\\s*/Page\\b.*")) {
                pageIds.add(id);
            }
        }

        private Page readPage(String object) {
            Page page = new Page();
            String dict = dictionary(object);
            Matcher box = MEDIA_BOX.matcher(dict);
            if (box.find()) {
                page.width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                page.height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            List<String> twoByteFonts = twoByteFonts(dict);
            int contents = dict.indexOf("/Contents");
            if (contents >= 0) {
                String rest = dict.substring(contents + "/Contents".length()).trim();
                // An array of /Contents streams is read in order, each appending runs to the same
                // page. A single reference stops after its first match.
                String refs = rest.startsWith("[") ? rest.substring(0, Math.max(1, rest.indexOf(']'))) : rest;
                Matcher m = REF.matcher(refs);
                while (m.find()) {
                    readText(stream(objects.get(Integer.valueOf(m.group(1)))), twoByteFonts, page.texts);
                    if (!rest.startsWith("[")) {
                        break;
                    }
                }
            }
            return page;
        }

        /**
         * The names of the page's fonts whose strings are UTF-16BE: Type0 fonts with a UCS-2 or
         * UTF-16 encoding (the page's own /Font dictionary, inline or referenced).
         */
        private List<String> twoByteFonts(String page) {
            List<String> names = new ArrayList<String>();
            int at = page.indexOf("/Font");
            if (at < 0) {
                return names;
            }
            String fonts = page.substring(at + "/Font".length()).trim();
            Matcher ref = REF.matcher(fonts);
            if (!fonts.startsWith("<<") && ref.lookingAt() && objects.containsKey(Integer.valueOf(ref.group(1)))) {
                fonts = objects.get(Integer.valueOf(ref.group(1))).trim();
            }
            int end = fonts.indexOf(">>");
            Matcher m = FONT.matcher(end < 0 ? fonts : fonts.substring(0, end));
            while (m.find()) {
                String font = objects.get(Integer.valueOf(m.group(2)));
                if (font != null && font.matches("(?s).*/Subtype\\s*/Type0\\b.*")
                        && font.matches("(?s).*/Encoding\\s*/\\S*(UCS2|UTF16)\\b.*")) {
                    names.add(m.group(1));
                }
            }
            return names;
        }

        private static String dictionary(String object) {
            int stream = object.indexOf("stream");
            return stream < 0 ? object : object.substring(0, stream);
        }

        private static Integer firstRef(String object, String key) {
            int at = object.indexOf(key);
            if (at < 0) {
                return null;
            }
            Matcher m = REF.matcher(object.substring(at + key.length()));
            return m.find() && m.start() < 4 ? Integer.valueOf(m.group(1)) : null;
        }

        /** The stream's bytes as Latin-1 text, inflated when Flate-encoded; "" when unreadable. */
        private static String stream(String object) {
            if (object == null) {
                return "";
            }
            int start = object.indexOf("stream");
            int end = object.lastIndexOf("endstream");
            if (start < 0 || end < start) {
                return "";
            }
            start += "stream".length();
            if (object.startsWith("\r\n", start)) {
                start += 2;
            } else if (object.startsWith("\n", start)) {
                start += 1;
            }
            String data = object.substring(start, end);
            if (!object.substring(0, start).contains("/FlateDecode")) {
                return data;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(data.getBytes(LATIN_1));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } catch (DataFormatException e) {
                return "";
            } finally {
                inflater.end();
            }
            return new String(out.toByteArray(), LATIN_1);
        }

        /** The text-showing operators of a content stream, with their positions and sizes. */
        private static void readText(String content, List<String> twoByteFonts, List<TextRun> runs) {
            List<String> operands = new ArrayList<String>();
            boolean twoByte = false;
            float size = 12;
            float leading = 0;
            float lineX = 0;
            float lineY = 0;
            int i = 0;
            int n = content.length();
            while (i < n) {
                char c = content.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '%') {
                    while (i < n && content.charAt(i) != '\n' && content.charAt(i) != '\r') {
                        i++;
                    }
                } else if (c == '(') {
                    StringBuilder sb = new StringBuilder();
                    i = readString(content, i, sb);
                    operands.add("(" + decode(sb.toString(), twoByte));
                } else if (c == '<' && i + 1 < n && content.charAt(i + 1) != '<') {
                    int end = content.indexOf('>', i);
                    end = end < 0 ? n : end;
                    operands.add("(" + decode(hex(content.substring(i + 1, end)), twoByte));
                    i = end + 1;
                } else if (c == '[' || c == ']') {
                    operands.add(String.valueOf(c));
                    i++;
                } else {
                    int start = i;
                    i++;
                    while (i < n && !Character.isWhitespace(content.charAt(i))
                            && "()<>[]/%".indexOf(content.charAt(i)) < 0) {
                        i++;
                    }
                    String token = content.substring(start, i);
                    if (c == '/' || c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                        operands.add(token);
                        continue;
                    }
                    if ("BT".equals(token)) {
                        lineX = 0;
                        lineY = 0;
                    } else if ("Tf".equals(token) && operands.size() >= 1) {
                        size = number(operands.get(operands.size() - 1), size);
                        // Tf's operands are the font name and size. For example, "/F1 10 Tf" sets
                        // size 10 and marks two-byte only if F1 is in the list.
                        twoByte = operands.size() >= 2
                                && twoByteFonts.contains(operands.get(operands.size() - 2).substring(1));
                    } else if ("TL".equals(token) && operands.size() >= 1) {
                        leading = number(operands.get(operands.size() - 1), leading);
                    } else if (("Td".equals(token) || "TD".equals(token)) && operands.size() >= 2) {
                        float ty = number(operands.get(operands.size() - 1), 0);
                        lineX += number(operands.get(operands.size() - 2), 0);
                        lineY += ty;
                        if ("TD".equals(token)) {
                            leading = -ty;
                        }
                    } else if ("Tm".equals(token) && operands.size() >= 6) {
                        lineX = number(operands.get(operands.size() - 2), 0);
                        lineY = number(operands.get(operands.size() - 1), 0);
                    } else if ("T*".equals(token)) {
                        lineY -= leading;
                    } else if ("Tj".equals(token) || "TJ".equals(token) || "'".equals(token)
                            || "\"".equals(token)) {
                        if (!"Tj".equals(token) && !"TJ".equals(token)) {
                            lineY -= leading;
                        }
                        StringBuilder shown = new StringBuilder();
                        // Kerning numbers inside TJ arrays are dropped, and the text of all string
                        // operands is joined into one run.
                        for (String operand : operands) {
                            if (operand.startsWith("(")) {
                                shown.append(operand.substring(1));
                            }
                        }
                        if (shown.length() > 0) {
                            runs.add(new TextRun(lineX, lineY, size, shown.toString()));
                        }
                    }
                    operands.clear();
                }
            }
        }

        /** Reads a literal string starting at '(' into sb; returns the index after its ')'. */
        private static int readString(String s, int at, StringBuilder sb) {
            int depth = 0;
            int i = at;
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    if (e == 'n') {
                        sb.append('\n');
                    } else if (e == 'r') {
                        sb.append('\r');
                    } else if (e == 't') {
                        sb.append('\t');
                    } else if (e >= '0' && e <= '7') {
                        int value = e - '0';
                        for (int k = 0; k < 2 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7'; k++) {
                            value = value * 8 + (s.charAt(i++) - '0');
                        }
                        sb.append((char) (value & 0xff));
                    } else if (e != '\n' && e != '\r') {
                        sb.append(e);
                    }
                } else if (c == '(') {
                    if (depth++ > 0) {
                        sb.append(c);
                    }
                } else if (c == ')') {
                    if (--depth == 0) {
                        return i;
                    }
                    sb.append(c);
                } else {
                    sb.append(c);
                }
            }
            return i;
        }

        private static String hex(String digits) {
            String clean = digits.replaceAll("\\s", "");
            if (clean.length() % 2 == 1) {
                clean = clean + "0";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i + 1 < clean.length(); i += 2) {
                try {
                    sb.append((char) Integer.parseInt(clean.substring(i, i + 2).toLowerCase(Locale.US), 16));
                } catch (NumberFormatException e) {
                    sb.append('?');
                }
            }
            return sb.toString();
        }

        /** A string's bytes (one char each) as text: UTF-16BE in a two-byte font, else as they are. */
        private static String decode(String bytes, boolean twoByte) {
            return twoByte ? new String(bytes.getBytes(LATIN_1), UTF_16BE) : bytes;
        }

        private static float number(String token, float fallback) {
            try {
                return Float.parseFloat(token);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
