// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands out loggers that write through java.util.logging. */
public class IpuLoggerFactory {

    public static ILogger createLogger(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz.getName());
        return new ILogger() {
            public void debug(String message) {
                logger.fine(message);
            }

            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }
}
