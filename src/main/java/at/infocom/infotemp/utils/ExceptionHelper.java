package at.infocom.infotemp.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

    /**
     * The exception's stack trace as printStackTrace writes it, causes included.
     */
    public static String stackTraceToString(Exception exception) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
