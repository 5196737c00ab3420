/*
 * Sends the library's log messages to the Logback root logger, taken from the SLF4J logger
 * factory, and builds console and size-rolled file appenders from HandlerConfig entries. The
 * LoggerContext and the root logger are fetched lazily and cached, so every encoder, policy and
 * appender made here shares one context. addHandler opens the root logger to ALL and leaves
 * selection to each appender's ThresholdFilter, followed by any regex filters. Each appender is
 * fully configured and started before it is attached. Configured patterns pass through
 * formatPattern before they reach an encoder.
 */
package org.nornevio.logging.destination;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.spi.FilterReply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LoggingException;
import org.nornevio.logging.logger.config.HandlerConfig;
import org.nornevio.logging.logger.config.LogFilter;
import org.nornevio.logging.logger.config.constant.FilterProperty;
import org.nornevio.logging.logger.config.constant.FilterType;
import org.nornevio.logging.logger.config.constant.HandlerAttribute;
import org.nornevio.logging.logger.config.constant.LoggerType;
import org.nornevio.logging.meta.Level;
import org.slf4j.LoggerFactory;

public class LogbackLogger extends DestinationLogger<Logger> {

/**
 * Cached on first use by getLoggerContext; the cast there only succeeds when SLF4J is bound to
 * Logback, otherwise it throws ClassCastException.
 */
private LoggerContext loggerContext;

/**
 * The root logger of that context, cached by internalLogger; every appender added here is attached
 * to it.
 */
private Logger internalLogger;

public LogbackLogger() {
}

@Override
public boolean log(Level level, String message) {

    ch.qos.logback.classic.Level actuallevel;
    if (null == level) {
        actuallevel = convertLevel(null);
    } else {
        actuallevel = convertLevel(level.name());
    }
    // Logback's level is handed on as its SLF4J location-aware level, TRACE 0 up to ERROR 40. A
    // null level is converted as INFO, and OFF, which has none, is written as ERROR, the highest.
    if (ch.qos.logback.classic.Level.OFF.equals(actuallevel)) {
        actuallevel = ch.qos.logback.classic.Level.ERROR;
    }
    // Marker, caller class name, argument array and throwable are all null, so the message goes
    // out as given with nothing substituted and no exception attached.
    internalLogger().log(null, null, ch.qos.logback.classic.Level.toLocationAwareLoggerInteger(actuallevel), message, null, null);
    return true;
}

@Override
public LoggerType type() {
    return LoggerType.LOGBACK;
}

@Override
public void removeAllHandlers() {
    // This works on the root logger, so it detaches and stops every appender on it, including any
    // that Logback set up from its own configuration.
    internalLogger().detachAndStopAllAppenders();
}

@Override
public void addHandlers(List<HandlerConfig> handlers) {
    // A null or empty list throws. Otherwise each handler is added in turn, so an exception
    // part-way leaves the earlier appenders attached.
    if (null != handlers && !handlers.isEmpty()) {
	for (HandlerConfig handler : handlers) {
	    addHandler(handler);
	}
    } else {
	throw new LoggingException("Please provide valid log handlers.");
    }

}

@Override
public void addHandler(HandlerConfig handler) {
    if (null != handler) {
	// A disabled handler is skipped without an error, and it leaves the root level unchanged.
	if (handler.enabled()) {
	    // Each appender's own level decides; the root logger passes every record on.
	    internalLogger().setLevel(ch.qos.logback.classic.Level.ALL);
	    // Only CONSOLE and FILE are handled. Any other name throws, but only after the root level
	    // has already been set to ALL.
	    switch (handler.name()) {
		case CONSOLE:
		    addConsoleAppender(handler);
		    break;
		case FILE:
		    addFileAppender(handler);
		    break;
		default:
		    throw new LoggingException("Please provide valid log handler.");
	    }
	}
    } else {
	throw new LoggingException("Please provide valid log handlers.");
    }

}

private LoggerContext getLoggerContext() {
    if (null == loggerContext) {
	loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    }
    return loggerContext;
}

   @Override
   protected Logger internalLogger() {
      if(null == internalLogger) {
         internalLogger = getLoggerContext().getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
      }
      return internalLogger;
   }
    
   private void addConsoleAppender(HandlerConfig handlerConfig) {
      Map<HandlerAttribute, Object> config = handlerConfig.getConfig();
      PatternLayoutEncoder ple = new PatternLayoutEncoder();
      // The default is used exactly as written; only a configured pattern goes through
      // formatPattern.
      String pattern = "%date %level [%thread] %logger{10} [%file:%line] %msg%n";
      if (null != config.get(HandlerAttribute.PATTERN)) {
         pattern = formatPattern(config.get(HandlerAttribute.PATTERN).toString());
      }
      ple.setPattern(pattern);
      ple.setContext(getLoggerContext());
      // The encoder is started before it is given to the appender, which then uses it as it is.
      ple.start();
      ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<ILoggingEvent>();
      consoleAppender.setContext(getLoggerContext());
      consoleAppender.setName(handlerConfig.name().name());
      consoleAppender.setEncoder(ple);
      // The threshold filter is added first, so it is consulted first. Logback's ThresholdFilter
      // denies events below its level and answers NEUTRAL otherwise, so the regex filters only see
      // events at or above the level.
      addLevelFilter(consoleAppender, config.get(HandlerAttribute.LEVEL));
      addFilters(consoleAppender, handlerConfig.getFilters());
      consoleAppender.start();
         internalLogger().addAppender(consoleAppender);
   }

    private void addFileAppender(HandlerConfig logHandler) {
      Map<HandlerAttribute, Object> config = logHandler.getConfig();
      // With no FILENAME the file is logback.log, resolved against the working directory.
      String filename = null == config.get(HandlerAttribute.FILENAME)?"logback.log":config.get(HandlerAttribute.FILENAME).toString();
      RollingFileAppender<ILoggingEvent> logFileAppender = new RollingFileAppender<ILoggingEvent>();
      logFileAppender.setContext(getLoggerContext());
      logFileAppender.setName(logHandler.name().name());
      // Append mode keeps the existing content of the file when the appender starts again.
      logFileAppender.setAppend(true);
      logFileAppender.setFile(filename);
      PatternLayoutEncoder patternEncoder = getPatternEncoder(config.get(HandlerAttribute.PATTERN));
      
      // The rolling policy needs the appender as its parent before it starts, so the appender is
      // created first.
      FixedWindowRollingPolicy rollingPolicy = getRollingPolicy(logFileAppender, filename,
            config.get(HandlerAttribute.MAX_BACKUP_INDEX));
      // Rolling happens when the active file grows past MAXSIZE.
      SizeBasedTriggeringPolicy<ILoggingEvent> sizeBasedTriggeringPolicy = getSizeBasedPolicy(
            config.get(HandlerAttribute.MAXSIZE));
      logFileAppender.setEncoder(patternEncoder);
      logFileAppender.setRollingPolicy(rollingPolicy);
      logFileAppender.setTriggeringPolicy(sizeBasedTriggeringPolicy);
      addLevelFilter(logFileAppender, config.get(HandlerAttribute.LEVEL));
      addFilters(logFileAppender, logHandler.getFilters());
      // Starting comes last, once encoder, policies and filters are all set, and the appender is
      // attached only after that.
      logFileAppender.start();
      
      internalLogger().addAppender(logFileAppender);
   }

    private SizeBasedTriggeringPolicy<ILoggingEvent> getSizeBasedPolicy(Object maxSize) {
      SizeBasedTriggeringPolicy<ILoggingEvent> sizeBasedPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
      sizeBasedPolicy.setContext(getLoggerContext());
      if (null != maxSize) {
         // The value is handed to Logback as text, for example "10MB". When it is unset, the
         // policy keeps Logback's default size.
         sizeBasedPolicy.setMaxFileSize(maxSize.toString());
      }
      sizeBasedPolicy.start();
      return sizeBasedPolicy;
   }
    
    
   private FixedWindowRollingPolicy getRollingPolicy(RollingFileAppender<ILoggingEvent> logFileAppender,
         String filename, Object maxBackupIndex) {
      FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
      // Rolled files take an index as suffix, app.log.1 the newest; at most maxBackupIndex (two
      // when unset) are kept.
      rollingPolicy.setFileNamePattern(filename + ".%i");
      rollingPolicy.setMinIndex(1);
      // The value is read as text and parsed, so a non-numeric value throws NumberFormatException.
      // For example, "5" keeps app.log.1 to app.log.5.
      rollingPolicy.setMaxIndex(null == maxBackupIndex ? 2 : Integer.parseInt(maxBackupIndex.toString()));
      rollingPolicy.setParent(logFileAppender);
      rollingPolicy.setContext(getLoggerContext());
      rollingPolicy.start();
      return rollingPolicy;
   }

   /**
    * The appender's own level, first in its filter chain; a missing LEVEL means ALL.
    */
   private void addLevelFilter(Appender<ILoggingEvent> appender, Object level) {
      ThresholdFilter levelFilter = new ThresholdFilter();
      // The configured name goes through convertLevel first. For example, "WARNING" becomes a WARN
      // threshold, and an unrecognised name becomes INFO.
      levelFilter.setLevel(null == level ? "ALL" : convertLevel(level.toString()).toString());
      levelFilter.start();
      appender.addFilter(levelFilter);
   }

   /**
    * Builds the encoder in the same way as the console path, with the same default pattern.
    */
   private PatternLayoutEncoder getPatternEncoder(Object pattern) {
      String defaultPattern = "%date %level [%thread] %logger{10} [%file:%line] %msg%n";
      if (null != pattern) {
         defaultPattern = formatPattern(pattern.toString());
      }
      PatternLayoutEncoder ple = new PatternLayoutEncoder();
      ple.setPattern(defaultPattern);
      ple.setContext(getLoggerContext());
      ple.start();
      return ple;
   }

   private ch.qos.logback.classic.Level convertLevel(String level) {
      // WARNING is treated as a synonym of WARN, SEVERE of ERROR and FINE of DEBUG. ALL maps to
      // TRACE, and any other or null name falls back to INFO.
      if (Level.WARN.name().equals(level) || Level.WARNING.name().equals(level)) {
         return ch.qos.logback.classic.Level.WARN;
      } else if (Level.ERROR.name().equals(level) || Level.SEVERE.name().equals(level)) {
         return ch.qos.logback.classic.Level.ERROR;
      } else if (Level.FINE.name().equals(level)) {
         return ch.qos.logback.classic.Level.DEBUG;
      } else if (Level.ALL.name().equals(level)) {
         return ch.qos.logback.classic.Level.TRACE;
      } else if (Level.INFO.name().equals(level)) {
         return ch.qos.logback.classic.Level.INFO;
      } else if (Level.OFF.name().equals(level)) {
         return ch.qos.logback.classic.Level.OFF;
      } else {
         return ch.qos.logback.classic.Level.INFO;
      }

   }


   @Override
   protected String formatPattern(String pattern) {
      // Trims the ends and collapses runs of spaces, so "  %d   %msg " becomes "%d %msg".
      pattern = pattern.trim().replaceAll(" +", " ");
      // A bare %d gets an explicit second-precision format. For example, "%d %msg" becomes
      // "%d{yyyy-MM-dd HH:mm:ss} %msg". An existing %d{...} leaves every %d untouched, and so do
      // words such as %date and %dd.
      if (pattern.contains("%d") && !pattern.contains("%d{")) {
         pattern = pattern.replaceAll("%d(?![a-z])", "%d{yyyy-MM-dd HH:mm:ss}");
      }
      // Removes a stray % before date tokens, so "%d{%yyyy-%MM-%dd}" becomes "%d{yyyy-MM-dd}".
      // Only these exact letter runs match, which leaves conversion words such as %msg and %level
      // untouched.
      pattern = pattern.replaceAll("%yyyy", "yyyy");
      pattern = pattern.replaceAll("%MMMM", "MMMM");
      pattern = pattern.replaceAll("%MMM", "MMM");
      pattern = pattern.replaceAll("%MM", "MM");
      pattern = pattern.replaceAll("%dd", "dd");
      pattern = pattern.replaceAll("%HH", "HH");
      pattern = pattern.replaceAll("%hh", "hh");
      pattern = pattern.replaceAll("%mm", "mm");
      pattern = pattern.replaceAll("%ss", "ss");
      return pattern;
   }
   
   /**
    * Only RegEx filters are attached, in list order, and other types are ignored. Any exception,
    * including the NullPointerException from a null list, is rethrown as a LoggingException with
    * the cause text added to the message.
    */
   private void addFilters(Appender<ILoggingEvent> appender, ArrayList<LogFilter> filters) {

      try {
         for (LogFilter filterConfig : filters) {
            if (FilterType.RegEx.equals(filterConfig.getName())) {
               appender.addFilter(addLogFilter(filterConfig));
            }

         }
      } catch (Exception e) {
         throw new LoggingException("Exception Occured while adding filter to ::" + this.getClass().getCanonicalName() + e);

      }
   }

   private Filter<ILoggingEvent> addLogFilter(LogFilter config) {

      // The filter keeps a reference to config and reads its expression and reply on every event.
      return new Filter<ILoggingEvent>() {

         @Override
         public FilterReply decide(ILoggingEvent event) {
            if (null != config) {
               // String.matches needs the whole name to match. Every event here goes through the
               // root logger, so its name is "ROOT", and an expression such as "RO" does not match
               // while "RO.*" does.
               if (FilterProperty.LOGGER_NAME.equals(config.getApplyOn())) {
                  if (event.getLoggerName().matches(config.getExpression())) {
                     return onMatch(config.getOnMatch());
                  }
               }
               if (FilterProperty.MESSAGE.equals(config.getApplyOn())) {
                  // The raw message is tested. No arguments are ever passed, so it equals the text
                  // that is written.
                  if (event.getMessage().toString().matches(config.getExpression())) {
                     return onMatch(config.getOnMatch());
                  }
               }
            }
            
            // When neither test matches, the configured reply is inverted. For example, onMatch
            // ACCEPT gives DENY for every message that does not match.
            return onMismatch(config.getOnMatch());
         }
      };

   }

   private ch.qos.logback.core.spi.FilterReply onMatch(org.nornevio.logging.logger.config.constant.FilterReply onMatch) {
      return convertFilterReply(onMatch, false);
   }
   
   /**
    * The parameter holds the configured on-match reply, and the mismatch answer is derived from it
    * by inversion.
    */
   private ch.qos.logback.core.spi.FilterReply onMismatch(org.nornevio.logging.logger.config.constant.FilterReply onMatch) {
      return convertFilterReply(onMatch, true);
   }

   /**
    * With invert set, ACCEPT and DENY swap places. NEUTRAL, and any unlisted constant, stays
    * NEUTRAL both ways.
    */
   private FilterReply convertFilterReply(org.nornevio.logging.logger.config.constant.FilterReply onMatch, boolean invert) {
      switch (onMatch) {
         case ACCEPT:
            return (invert? FilterReply.DENY : FilterReply.ACCEPT);
         case DENY:
            return (invert? FilterReply.ACCEPT : FilterReply.DENY);
         case NEUTRAL:
         default:
            return FilterReply.NEUTRAL;
      }
   }

}
