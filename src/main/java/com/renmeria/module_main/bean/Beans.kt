package com.renmeria.module_main.bean

/** The launcher's start image: shown for `second` seconds, a tap opens skipUrl. */
class StartImgBean {
    var img: String? = null
    var skipUrl: String? = null
    var second: Int = 3
}

class WeatherBean {
    var weather: String? = null
    var winddirection: String? = null
    var windpower: String? = null
    var temperature: String? = null
}

/** The campus card's pay code and balance. */
class DgutPayBean {
    var balance: String = ""
    var qrCode: String = ""
}

// Answers of calls that no screen reads.
class DgutPayResultBean
class BannerBean
class ScheduleBean
class ScheduleGroupUserBean
class StudentScoreBean
class TeacherCheckBean
class XskbBean
class TaskListBean
