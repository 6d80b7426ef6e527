/*
 * Captures log events as strings while the object is open. It attaches itself to the root logger
 * config of the current context and detaches on close, so it belongs in try-with-resources.
 */
package org.brilatra.coremod;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/**
 * Collects, as "LEVEL message", the lines logged in the caller's loader while it is open.
 */
final class LogLines extends AbstractAppender implements AutoCloseable {
	final List<String> lines = new CopyOnWriteArrayList<>();
	private final LoggerConfig root = ((LoggerContext) LogManager.getContext(false)).getConfiguration().getRootLogger();

	LogLines() {
		super("LogLines", null, null, true, Property.EMPTY_ARRAY);
		// The appender is started before it is attached, so the logger passes events to it.
		start();
		root.addAppender(this, null, null);
	}

	@Override
	public void append(LogEvent event) {
		lines.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
	}

	@Override
	public void close() {
		root.removeAppender(getName());
	}
}
