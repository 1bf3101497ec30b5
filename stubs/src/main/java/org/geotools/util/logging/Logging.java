package org.geotools.util.logging;

import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Stand-in for GeoTools' logging set-up of one logger name space.
 */
public class Logging {

    /** The whole logger tree. */
    public static final Logging ALL = new Logging("");

    /** The GeoTools loggers. */
    public static final Logging GEOTOOLS = new Logging("org.geotools");

    private final String name;

    private Logging(String name) {
        this.name = name;
    }

    /**
     * Makes the console handlers of this name space write each record on one line.
     */
    public void forceMonolineConsoleOutput() {
        Logger logger = Logger.getLogger(name);
        Formatter monoline = new Formatter() {
            @Override
            public String format(LogRecord record) {
                return String.format("%tT %s %s: %s%n", new Date(record.getMillis()), record.getLevel(),
                        record.getLoggerName(), formatMessage(record).replace('\n', ' '));
            }
        };
        boolean found = false;
        for (Handler handler : logger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                handler.setFormatter(monoline);
                found = true;
            }
        }
        if (!found && !name.isEmpty()) {
            ConsoleHandler handler = new ConsoleHandler();
            handler.setFormatter(monoline);
            logger.addHandler(handler);
            logger.setUseParentHandlers(false);
        }
    }
}
