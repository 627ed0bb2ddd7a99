/*
 * Part of the stand-in for the app's backend server (see StubServer): draws the small PNG images the
 * server hands out (picture placeholders, order QR codes, static map tiles) without java.awt.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Each image is built as an int array of 0xRRGGBB pixels, row by row, and passed to encode; the
 * methods share no state.
 */
final class Png {

    private Png() {
    }

    /** Encodes 0xRRGGBB pixels, row by row, as an 8-bit RGB PNG. */
    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                // One scanline is a filter-type byte, left at 0 (no filter), then three bytes per
                // pixel, so rgb must hold at least w*h entries.
                byte[] row = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        row[1 + x * 3] = (byte) (p >> 16);
                        row[2 + x * 3] = (byte) (p >> 8);
                        row[3 + x * 3] = (byte) p;
                    }
                    // Every row, filter byte included, goes through the zlib deflater, whose
                    // stream becomes the IDAT chunk.
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            // IHDR data: width and height are filled in below, then bit depth 8, colour type 2
            // (RGB), and compression, filter and interlace methods 0.
            byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(ihdr, 0, w);
            putInt(ihdr, 4, h);
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A picture placeholder whose colours and stripe pattern follow from its name. */
    static byte[] placeholder(String name) {
        // The seed is the name's hash, so the same name always gives the same picture.
        int w = 320, h = 200, seed = name.hashCode();
        // OR-ing 0x404040 onto the seed masked with 0xBFBFBF keeps each channel from 0x40 to 0xFF;
        // light mixes in 55% white, so base 0x404040 gives light 0xA9A9A9.
        int base = 0x404040 | (seed & 0xBFBFBF), light = blend(base, 0xFFFFFF, 0.55);
        // seed >> 8 is never Integer.MIN_VALUE, so abs is non-negative and the stripe width runs
        // from 16 to 39 pixels.
        int step = 16 + (Math.abs(seed >> 8) % 24);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx = x - w / 2, dy = y - h / 2;
                // A white disc of radius h/4 = 50 px at the centre lies over diagonal bands that
                // alternate base and light every step pixels.
                boolean disc = dx * dx + dy * dy < (h / 4) * (h / 4);
                px[y * w + x] = disc ? 0xFFFFFF : ((x + y) / step) % 2 == 0 ? base : light;
            }
        }
        return encode(w, h, px);
    }

    /** A QR code of the given text. */
    static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // The size is read back from the matrix rather than assumed to be 240.
            int w = m.getWidth(), h = m.getHeight();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    px[y * w + x] = m.get(x, y) ? 0x000000 : 0xFFFFFF;
                }
            }
            return encode(w, h, px);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A street-map-like tile around lat/lng: blocks and roads placed from the coordinates, a red pin in the middle. */
    static byte[] map(double lat, double lng) {
        int w = 400, h = 240;
        int[] px = new int[w * h];
        // The grid shifts with the position at 20000 px per degree modulo the 60 px cell, e.g. lng
        // 0.0015 gives ox 30; a negative remainder is absorbed by floorMod below.
        int ox = (int) Math.round(lng * 20000) % 60, oy = (int) Math.round(lat * 20000) % 60;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int gx = Math.floorMod(x + ox, 60), gy = Math.floorMod(y + oy, 60);
                // The first 6 px of each 60 px cell are white road; a block is green when its
                // column plus row index is a multiple of 5, beige otherwise.
                int c = gx < 6 || gy < 6 ? 0xFFFFFF : ((x + ox) / 60 + (y + oy) / 60) % 5 == 0 ? 0xC8E6C9 : 0xECE7DF;
                int dx = x - w / 2, dy = y - h / 2 + 10;
                // The red pin is a disc of radius 9 (81 is 9 squared), centred 10 px above the
                // middle, plus a triangle below that narrows from half-width 9 at dy 1 to 1 at dy
                // 13.
                if (dx * dx + dy * dy <= 81 || (dy > 0 && dy < 14 && Math.abs(dx) <= 9 - dy * 9 / 14)) {
                    c = 0xE53935;
                }
                px[y * w + x] = c;
            }
        }
        return encode(w, h, px);
    }

    private static int blend(int a, int b, double t) {
        // Each channel is mixed linearly and truncated; t = 0 gives a, t = 1 gives b.
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        // The length counts only the data, while the CRC covers type and data.
        putInt(len, 0, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        // Casting the CRC's long value to int keeps its low 32 bits, which putInt writes
        // big-endian.
        putInt(c, 0, (int) crc.getValue());
        out.write(len, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
