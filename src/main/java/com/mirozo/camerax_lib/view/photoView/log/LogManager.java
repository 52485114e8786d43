package com.mirozo.camerax_lib.view.photoView.log;

public final class LogManager {

    private static Logger logger = new LoggerDefault();

    /**
     * Sets a custom logger
     *
     * @param logger new logger
     */
    public static void setLogger(Logger logger) {
        LogManager.logger = logger;
    }

    /**
     * Returns logger
     *
     * @return logger
     */
    public static Logger getLogger() {
        return logger;
    }

}
