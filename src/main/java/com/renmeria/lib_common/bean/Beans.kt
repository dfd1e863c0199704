/*
 * Plain mutable holders for server data. Each field starts at 0, null, an empty string or an empty
 * list, so a holder can be read before anything fills it.
 */
package com.renmeria.lib_common.bean

/** The app server's profile of the signed-in user. */
class UserInfoBean {
    var userId: Int = 0
    var userName: String? = null
    var nickName: String? = null
    var dgutType: String? = null
    var avatar: String? = null
    var phonenumber: String? = null
    var email: String? = null
    var sex: String? = null
    var dept: Dept? = null

    class Dept {
        var deptName: String? = null
    }
}

/** The sign-in server's profile of the user. */
class DgutUserInfoBean {
    var name: String? = null
    var number: String? = null
    var type: String? = null
    var org: String? = null
    var phone: String? = null
    var email: String? = null
}

/** The sign-in server's answer to getTokenByCode. */
class LoginBean {
    var token: String = ""
    var errMsg: String = ""
}

/**
 * One released version: AppUpdateUtils compares versionCode with the installed build and opens
 * downloadUrl, and ApkUpdateListActivity shows versionName, content and createTime.
 */
class APPInfoBean {
    var id: Int = 0
    var versionName: String? = null
    var versionCode: Int = 0
    var content: String? = null
    var downloadUrl: String? = null
    var createTime: String? = null
}

/**
 * One agreement: AgreementUtils matches key, and url is the page that is opened.
 */
class AgreementEntity {
    var id: Int = 0
    var title: String? = null
    var url: String? = null
    var key: String? = null
}

/**
 * A paged list: total beside the rows of one page.
 */
class PageBaseBean<T> {
    var total: Int = 0
    var rows: ArrayList<T> = ArrayList()
}
