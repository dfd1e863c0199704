package com.renmeria.module_main.bean

/** A process the user applied for; processInstanceStatus is RUNNING, COMPLETE or ABORT. */
class YwtbApplyBean(
    val subject: String = "",
    val nodeName: String = "",
    val createTime: String = "",
    val processors: List<String>? = null,
    val appName: String = "",
    val processInstanceStatus: String = "",
    val processInstanceImgUrl: String = "",
)
