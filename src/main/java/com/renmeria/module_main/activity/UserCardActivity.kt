/*
 * Shows the profile stored by SpUtils, with no network call. The rows are filled only when a
 * stored profile exists; otherwise the layout's own texts stay.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.R
import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.android.synthetic.main.titlebar.*
import unnamed.BaseMvpViewActivity

/** The stored user's card: name, number, type and department. */
class UserCardActivity : BaseMvpViewActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserCardActivity::class.java))
        }
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_user_info

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = "个人名片"
        SpUtils.getUserInfo()?.let {
            // nickName fills the name row, and userName fills the number row.
            txt_name.text = "姓名：${it.nickName}"
            txt_number.text = "工号/学号：${it.userName}"
            txt_type.text = "身份：${it.dgutType}"
            // With no stored department, the department row shows the label with an empty value.
            txt_dept.text = "部门：${it.dept?.deptName ?: ""}"
        }
    }

    override fun initEvent() {
        iv_back.singleClick { finish() }
    }
}
