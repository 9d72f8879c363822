/*
 * Builds the PDF by hand as text. The content stream of text operators comes first, then five
 * fixed dictionary objects and the stream as object 6, then a cross-reference table of each
 * object's byte offset, then a trailer naming the catalog. main only wraps pdf's bytes in one zip
 * entry. Every piece is written as Latin-1 so that one character is one byte, which keeps the
 * counted offsets and /Length exact.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Build step (android.sh): packs the asset product.zip, which holds the user manual product.pdf
 * that the About screen unpacks and shows. The manual is written from the plain text
 * src/main/product/manual.txt as a one-page A4 PDF: its first line is the title, the other lines
 * are set as they are (Helvetica, Latin-1 text).
 * Usage: java MakeProduct MANUAL_TXT ZIP_FILE
 */
public class MakeProduct {

    /**
     * A4 in PDF points, at 72 points per inch.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 50;

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[1]));
        try {
            zip.putNextEntry(new ZipEntry("product.pdf"));
            zip.write(pdf(lines));
            zip.closeEntry();
        } finally {
            zip.close();
        }
    }

    private static byte[] pdf(List<String> lines) throws IOException {
        StringBuilder content = new StringBuilder("BT\n");
        // The title baseline sits one 18-point line below the top margin: 842 - 50 - 18 = 774.
        int y = PAGE_HEIGHT - MARGIN - 18;
        content.append("/F2 18 Tf ").append(MARGIN).append(' ').append(y).append(" Td (")
                .append(escape(lines.isEmpty() ? "" : lines.get(0))).append(") Tj\n");
        // Td moves relative to the last line start, so the body starts 28 points lower, at y =
        // 746.
        content.append("/F1 10 Tf 0 -28 Td\n");
        for (int i = 1; i < lines.size(); i++) {
            // Each line moves the cursor 14 points down, with no wrapping and no new page; the
            // 54th body line sits at 746 - 14 * 53 = 4.
            content.append('(').append(escape(lines.get(i))).append(") Tj 0 -14 Td\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);

        // List position plus one is the object number, and the fixed references such as 2 0 R and
        // 6 0 R rely on that.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                + " /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // The xref entry needs the offset of the "n 0 obj" header, so it is taken before the
            // header is written.
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        offsets.add(out.size());
        write(out, (objects.size() + 1) + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
        out.write(stream);
        write(out, "endstream\nendobj\n");

        int xref = out.size();
        // Entry 0 is the required free head; with six objects the subsection covers numbers 0 to
        // 6, so Size is 7.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry must be exactly 20 bytes: a ten-digit offset, space, generation, space,
            // n, space, newline.
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    /** A PDF literal string's text: \, ( and ) escaped; characters outside Latin-1 become '?'. */
    private static String escape(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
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

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
