/*
 * Static helpers: two pixel-accurate hit tests and a hardware-address lookup. Each hit test checks
 * a single point against a sprite box and returns the overlapping 1×1 rectangle only when the
 * sprite pixel under that point is visible. The lookup returns a network interface's hardware
 * address as a lowercase hex string, or ERROR.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class GameUtils
{
    String tag;
    String name;
    String title;
    String text;
    String label;
    int index;
    int size;
    int width;
    int height;
    int count;
    int rank;
    int level;
    int score;
    int sequence;
    long timestamp;
    
    public GameUtils() {
        super();
    }
    
    /**
     * Tests the 1×1 point (x, y) against a 16×16 box at (x2, y2), then samples the image at the
     * point's offset inside the box plus the frame origin (i, j). Example: point (105, 203), box
     * at (100, 200) and frame at (32, 0) sample pixel (37, 3). A nonzero alpha returns the 1×1
     * rectangle at (105, 203); otherwise the result is null. The sampled pixel must lie inside the
     * image, or getRGB throws.
     */
    public static Rectangle pixelIntersection(final int x, final int y, final BufferedImage bufferedImage, final int x2, final int y2, final int n, final int n2, final int i, final int j) {
        final Rectangle rectangle;
        (rectangle = new Rectangle()).x = x;
        rectangle.y = y;
        rectangle.width = 1;
        rectangle.height = 1;
        final Rectangle rectangle2;
        (rectangle2 = new Rectangle()).x = x2;
        rectangle2.y = y2;
        rectangle2.width = 16;
        rectangle2.height = 16;
        if (rectangle.intersects(rectangle2)) {
            final Rectangle intersection = rectangle.intersection(rectangle2);
            if ((bufferedImage.getRGB(i + (intersection.x - x2), j + (intersection.y - y2)) >>> 24) > 0) {
                return intersection;
            }
        }
        return null;
    }
    
    /**
     * Same test against a box inset by n: it starts at (x2 + n, y2 + n) and shrinks by n in width
     * and height, so with n = 2 a 32-wide box at x2 = 100 covers x 102 to 131. The pixel offset is
     * measured from the inset corner, not from (x2, y2).
     */
    public static Rectangle opaquePixelIntersection(final int x, final int y, final BufferedImage bufferedImage, final int x2, final int y2, final int width, final int height, final int i, final int j, final int n) {
        final Rectangle rectangle;
        (rectangle = new Rectangle()).x = x;
        rectangle.y = y;
        rectangle.width = 1;
        rectangle.height = 1;
        final Rectangle rectangle2;
        (rectangle2 = new Rectangle()).x = x2 + n;
        rectangle2.y = y2 + n;
        rectangle2.width = width - n;
        rectangle2.height = height - n;
        if (rectangle.intersects(rectangle2)) {
            final Rectangle intersection = rectangle.intersection(rectangle2);
            final int rgb;
            // pure red pixels do not count as a hit
            if ((rgb = bufferedImage.getRGB(i + (intersection.x - rectangle2.x), j + (intersection.y - rectangle2.y))) >>> 24 > 0 && ((rgb >> 16 & 0xFF) != 0xFF || (rgb >> 8 & 0xFF) != 0x0 || (rgb & 0xFF) != 0x0)) {
                return intersection;
            }
        }
        return null;
    }
    
    /**
     * Walks the interfaces in enumeration order and hex-encodes each hardware address. The first
     * address that is neither of the two listed values and does not start with the listed prefix
     * is returned at once.
     */
    public static String getMacAddress() {
        String s = null;
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            Label_0157: {
                while (true) {
                    if (!networkInterfaces.hasMoreElements()) {
                        break Label_0157;
                    }
                    final byte[] hardwareAddress;
                    if ((hardwareAddress = networkInterfaces.nextElement().getHardwareAddress()) != null) {
                        final byte[] array = hardwareAddress;
                        s = "";
                        for (int i = 0; i < array.length; ++i) {
                            // Adding 256 forces three hex digits, so substring(1) keeps a
                            // zero-padded pair: byte 0x0A gives 266, then "10a", then "0a".
                            s += Integer.toString((array[i] & 0xFF) + 256, 16).substring(1);
                        }
                        if (s != null && s.length() > 0 && s.compareTo("00000000000000e0") != 0 && s.compareTo("020054554e01") != 0 && !s.startsWith("001c42")) {
                            break;
                        }
                        continue;
                    }
                }
                return s;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when the interfaces run out or an exception is caught. The last address encoded
        // is returned even if it matched a skipped value; ERROR is returned only when no interface
        // had a hardware address.
        if (s == null || s.length() == 0) {
            s = "ERROR";
        }
        return s;
    }
}
