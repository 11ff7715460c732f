/*
 * Recolours in place the 4-connected region of pixels equal to targetColor around the given point.
 * It uses a scanline fill: each seed slides left to the start of its run, and the run is painted
 * rightward. While painting, one new seed per matching run in the rows above and below goes into a
 * FIFO queue, and the fill repeats until the queue is empty.
 */
package com.torlaria.gymup.appcore.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

    public FloodFill() {
    }

    public void floodFill(Bitmap bitmap, Point point, int targetColor, int replaceColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Without this check, painted pixels would still match targetColor, so the same rows would
        // be seeded again and again.
        if (targetColor != replaceColor) {
            Queue<Point> queue = new LinkedList<>();
            do {
                int x = point.x;
                int y = point.y;

                while (x > 0 && bitmap.getPixel(x - 1, y) == targetColor)
                    x--;

                boolean spanUp = false;
                boolean spanDown = false;

                while (x < width && bitmap.getPixel(x, y) == targetColor) {
                    bitmap.setPixel(x, y, replaceColor);

                    // spanUp allows only one seed per run above: with matches above at x=3..5 and
                    // at x=7, seeds are queued only at 3 and 7.
                    if (!spanUp && y > 0 && bitmap.getPixel(x, y - 1) == targetColor) {
                        queue.add(new Point(x, y - 1));
                        spanUp = true;
                    }
                    else if (spanUp && y > 0 && bitmap.getPixel(x, y - 1) != targetColor) {
                        spanUp = false;
                    }
                    if (!spanDown && y < height - 1 && bitmap.getPixel(x, y + 1) == targetColor) {
                        queue.add(new Point(x, y + 1));
                        spanDown = true;
                    }
                    else if (spanDown && y < height - 1 && bitmap.getPixel(x, y + 1) != targetColor) {
                        spanDown = false;
                    }
                    x++;
                }
            }
            while ((point = queue.poll()) != null);
        }
    }
}
