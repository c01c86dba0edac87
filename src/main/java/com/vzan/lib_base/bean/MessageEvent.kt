package com.vzan.lib_base.bean

/**
 * EventBus 消息：code 区分类型，content 为携带的内容。
 */
data class MessageEvent<T>(val code: Int, val content: String? = null)
