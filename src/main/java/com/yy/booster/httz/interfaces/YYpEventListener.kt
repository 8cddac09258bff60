/*
 * Base listener for yyp request events whose hooks do nothing unless overridden. A Factory
 * supplies a listener from min, max and the trace ids.
 */
package com.yy.booster.httz.interfaces

abstract class YYpEventListener constructor(val traceIds : String) {
    companion object {
        /**
         * 空监视器
         */
        val EMPTY: YYpEventListener = object : YYpEventListener("trace-id-empty") {
            // 就不用重写了
        }
    }

    open fun onRequest(min: Int, max: Int, byteCount: Long) {}
    open fun onResponse(min: Int, max: Int, byteCount: Long) {}

    open fun onFailed(min: Int, max: Int, code: Int, msg: String) {}
    /**
     * 工厂方法
     */
    interface Factory {
        fun create(min: Int,max: Int,traceIds:String): YYpEventListener
    }

    /**
     * Every create call returns the same given listener and ignores its arguments.
     */
    fun factory(listener: YYpEventListener): Factory = object : Factory {
        override fun create(min: Int,max: Int,traceIds: String): YYpEventListener {
            return listener
        }
    }
}
