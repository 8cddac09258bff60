/*
 * Shared top-level constants: string keys that name report fields (durations, sizes, URL and IP,
 * status code, page, network and channel context), a log tag, negative status codes for failures
 * that have no HTTP status, and a key named for the enqueue time.
 */
package com.yy.booster.httz.interfaces

val DNS_DUR = "dnsdur"
val USE_GSLB = "usegslb"
val HIT_CACHE = "hitcache"
val CONNECT_DUR = "connectdur"
val TLS_DUR = "tlsdur"
val REQUEST_DUR = "requestdur"
val RESPONSE_DUR = "responsedur"
val REQUEST_SIZE = "requessize"
val RESPONSE_SIZE = "responsesize"
val TOTAL_DUR = "totaldur"
val URL = "url"
val URL_IP = "urlip"
val STATUS_CODE = "statuscode"

val CUR_PAGE = "curpage"
val PROTYPE = "protype"
val PROMED = "promed"
val NET_TYPE = "nettype"
val TRACE_ID = "traceid"
val SDK_VER = "sdkver"
val IP_OUT = "ipout"
val MOREINFO = "entend0"
val EXCEPTION_MSG = "entend1"
val NET_QUALITY_INFO = "entend2"
val ABTEST_ACTION = "entend4"
val PROCESS_DUR = "processdur"
val SIMPLE_RATE = "simplerate"
val NETLIBVER = "netlibver"
val BUSINESS = "business"

val CHANNELID = "channelid"

const val TAG = "YocksMonitor"
/**
 * These are negative, so they cannot be confused with a real HTTP status code, which is always
 * positive.
 */
const val UNKNOWN_FAILED_STATUS_CODE = -9999
const val TIMEOUT_FAILED_STATUS_CODE = -9998

const val ENQUEUE_TIME_KEY = "request-enqueue-time"
