package device.input;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video signals at a board's inputs (HDMI, TV, VGA...): which inputs carry a
 * signal is given by the run in the system property board.signal (input numbers, comma
 * separated, read on each call), and a signal's picture is colour bars with the input's name. The
 * video plane is the panel's layer under the UI, where a TV middleware shows a source; the UI
 * shows it through a transparent surface.
 */
public final class InputSignal {
    private static final int[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
            Color.MAGENTA, Color.RED, Color.BLUE};

    private static final Bitmap PLANE = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);

    private InputSignal() {
    }

    /** The video plane (1920x1080 panel pixels). */
    public static Bitmap plane() {
        return PLANE;
    }

    /** Shows the input's picture in the rectangle of the video plane, or clears the plane (name null). */
    public static synchronized void showOnPlane(String name, int x, int y, int w, int h) {
        PLANE.eraseColor(0);
        if (name != null && w > 0 && h > 0) {
            Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            draw(new Canvas(picture), name, 0);
            new Canvas(PLANE).drawBitmap(picture, x, y, null);
        }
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
