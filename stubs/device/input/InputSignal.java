package device.input;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video signals at a board's inputs (HDMI, TV, VGA...): which inputs carry a
 * signal is given by the run in the system property board.signal (input numbers, comma
 * separated, read on each call), and a signal's picture is colour bars with the input's name.
 */
public final class InputSignal {
    private static final int[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
            Color.MAGENTA, Color.RED, Color.BLUE};

    private InputSignal() {
    }

    /** The inputs that carry a signal now, in the order given. */
    public static List<Integer> present() {
        List<Integer> list = new ArrayList<Integer>();
        for (String s : System.getProperty("board.signal", "").split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(Integer.valueOf(s.trim()));
            }
        }
        return list;
    }

    /** Draws the input's bars (fill 0) or one plain colour on the holder's surface. */
    public static void show(SurfaceHolder holder, String name, int fill) {
        Canvas canvas = holder == null ? null : holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        draw(canvas, name, fill);
        holder.unlockCanvasAndPost(canvas);
    }

    /** Colour bars with the input's name, or one plain colour when fill is not 0. */
    public static void draw(Canvas canvas, String name, int fill) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        if (fill != 0) {
            canvas.drawColor(fill);
            return;
        }
        Paint paint = new Paint();
        for (int i = 0; i < BARS.length; i++) {
            paint.setColor(BARS[i]);
            canvas.drawRect(w * i / BARS.length, 0, w * (i + 1) / BARS.length, h, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, h * 2 / 5, w, h * 3 / 5, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(name, w / 2f, h / 2f + h / 24f, paint);
    }
}
