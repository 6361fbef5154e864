/*
 * Holds screen-size constants, read once from the GameCanvas singleton, along with drawing, random
 * and parsing helpers. The drawing helpers reset the clip to the full screen before each draw. The
 * random helpers share one Random per instance, and shuffled draws from its input through
 * randomInRange. The two code parsers turn single letters at fixed string positions into small
 * integers.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Display
{

    /**
     * Set once by the static block below, when the class initialises.
     */
    public static final int SCREEN_WIDTH;
    public static final int SCREEN_HEIGHT;
    public static final int CENTER_X;
    public static final int CENTER_Y;
    public int count;
    public Random random;
    public boolean adsEnabled;
    public boolean adShown;
    public static final int UNLOCK_STAGES[] = {
        15, 45, 100
    };

    public Display()
    {
        count = 49;
        adsEnabled = false;
        adShown = false;
        random = new Random();
    }

    public static void clipToScreen(Graphics g)
    {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public final void drawFrame(Graphics g, int color, int x, int y, int width, int height)
    {
        clipToScreen(g);
        TextUtil.setBackColor(g, color);
        g.drawRect(x, y, width, height);
    }

    public final void fillBox(Graphics g, int color, int x, int y, int width, int height)
    {
        clipToScreen(g);
        TextUtil.setForeColor(g, color);
        g.fillRect(x, y, width, height);
    }

    /**
     * The comparison is strict, so an inner rectangle that touches any edge of the outer one
     * counts as outside.
     */
    public static boolean isRectInside(int ox, int oy, int outerW, int outerH, int ix, int iy, int innerW, int innerH)
    {
        return ix > ox && iy > oy && ix + innerW < ox + outerW && iy + innerH < oy + outerH;
    }

    private static int abs(int x)
    {
        return x >= 0 ? x : -x;
    }

    /**
     * Gives min to max - 1, since the remainder's magnitude is below max - min. For example, min
     * 2, max 5 and nextInt -7 give -7 % 3 = -1, abs 1, result 3. Equal bounds divide by zero and
     * throw.
     */
    public final int randomInRange(int min, int max)
    {
        int diff = random.nextInt() % (max - min);
        return abs(diff) + min;
    }

    /**
     * Draws without replacement and consumes the input, because each picked slot is overwritten by
     * the last unpicked element. For [a, b, c], picking index 1 gives b and leaves [a, c, c] with
     * two left to pick.
     */
    public final int[] shuffled(int arr[])
    {
        if(arr == null)
        {
            return null;
        }
        int res[] = new int[arr.length];
        int rem = arr.length;
        for(int i = 0; i < arr.length; i++)
        {
            int idx = randomInRange(0, rem);
            res[i] = arr[idx];
            arr[idx] = arr[rem - 1];
            rem--;
        }

        return res;
    }

    /**
     * Drops the first four characters of every path; a path shorter than four characters throws.
     */
    public static String[] stripPrefixes(String paths[])
    {
        String names[] = new String[paths.length];
        for(int i = 0; i < paths.length; i++)
        {
            names[i] = paths[i].substring(4);
        }

        return names;
    }

    /**
     * Each code needs at least four characters, because the type letter is read at index 1 and the
     * flag letter at index 3.
     */
    public final int[][] parseCodes(String codes[])
    {
        int parsed[][] = new int[codes.length][2];
        for(int i = 0; i < codes.length; i++)
        {
            parsed[i][0] = parseTypeCode(codes[i].charAt(1));
            parsed[i][1] = parseFlagCode(codes[i].charAt(3));
        }

        return parsed;
    }

    private static int parseTypeCode(char c)
    {
        if(c == 't')
        {
            return 0;
        }
        if(c == 's')
        {
            return 1;
        }
        if(c == 'm')
        {
            return 2;
        }
        if(c == 'l')
        {
            return 3;
        }
        if(c == 'f')
        {
            return 4;
        }
        if(c == 'r')
        {
            return 5;
        }
        if(c == 'q')
        {
            return 6;
        }
        if(c == 'e')
        {
            return 7;
        }
        if(c == 'v')
        {
            return 8;
        }
        if(c == 'b')
        {
            return 9;
        }
        if(c == 'c')
        {
            return 10;
        }
        // Any unlisted letter falls back to 0, the same as 't'; only 'o' yields -1.
        return c != 'o' ? 0 : -1;
    }

    private static int parseFlagCode(char c)
    {
        if(c == 'n')
        {
            return 0;
        }
        if(c == 'h')
        {
            return 1;
        }
        if(c == 'u')
        {
            return 2;
        }
        return c != 'o' ? 0 : -1;
    }

    /**
     * Draws one full-width line per row from fromY to toY - 1, stepping each channel linearly with
     * integer division, so the target colour itself is never drawn. For red 0 to 100 over four
     * rows, the lines get 0, 25, 50 and 75. When toY is not above fromY, nothing is drawn.
     */
    public final void drawInterpolatedLines(Graphics g, int fromR, int fromG, int fromB, int toR, 
            int toG, int toB, int fromY, int toY)
    {
        int x = 0;
        int y = 0;
        int x2 = SCREEN_WIDTH;
        clipToScreen(g);
        for(int offset = 0; offset < toY - fromY; offset++)
        {
            int y1 = fromY + offset;
            drawColoredLine(g, (fromR + ((toR - fromR) * offset) / (toY - fromY)), (fromG + ((toG - fromG) * offset) / (toY - fromY)), (fromB + ((toB - fromB) * offset) / (toY - fromY)), x, y1, x2, y1);
        }

    }

    private static void drawColoredLine(Graphics g, int r, int gr, int b, int x1, int y1, int x2, int y2)
    {
        g.setColor(r, gr, b);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Phases other than 1 and 2 leave the current colour unchanged.
     */
    public static void setPaletteColor(Graphics g, int phase)
    {
        if(phase == 1)
        {
            g.setColor(0xfff010);
            return;
        }
        if(phase == 2)
        {
            g.setColor(0xfefeff);
        }
    }

    static
    {
        // make sure the canvas singleton exists before reading its screen size
        GameCanvas.getInstance();
        SCREEN_WIDTH = GameCanvas.screenWidth;
        SCREEN_HEIGHT = GameCanvas.screenHeight;
        CENTER_X = SCREEN_WIDTH / 2;
        CENTER_Y = SCREEN_HEIGHT / 2;
    }
}
