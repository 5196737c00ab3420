/*
 * Severity levels a record can carry; filtering treats ALL as a wildcard.
 */
package org.nornevio.logging.meta;

public enum Level {
	ALL,
	SEVERE,
	ERROR,
	WARN,
	WARNING,
	INFO,
	FINE,
	OFF
}
