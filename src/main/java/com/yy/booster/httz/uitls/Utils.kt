/*
 * Holds helpers for request reporting. The two check overloads return a duration unchanged and log
 * it as too long when the monitor's report strategy has debug logs on and the duration passes its
 * threshold. findStatusCode turns a zero status and a throwable into a code by matching known
 * message fragments, and safeParseTime reads a number leniently.
 */
package com.yy.booster.httz.uitls

import android.text.TextUtils
import android.util.Log

import com.yy.booster.httz.YocksMonitor
import com.yy.booster.httz.interfaces.TAG
import com.yy.booster.httz.interfaces.UNKNOWN_FAILED_STATUS_CODE

import java.util.HashMap
import java.util.regex.Pattern

object Utils {

    // Known exception message fragments mapped to the status codes reported for them
    private val normalExceptionMap = HashMap<Pattern, Int>()

    /**
     * The patterns hold no regex metacharacters, so matching works as a plain substring search. If
     * a message holds several fragments, it gets the code of whichever one the HashMap iteration
     * reaches first.
     */
    init {
        normalExceptionMap[Pattern.compile("unexpected end of stream on Connection")] = 10
        normalExceptionMap[Pattern.compile("SSL handshake aborted")] = 11
        normalExceptionMap[Pattern.compile("Unable to resolve host")] = 12
        normalExceptionMap[Pattern.compile("Address not available")] = 13
        normalExceptionMap[Pattern.compile("failed to rename")] = 14
        normalExceptionMap[Pattern.compile("Unexpected status line")] = 15
    }

    fun check(time: Long, vararg msg: Any?): Long {
        val strategy = YocksMonitor.reportStrategy
        // A null strategy never logs. Otherwise a missing threshold falls back to 1000, so a time
        // of 1500 with debug logs open is logged.
        if (strategy?.debugLogOpen == true && time > (YocksMonitor.reportStrategy?.debugLogThreshold
                        ?: 1000L)) {
            val stringBuilder = StringBuilder()
            if (msg.isNotEmpty()) {
                // Each argument gets a leading comma, so the arguments ("a", 2) append ",a,2", and
                // a null argument appends "null".
                msg.forEach { s -> stringBuilder.append(",").append(s) }
            }
            Log.e(TAG, "too long request:$" + stringBuilder.toString())
        }
        return time
    }

    fun check(time: Int, vararg msg: Any?): Int {
        val strategy = YocksMonitor.reportStrategy
        // The Int time is widened to Long for this comparison and is returned as it was.
        if (strategy?.debugLogOpen == true && time > (YocksMonitor.reportStrategy?.debugLogThreshold
                        ?: 1000L)) {
            val stringBuilder = StringBuilder()
            if (msg.isNotEmpty()) {
                msg.forEach { s -> stringBuilder.append(",").append(s) }
            }
            Log.e(TAG, "too long request:$" + stringBuilder.toString())
        }
        return time
    }

    fun findStatusCode(statusCode: Int, throwable: Throwable?): Int {

        // A nonzero caller code always wins, and only zero leads to the message lookup.
        if (statusCode != 0) {
            return statusCode
        }

        // Only the first 128 characters of the message are searched, so a fragment past that point
        // never matches and the result is UNKNOWN_FAILED_STATUS_CODE.
        val msg = split(throwable, 128)
        for (p in normalExceptionMap.keys) {
            if (p.matcher(msg).find()) {
                return normalExceptionMap[p] ?: UNKNOWN_FAILED_STATUS_CODE
            }
        }
        return UNKNOWN_FAILED_STATUS_CODE
    }


    private fun split(throwable: Throwable?, maxLen: Int = 128): String {
        // This placeholder matches none of the fragments, so a missing message ends as
        // UNKNOWN_FAILED_STATUS_CODE.
        if (throwable == null || TextUtils.isEmpty(throwable.message)) {
            return "[empty_throwable]"
        }
        // A 200-character message keeps only characters 0 to 127.
        val len = if (throwable.message != null) minOf(throwable.message!!.length, maxLen) else 0
        return throwable.message?.substring(0, len)
                ?: throwable.javaClass.simpleName
    }


    fun safeParseTime(content: String?): Long {
        return try {
            // Null, empty or non-numeric text such as "12ms" all yield 0.
            content?.toLong() ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

}
