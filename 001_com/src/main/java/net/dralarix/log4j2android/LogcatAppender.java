/*
 * Log4j2 appender plugin, registered as "Logcat", that forwards log events to Android logcat.
 * Configuration builds it through createAppender, which requires a name and otherwise uses the
 * default PatternLayout. Each event is formatted to bytes by the layout, decoded as UTF-8, and
 * logged with the logger name as the tag, at a logcat priority chosen from the event level.
 */
package net.dralarix.log4j2android;

import android.util.Log;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "Logcat", category = "Core", elementType = "appender", printObject = true)
public final class LogcatAppender extends AbstractAppender {

    /**
     * Decodes the layout's byte output in append.
     */
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private LogcatAppender(String name, Layout<? extends Serializable> layout, Filter filter, boolean ignoreExceptions) {
        // Only name, filter and layout are passed to the base class.
        super(name, filter, layout);
    }

    @PluginFactory
    public static LogcatAppender createAppender(@PluginAttribute("name") String name,
                                                @PluginAttribute(value = "ignoreExceptions", defaultBoolean = true) boolean ignoreExceptions,
                                                @PluginElement("Layout") Layout layout, @PluginElement("Filter") Filter filter) {

        // Without a name the factory returns null after logging an error, so the configuration
        // gets no appender from this element.
        if (name == null) {
            LOGGER.error("No name provided for LogcatAppender");
            return null;
        }

        if (layout == null) {
            // Falls back to Log4j's default pattern when the configuration gives no Layout
            // element.
            layout = PatternLayout.createDefaultLayout();
        }
        return new LogcatAppender(name, layout, filter, ignoreExceptions);
    }

    @Override
    public void append(LogEvent event) {
        byte[] bytes = this.getLayout().toByteArray(event);
        String output = new String(bytes, UTF8_CHARSET);

        // Mapping: DEBUG→d, ERROR and FATAL→e, INFO→i, WARN→w. TRACE and any custom level fall
        // through to d. The == comparisons work because the standard Level constants are
        // singletons.
        if (event.getLevel() == Level.DEBUG) {
            Log.d(event.getLoggerName(), output);
        } else if (event.getLevel() == Level.ERROR || event.getLevel() == Level.FATAL) {
            Log.e(event.getLoggerName(), output);
        } else if (event.getLevel() == Level.INFO) {
            Log.i(event.getLoggerName(), output);
        } else if (event.getLevel() == Level.WARN) {
            Log.w(event.getLoggerName(), output);
        } else {
            Log.d(event.getLoggerName(), output);
        }

    }
}
