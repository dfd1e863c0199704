package com.renmeria.module_main.bean

/** The school calendar; [kxrq] is the term's start date, yyyy-MM-dd. */
class SchoolDateBean {
    var kxrq: String? = null
}
