/*
 * Named list type for log records; it adds no behaviour.
 */
package org.nornevio.logging.meta;

import java.util.ArrayList;

import org.nornevio.log.service.slim.service.LogMeta;

public class LogMetaList extends ArrayList<LogMeta> {

}
