package com.yy.booster.httz.interfaces

/**
 * The kind of call a report describes; its name is also sent as the protocol type.
 */
enum class ReportEvent {
    /**
     * The name is sent as the protocol type, so renaming changes reported data.
     */
    http,
    yyp
}
