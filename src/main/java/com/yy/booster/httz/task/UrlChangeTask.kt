/*
 * Broadcasts a new HttpUrl to the listeners registered under traceIdL in OkHttpEventFactory, and
 * being internal it can only be created within its module.
 */
package com.yy.booster.httz.task

import com.yy.booster.httz.factory.OkHttpEventFactory
import okhttp3.HttpUrl

internal class UrlChangeTask(private val newUrl: HttpUrl): BaseTask() {

    public override fun run() {
        val listeners = OkHttpEventFactory.eventHandleListenerMap[traceIdL]
        if (listeners != null) {
            for (item in listeners) {
                // Listeners receive only the URL, not this task.
                item.onUrlChanged(newUrl)
            }
        }
    }

    override fun toString(): String {
        return "UrlChangeTask($newUrl)"
    }

}
