/*
 * Returns a listener for the given min, max and traceIds, or null.
 */
package com.yy.booster.httz.interfaces

interface IYYpEventFetcher {
    fun fetch(min: Int, max: Int, traceIds: String): IYYpEventHandleListener?
}
