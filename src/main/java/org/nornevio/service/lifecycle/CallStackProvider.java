/*
 * An empty interface that declares no methods or constants.
 */
package org.nornevio.service.lifecycle;

public interface CallStackProvider {

}
