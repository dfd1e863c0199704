/*
 * Keeps small settings and login state in the default SPUtils store. Each property reads or writes
 * one key on every access, with nothing cached in memory, and the two user-info beans are kept as
 * JSON strings. logout resets the login-related keys in one call.
 */
package com.renmeria.lib_common.util

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.renmeria.lib_common.bean.DgutUserInfoBean
import com.renmeria.lib_common.bean.UserInfoBean

object SpUtils {
    private val sp: SPUtils
        get() = SPUtils.getInstance()

    var newApk: Boolean
        get() = sp.getBoolean("newApk", false)
        set(value) {
            sp.put("newApk", value)
        }

    /**
     * firstApp is the only flag that defaults to true, so a fresh install counts as a first
     * launch.
     */
    var firstApp: Boolean
        get() = sp.getBoolean("firstApp", true)
        set(value) {
            sp.put("firstApp", value)
        }

    var grayApp: Boolean
        get() = sp.getBoolean("grayApp", false)
        set(value) {
            sp.put("grayApp", value)
        }

    var logoutBtn: Boolean
        get() = sp.getBoolean("logoutBtn", false)
        set(value) {
            sp.put("logoutBtn", value)
        }


    var festivalType: String
        get() = sp.getString("festivalType", "0")
        set(value) {
            sp.put("festivalType", value)
        }

    /**
     * The stored key is "lastDgutTokenTime", not the property name; changing the key would lose
     * values already saved.
     */
    var lastGetDgutToken: String
        get() = sp.getString("lastDgutTokenTime", "0")
        set(value) {
            sp.put("lastDgutTokenTime", value)
        }

    var dgutToken: String
        get() = sp.getString("dgutToken", "")
        set(value) {
            sp.put("dgutToken", value)
        }

    var token: String
        get() = sp.getString("token", "")
        set(value) {
            sp.put("token", value)
        }

    var biometric: Boolean
        get() = sp.getBoolean("biometric")
        set(value) {
            sp.put("biometric", value)
        }


    fun getUserInfo(): UserInfoBean? {
        val data = sp.getString("userInfo")
        return if (data == null) null else GsonUtils.fromJson(data, UserInfoBean::class.java)
    }

    fun setUserInfo(userInfo: UserInfoBean?) {
        // Clearing writes an empty string rather than removing the key.
        if (userInfo == null) {
            sp.put("userInfo", "")
        } else {
            sp.put("userInfo", GsonUtils.toJson(userInfo))
        }
    }

    /**
     * Resets both tokens, the biometric flag and userInfo; dgutUserInfo, lastGetDgutToken and the
     * other flags keep their values.
     */
    fun logout() {
        token = ""
        dgutToken = ""
        biometric = false
        setUserInfo(null)
    }


    fun getDgutUserInfo(): DgutUserInfoBean? {
        val data = sp.getString("dgutUserInfo")
        return if (data == null) null else GsonUtils.fromJson(
            data,
            DgutUserInfoBean::class.java
        )
    }

    fun setDgutUserInfo(userInfo: DgutUserInfoBean?) {
        if (userInfo == null) {
            sp.put("dgutUserInfo", "")
        } else {
            sp.put("dgutUserInfo", GsonUtils.toJson(userInfo))
        }
    }
}
