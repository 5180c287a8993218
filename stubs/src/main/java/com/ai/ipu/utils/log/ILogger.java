// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.log;

public interface ILogger {

    void debug(String message);

    void error(String message, Throwable t);
}
