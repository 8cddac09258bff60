/*
 * Lets the host code supply its own string key-value pairs when asked.
 */
package com.yy.booster.httz.interfaces

interface IBaseParamFetcher {
    // 业务方需注入所需参数
    fun fetchContent(): Map<String, String>
}
