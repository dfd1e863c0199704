package com.renmeria.module_main.bean

/** A waiting (type 1) or finished (type 2) task. */
class YwtbTaskBean(
    val type: Int = 1,
    val subject: String = "",
    val initiatorName: String = "",
    val createTime: String = "",
    val sceneName: String = "",
    val taskType: String = "",
    val appName: String = "",
    val h5ViewUrl: String = "",
)
