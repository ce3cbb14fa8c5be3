package com.bytedance.ttgame.library.luffy.adapter

/**
 * What one config request brought: whether it succeeded, its message, and the configs by key.
 */
data class RequestData(
    val success: Boolean,
    val message: String?,
    val configs: Map<String, Any?>?
)
