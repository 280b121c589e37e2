package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app servers' web pages and image host: HTML page frames and solid-colour PNG images
 * (written by hand, no image library), used by {@link StandInServer}.
 */
final class Pages {

    private Pages() {
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A mobile page; body is HTML. ajaxRefreshByMobile is what the app calls on the page when it resumes. */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;line-height:1.6}img{max-width:100%}"
                + "table{width:100%;border-collapse:collapse}td{border-bottom:1px solid #ddd;padding:4px}</style>"
                + "<script>function ajaxRefreshByMobile(){location.reload();}</script>"
                + "</head><body><h2>" + esc(title) + "</h2>\n" + body + "\n</body></html>";
    }

    /** An image named "seed_WxH" (e.g. "1001-0_240x160"); a name without a size gives 120x120. */
    static StandInServer.Reply image(String name) {
        int w = 120;
        int h = 120;
        int us = name.lastIndexOf('_');
        if (us > 0) {
            String[] size = name.substring(us + 1).split("x");
            try {
                w = Math.max(1, Math.min(1280, Integer.parseInt(size[0])));
                h = Math.max(1, Math.min(1280, Integer.parseInt(size[1])));
                name = name.substring(0, us);
            } catch (RuntimeException e) {
                // not a size: the whole name is the seed
            }
        }
        return StandInServer.Reply.png(png(w, h, name));
    }

    /** A w x h RGB PNG in one colour derived from the seed. */
    static byte[] png(int w, int h, String seed) {
        int c = seed.hashCode();
        byte r = (byte) (64 + ((c >> 16) & 0x7f));
        byte g = (byte) (64 + ((c >> 8) & 0x7f));
        byte b = (byte) (64 + (c & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            raw[row] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = r;
                raw[row + 2 + x * 3] = g;
                raw[row + 3 + x * 3] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
