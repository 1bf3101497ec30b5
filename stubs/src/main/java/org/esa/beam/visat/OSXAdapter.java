package org.esa.beam.visat;

import java.awt.Desktop;
import java.lang.reflect.Method;

/**
 * Stand-in for the host's Mac OS X adapter: routes the system's quit and about events to methods
 * of the application.
 */
public final class OSXAdapter {

    private OSXAdapter() {
    }

    public static void setQuitHandler(final Object target, final Method quitHandler) {
        Desktop.getDesktop().setQuitHandler((event, response) -> {
            invoke(target, quitHandler);
            response.cancelQuit();
        });
    }

    public static void setAboutHandler(final Object target, final Method aboutHandler) {
        Desktop.getDesktop().setAboutHandler(event -> invoke(target, aboutHandler));
    }

    private static void invoke(Object target, Method method) {
        try {
            method.setAccessible(true);
            method.invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
