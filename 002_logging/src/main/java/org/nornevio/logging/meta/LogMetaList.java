package org.nornevio.logging.meta;

import java.util.ArrayList;

/**
 * A plain ArrayList of LogMeta; all list behaviour comes from ArrayList.
 */
public class LogMetaList extends ArrayList<LogMeta> {

}
