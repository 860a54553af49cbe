package net.dralarix.log4j2android;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The log4j2 configuration that AndroidContextSelector starts: every logger to logcat. */
public class AndroidLog4jHelper {

    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Configuration status=\"warn\" packages=\"net.dralarix.log4j2android\">\n"
            + "  <Appenders>\n"
            + "    <Logcat name=\"Logcat\">\n"
            + "      <PatternLayout pattern=\"%m\"/>\n"
            + "    </Logcat>\n"
            + "  </Appenders>\n"
            + "  <Loggers>\n"
            + "    <Root level=\"debug\">\n"
            + "      <AppenderRef ref=\"Logcat\"/>\n"
            + "    </Root>\n"
            + "  </Loggers>\n"
            + "</Configuration>\n";

    public static InputStream getConfig() {
        return new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8));
    }
}
