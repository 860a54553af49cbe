/*
 * Log4j2 ContextSelector that keeps one static LoggerContext. That context is started lazily, the
 * first time any accessor runs, with XML configuration read from AndroidLog4jHelper.getConfig().
 * Each lookup returns the context anchored to the current thread if there is one, otherwise the
 * shared one. removeContext does nothing, so the shared context stays for the life of the class.
 */
package net.dralarix.log4j2android;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfigurationFactory;
import org.apache.logging.log4j.core.impl.ContextAnchor;
import org.apache.logging.log4j.core.selector.ContextSelector;

public class AndroidContextSelector implements ContextSelector {

    /**
     * Shared by every instance of this selector.
     */
    private final static LoggerContext CONTEXT = new LoggerContext("Default");

    private void start(LoggerContext context) {

        InputStream configStream = AndroidLog4jHelper.getConfig();

        ConfigurationSource source = null;
        try {
            source = new ConfigurationSource(configStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parses the stream as XML configuration and starts the context with it.
        Configuration config = XmlConfigurationFactory.getInstance().getConfiguration(source);
        context.start(config);
    }

    @Override
    public void removeContext(LoggerContext context) {
    }

    @Override
    public LoggerContext getContext(String fqcn, ClassLoader loader, boolean currentContext) {
        if (!CONTEXT.isStarted()) {
            start(CONTEXT);
        }
        // A context anchored to the current thread takes precedence over the shared one.
        LoggerContext ctx = ContextAnchor.THREAD_CONTEXT.get();
        return ctx == null ? CONTEXT : ctx;
    }

    @Override
    public LoggerContext getContext(String fqcn, ClassLoader loader, boolean currentContext, URI configLocation) {
        if (!CONTEXT.isStarted()) {
            start(CONTEXT);
        }
        LoggerContext ctx = ContextAnchor.THREAD_CONTEXT.get();
        // configLocation plays no part; the same context is returned as in the three-argument
        // overload.
        return ctx == null ? CONTEXT : ctx;
    }

    @Override
    public List<LoggerContext> getLoggerContexts() {
        if (!CONTEXT.isStarted()) {
            start(CONTEXT);
        }
        final List<LoggerContext> list = new ArrayList<LoggerContext>();
        list.add(CONTEXT);
        // Holds only the shared context, never thread-anchored ones, and callers cannot modify the
        // list.
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns the shared context whatever name or configLocation is passed.
     */
    public LoggerContext locateContext(String name, String configLocation) {
        if (!CONTEXT.isStarted()) {
            start(CONTEXT);
        }

        return CONTEXT;
    }
}
