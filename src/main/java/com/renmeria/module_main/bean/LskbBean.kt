package com.renmeria.module_main.bean

/** A course of the teacher: jc periods "3-4", xqj day "1".."7", zhouc weeks "1-3,5". */
class LskbBean(
    val kcmc: String = "",
    val jxdd: String = "",
    val skjsxm: String = "",
    val jc: String = "",
    val xqj: String = "",
    val zhouc: String? = null,
    val kcbm: String = "",
    val kkbjbm: String = "",
)
