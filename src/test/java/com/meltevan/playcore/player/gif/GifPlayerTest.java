/*
 * Robolectric tests of the GIF player. gif() writes a two-frame animated GIF with javax.imageio.
 * The first test plays it through PlayExample and samples snapshot pixels in fit mode, then in
 * fill mode. The second checks that releasing a GifSurfaceView marks its GifDecoder destroyed.
 * shot() polls until one chosen pixel shows the wanted colour, so the assertions that follow check
 * other pixels of that same screen.
 */
package com.meltevan.playcore.player.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.example.DeviceSurfaceView;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.example.PlayExample.Run;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** The GIF player: its frames decoded with their delays, drawn fit or fill on the GifSurfaceView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi", shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifPlayerTest {
    /**
     * Opaque blue as an ARGB int, so it compares equal to Bitmap.getPixel results;
     * BufferedImage.setRGB uses its lower 24 bits.
     */
    private static final int BLUE = 0xFF1E88E5;

    /** A 100x100 GIF: a blue picture for 300 ms, then a red 40x40 square at (50,10) for 700 ms. */
    static File gif() throws Exception {
        // Written under target/play and overwritten on each call.
        File f = new File("target/play/anim.gif");
        f.getParentFile().mkdirs();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            // Null stream metadata keeps the writer's defaults; both frames go into this one
            // sequence.
            writer.prepareWriteSequence(null);
            // GIF delays count hundredths of a second, so 30 and 70 give the 300 ms and 700 ms.
            frame(writer, 100, BLUE, 30, 0, 0);
            frame(writer, 40, Color.RED, 70, 50, 10);
            writer.endWriteSequence();
        }
        return f;
    }

    /**
     * Fills the square frame from a single index, with i % size as x and i / size as y; for
     * example, i = 45 in a 40-pixel frame is (5, 1). The default metadata is edited in the native
     * GIF tree to set the delay and the frame's offset in the 100 × 100 picture. setFromTree must
     * run before writeToSequence for the edits to be written.
     */
    private static void frame(ImageWriter writer, int size, int color, int delay, int x, int y) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < size * size; i++) {
            image.setRGB(i % size, i / size, color);
        }
        ImageWriteParam param = writer.getDefaultWriteParam();
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "" + delay);
        IIOMetadataNode place = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
        place.setAttribute("imageLeftPosition", "" + x);
        place.setAttribute("imageTopPosition", "" + y);
        meta.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(image, null, meta), param);
    }

    /** Lets it play (up to 20 s) until the screen shows the colour at x, y; the screen then. */
    private static Bitmap shot(Run run, String name, int x, int y, int color) throws Exception {
        Bitmap shot = null;
        // Takes a new snapshot after each 100 ms loop, up to 200 times. If the colour never
        // appears, the last shot is returned and the caller's assertion fails on it.
        for (int i = 0; i < 200 && (shot == null || shot.getPixel(x, y) != color); i++) {
            PlayExample.loop(run, 100, null);
            shot = BitmapUtil.getBmp(PlayExample.snapshot(run.screen, name).getPath());
        }
        return shot;
    }

    @Test
    public void gifPlaysItsFramesFitThenFill() throws Exception {
        Run run = PlayExample.start("pic", gif().getPath(), -1, null, PlayExample.W, PlayExample.H);
        assertEquals(GifPlayer.class, run.core.getPlayer().getClass());
        assertTrue(run.events.contains("prepared"));
        // fit: 360x360 in the middle; the second frame's red square over the whole first picture
        Bitmap fit = shot(run, "gif-fit", 380, 100, Color.RED);
        // The 360 × 360 picture is centred on the 640-wide screen, starting at x = 140, so 100 px
        // map to 360 (× 3.6). The red square's (50..90, 10..50) then lands at x 320..464, y
        // 36..180, which holds (380, 100). (20, 180) lies in the white bar. (200, 300) maps back
        // to about (17, 83), inside the blue picture.
        assertEquals(Color.RED, fit.getPixel(380, 100));
        assertEquals(Color.WHITE, fit.getPixel(20, 180));
        assertEquals(BLUE, fit.getPixel(200, 300));

        // In fill mode the picture covers the former bars, so the point that was white must turn
        // blue.
        run.core.setDisplayMode(GifSurfaceView.GIF_FILL);
        assertEquals(BLUE, shot(run, "gif-fill", 20, 180, BLUE).getPixel(20, 180));
        run.core.stop();
        run.core.release();
    }

    @Test
    public void releaseWhileDecodingStopsTheDecoder() throws Exception {
        // The view is built directly, with a result callback that does nothing, to test release
        // without a player.
        GifSurfaceView view = new GifSurfaceView(RuntimeEnvironment.getApplication(), result -> { });
        view.setGifImage(gif().getPath());
        // The decoder is read before prepare, so the assertion checks the instance the view held
        // even if release replaces the field.
        GifDecoder decoder = ReflectionHelpers.getField(view, "gifDecoder");
        view.prepare();
        view.release();
        // Whether or not the small picture was decoded yet, the decoder is told to stop.
        assertTrue(ReflectionHelpers.<Boolean>getField(decoder, "destroyed"));
    }
}
