package com.renmeria.module_main.activity.lost.bean

/** A lost-and-found post; types 1 = lost, 2 = found. */
class LostBean {
    var id: Int = 0
    var types: Int = 0
    var content: String? = null
    var createTime: String? = null
}
