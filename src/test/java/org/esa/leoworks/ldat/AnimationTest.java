/*
 * Drives the animation window through the running program. The class setup starts it via TestApp
 * and writes three solid red, green and blue 32 x 24 JPEG frames. Each test opens the window with
 * openWith, presses its buttons by tool tip, answers its file choosers, and checks the list, the
 * preview, the playback or the written movie. Buttons are clicked later on the event thread, and
 * the test then waits on that thread, so modal choosers and dialogs they open do not block the
 * test. The after hook closes the window's media players and disposes the form. Two tests instead
 * use a movie written directly by JpegImagesToMovie.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.esa.leoworks.toolviews.animation.AltPlayerTest;
import org.esa.leoworks.toolviews.animation.JpegImagesToMovie;
import org.esa.leoworks.toolviews.animation.JpegToMovieForm;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bc.ceres.core.ProgressMonitor;
import com.sun.media.jai.widget.DisplayJAI;

/**
 * The animation window: JPEG frames listed, previewed, played and saved as a QuickTime movie, and
 * movies played back.
 */
public class AnimationTest {

    /**
     * One solid colour per frame, so a frame's index is also its colour's index, which the preview
     * and playback checks rely on.
     */
    private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Built once for the whole class and shared by every test.
     */
    private static File[] frames;
    private JpegToMovieForm form;

    @BeforeClass
    public static void startProgram() throws Exception {
        TestApp.start();
        frames = new File[COLORS.length];
        File folder = Files.createTempDirectory("frames").toFile();
        for (int i = 0; i < frames.length; i++) {
            // The frames are named f0.jpg, f1.jpg and f2.jpg, the names the window's list shows.
            frames[i] = jpeg(new File(folder, "f" + i + ".jpg"), 32, 24, COLORS[i]);
        }
    }

    /**
     * Fills an image of the given size with one colour, writes it as JPEG and returns the same
     * file.
     */
    private static File jpeg(File file, int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @After
    public void closeForm() throws Exception {
        // JUnit makes a new instance per test, so form is null when a test never opened the window
        // or failed before it showed.
        if (form != null) {
            // Each player is closed before the form goes, so it releases its movie.
            for (MediaPlayer player : TestApp.components(form, MediaPlayer.class)) {
                player.close();
            }
            SwingUtilities.invokeAndWait(form::dispose);
        }
    }

    /** Opens the animation window from its command and adds the JPEG files through its chooser. */
    private void openWith(File... files) throws Exception {
        // After the command, shownWindow yields the shown JpegToMovieForm, or null, which the
        // assertion reports.
        TestApp.runLater("animation");
        form = (JpegToMovieForm) TestApp.shownWindow(JpegToMovieForm.class, "", null);
        assertNotNull("animation window shown", form);
        press("Add images");
        // All files are picked in the chooser from Add images in one go. The no-op run on the
        // event thread then waits until the events the choice queued have been handled.
        TestApp.choose("", files);
        TestApp.onEdt(() -> null);
    }

    /** Presses the window's button with the tool tip, later on the event thread. */
    private void press(String toolTip) {
        // Walks every AbstractButton in the form and clicks the first whose tool tip matches
        // exactly.
        for (AbstractButton button : TestApp.components(form, AbstractButton.class)) {
            if (toolTip.equals(button.getToolTipText())) {
                // Queued rather than clicked directly: a button that opens a modal chooser or
                // dialog would otherwise hold the caller until it closed, and the test could never
                // answer it.
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
        }
        // A missing button fails the test instead of passing silently.
        throw new AssertionError("no button " + toolTip);
    }

    /** The colour in the middle of the preview. */
    private Color shownColor() throws Exception {
        return TestApp.onEdt(() -> {
            // Paints the first DisplayJAI into an image of its own size and samples pixel (16,
            // 12), the centre of the 32 x 24 frames.
            DisplayJAI display = TestApp.components(form, DisplayJAI.class).get(0);
            BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
            display.paint(image.getGraphics());
            return new Color(image.getRGB(16, 12));
        });
    }

    /**
     * JPEG is lossy, so each channel may differ by up to 29 from the colour written. A green read
     * back as (5, 250, 3) still passes.
     */
    private static void assertNear(Color expected, Color actual) {
        assertTrue(expected + " shown, not " + actual, Math.abs(expected.getRed() - actual.getRed()) < 30
                && Math.abs(expected.getGreen() - actual.getGreen()) < 30 && Math.abs(expected.getBlue() - actual.getBlue()) < 30);
    }

    @Test
    public void listedImageIsPreviewed() throws Exception {
        openWith(frames);
        JList list = TestApp.components(form, JList.class).get(0);
        // The three files are listed by name in the order chosen, so row 1 is f1.jpg.
        assertEquals(3, list.getModel().getSize());
        assertEquals("f1.jpg", list.getModel().getElementAt(1));
        TestApp.onEdt(() -> {
            list.setSelectedIndex(1);
            return null;
        });
        press("Preview selected image");
        TestApp.onEdt(() -> null);
        // Row 1 holds the green frame.
        assertNear(Color.GREEN, shownColor());
    }

    @Test
    public void movedImageChangesTheFrameOrder() throws Exception {
        openWith(frames);
        JList list = TestApp.components(form, JList.class).get(0);
        TestApp.onEdt(() -> {
            list.setSelectedIndex(2);
            return null;
        });
        // Moving row 2 up swaps it with row 1 and the selection follows it, so the preview then
        // shows the blue frame.
        press("Move selected image UP");
        TestApp.onEdt(() -> null);
        assertEquals("f2.jpg", list.getModel().getElementAt(1));
        assertEquals(1, list.getSelectedIndex());
        press("Preview selected image");
        TestApp.onEdt(() -> null);
        assertNear(Color.BLUE, shownColor());
    }

    @Test
    public void animationShowsTheFramesInTurn() throws Exception {
        openWith(frames);
        JList list = TestApp.components(form, JList.class).get(0);
        press("Start animation");
        List<Integer> shown = new ArrayList<Integer>();
        // Polls the selection every 25 ms, at most 120 times (about three seconds), and records
        // only changes until four are seen. An index of -1 (nothing selected) is skipped.
        for (int i = 0; i < 120 && shown.size() < 4; i++) {
            int index = TestApp.onEdt(list::getSelectedIndex);
            if (index >= 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != index)) {
                shown.add(index);
            }
            Thread.sleep(25);
        }
        assertEquals(4, shown.size());
        for (int i = 1; i < shown.size(); i++) {
            // Each frame must follow the one before it with wrap-around, for example 1, 2, 0, 1.
            assertEquals((shown.get(i - 1) + 1) % 3, (int) shown.get(i));
        }
        press("Stop animation");
        TestApp.onEdt(() -> null);
        int stopped = TestApp.onEdt(list::getSelectedIndex);
        // Once the stop has been handled, the selection must stay put for 300 ms.
        Thread.sleep(300);
        assertEquals(stopped, (int) TestApp.onEdt(list::getSelectedIndex));
    }

    @Test
    public void savedMovieHoldsTheFramesAtTheSlidersRate() throws Exception {
        openWith(frames);
        File movie = new File(Files.createTempDirectory("movie").toFile(), "clip.mov");
        press("Save current animation in a movie file");
        TestApp.choose("", movie);
        TestApp.onEdt(() -> null);
        assertTrue(movie.length() > 0);
        // The rate is read from the window's first slider.
        int rate = TestApp.components(form, JSlider.class).get(0).getValue();
        Player player = Manager.createRealizedPlayer(new MediaLocator(movie.toURI().toURL()));
        try {
            // Three frames at the slider's rate last 3 / rate seconds, for example 0.3 s at 10.
            assertEquals(3.0 / rate, player.getDuration().getSeconds(), 1e-6);
        } finally {
            player.close();
        }
    }

    @Test
    public void imageOfAnotherSizeStopsTheSave() throws Exception {
        // Half as wide as the other frames and written next to them, so the two images differ in
        // size.
        File small = jpeg(new File(frames[0].getParentFile(), "small.jpg"), 16, 24, Color.RED);
        openWith(frames[0], small);
        File movie = new File(Files.createTempDirectory("sizes").toFile(), "clip.mov");
        press("Save current animation in a movie file");
        TestApp.choose("", movie);
        // The save ends in this error dialog, which is closed, and no movie file may be left
        // behind.
        TestApp.closeDialog("Error Creating movie");
        assertFalse(movie.exists());
    }

    /**
     * Writes the three frames as a 32 x 24 movie at a rate of 10 with JpegImagesToMovie directly,
     * without the window.
     */
    private static File movie() throws Exception {
        File movie = new File(Files.createTempDirectory("movie").toFile(), "played.mov");
        Vector<String> paths = new Vector<String>();
        for (File frame : frames) {
            paths.add(frame.getPath());
        }
        new JpegImagesToMovie().doIt(32, 24, 10, paths, new MediaLocator(movie.toURI().toURL()), ProgressMonitor.NULL);
        return movie;
    }

    @Test
    public void movieFileIsPlayed() throws Exception {
        File movie = movie();
        openWith(frames);
        press("Open existing movie file");
        TestApp.choose("", movie);
        // Waits for the form's first player to reach Controller.Started and for its visual
        // component to be showing with a nonzero height. The assertion below fails if that never
        // happens.
        Component video = TestApp.waitFor(() -> {
            List<MediaPlayer> players = TestApp.components(form, MediaPlayer.class);
            if (players.isEmpty() || players.get(0).getState() != Controller.Started) {
                return null;
            }
            Component visual = players.get(0).getVisualComponent();
            return visual.isShowing() && visual.getHeight() > 0 ? visual : null;
        });
        assertNotNull("movie playing in the preview", video);
    }

    @Test
    public void altPlayerTestPlaysTheMovieGiven() throws Exception {
        File movie = movie();
        // main shows its own frame. The showing AltPlayerTest frame is then looked up among all
        // frames, and the last match wins.
        AltPlayerTest.main(new String[]{movie.getPath()});
        AltPlayerTest frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof AltPlayerTest && f.isShowing()) {
                frame = (AltPlayerTest) f;
            }
        }
        assertNotNull(frame);
        AltPlayerTest shown = frame;
        // Waits until the frame holds two MediaPlayers, each laid out at the movie's width of 32.
        List<MediaPlayer> players = TestApp.waitFor(() -> {
            List<MediaPlayer> found = TestApp.components(shown, MediaPlayer.class);
            return found.size() == 2 && found.get(0).getWidth() == 32 && found.get(1).getWidth() == 32 ? found : null;
        });
        assertNotNull("both players shown at the movie's size", players);
        // Players are closed before the frame is disposed so each releases its movie.
        for (MediaPlayer player : players) {
            player.close();
        }
        SwingUtilities.invokeAndWait(shown::dispose);
    }
}
