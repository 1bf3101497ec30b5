package org.esa.leoworks.ldat;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.esa.beam.visat.VisatApp;

/**
 * Starts the program once per test run, as its main does, in a fresh user home, and helps tests
 * wait for what it shows.
 */
final class TestApp {

    private TestApp() {
    }

    static synchronized LDatApp start() throws Exception {
        if (VisatApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("leoworks-home").toString());
            LDatMain.main(new String[0]);
        }
        return (LDatApp) VisatApp.getApp();
    }

    /** Runs the task on the event thread and returns its result. */
    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Waits up to five seconds for a non-null value. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits for a shown dialog with the given title, then closes it. */
    static void closeDialog(final String titlePart) throws Exception {
        JDialog dialog = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().contains(titlePart)) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        assertNotNull("dialog '" + titlePart + "' shown", dialog);
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /** Waits for a shown window of the type whose title holds titlePart and that holds a component of the type. */
    static Window shownWindow(Class<?> type, String titlePart, Class<? extends Component> holding)
            throws InterruptedException {
        return TestApp.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                String title = window instanceof Frame ? ((Frame) window).getTitle()
                        : window instanceof JDialog ? ((JDialog) window).getTitle() : "";
                if (type.isInstance(window) && window.isShowing() && title.contains(titlePart)
                        && (holding == null || !components(window, holding).isEmpty())) {
                    return window;
                }
            }
            return null;
        });
    }

    /** The components of the type in the container, at any depth. */
    @SuppressWarnings("unchecked")
    static <T extends Component> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
            if (child instanceof Container) {
                found.addAll(components((Container) child, type));
            }
        }
        return found;
    }
}
