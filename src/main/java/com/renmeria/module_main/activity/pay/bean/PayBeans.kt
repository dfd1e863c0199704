package com.renmeria.module_main.activity.pay.bean

/** One campus card wallet record. */
class DgutCardRecordBean {
    var name: String? = null
    var amount: String? = null
    var time: String? = null
}

// Answers of the top-up calls, which no screen reads.
class DgutPayTopBean
class DgutTopResultBean
