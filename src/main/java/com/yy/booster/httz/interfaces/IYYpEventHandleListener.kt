/*
 * Receives request, response and failure events, each passed as its own task type.
 */
package com.yy.booster.httz.interfaces

import com.yy.booster.httz.task.YYpFailedTask
import com.yy.booster.httz.task.YYpRequestTask
import com.yy.booster.httz.task.YYpResponseTask

interface IYYpEventHandleListener {
    fun onRequest(requestTask: YYpRequestTask)
    fun onResponse(responseTask: YYpResponseTask)
    fun onFailed(failedTask: YYpFailedTask)
}
