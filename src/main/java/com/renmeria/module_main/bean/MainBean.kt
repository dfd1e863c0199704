package com.renmeria.module_main.bean

/** The home tab's data: its apps. */
class MainBean {
    var appList: ArrayList<MainAppDTO>? = null

    /**
     * An app tile. [appClickType]: 1 web page (appClickTag is its URL), 2 WeChat mini program
     * (appClickTag is JSON with appId and path), 3 in-app page (appClickTag names the screen).
     */
    class MainAppDTO {
        var id: Int = 0
        var name: String? = null
        var icon: String? = null
        var appClickType: Int = 0
        var appClickTag: String? = null
    }

    /** A news item; a tap opens [url]. */
    class NoticeDTO {
        var id: Int = 0
        var title: String? = null
        var url: String? = null
        var createTime: String? = null
    }

    class BookData
}
