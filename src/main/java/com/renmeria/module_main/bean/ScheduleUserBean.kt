package com.renmeria.module_main.bean

/** A student of a class: name, number, class name, phone (sjh), avatar path. */
class ScheduleUserBean(
    val name: String = "",
    val number: String = "",
    val className: String = "",
    val sjh: String = "",
    val avatar: String = "",
)
