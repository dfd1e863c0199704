/*
 * Shows the classes behind a set of timetable schedules and opens a class's student list on tap.
 * start serialises the extras to JSON under the "data" extra, and initData parses that string back
 * as a list of LskbBean. The round trip works only while those extras hold objects with LskbBean's
 * fields.
 */
package com.renmeria.module_main.activity.schedule

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.module_main.R
import com.renmeria.module_main.bean.LskbBean
import com.zhuangfei.timetable.model.Schedule
import kotlinx.android.synthetic.main.activity_student_list.*
import unnamed.BaseMvpViewActivity

/** The classes of the chosen courses; a tap lists the class's students. */
class ClassListActivity : BaseMvpViewActivity() {
    private val mAdapter = object : BaseQuickAdapter<LskbBean, BaseViewHolder>(android.R.layout.simple_list_item_2) {
        override fun convert(holder: BaseViewHolder, item: LskbBean) {
            // The title is the course name followed by the class code in full-width brackets. The
            // second line reads, for example, room 周3 第3-4节 1-3,5周; a null zhouc leaves just 周.
            holder.setText(android.R.id.text1, "${item.kcmc}（${item.kkbjbm}）")
                .setText(android.R.id.text2, "${item.jxdd}  周${item.xqj} 第${item.jc}节  ${item.zhouc ?: ""}周")
        }
    }

    override fun getActivityLayoutId() = R.layout.activity_student_list

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_back.singleClick { finish() }
        tv_tab_title.text = "授课班级"
        rcy.layoutManager = LinearLayoutManager(this)
        rcy.adapter = mAdapter
        mAdapter.setList(GsonUtils.fromJson<List<LskbBean>>(intent.getStringExtra("data"), GsonUtils.getListType(LskbBean::class.java)))
    }

    override fun initEvent() {
        mAdapter.setOnItemClickListener { _, _, position ->
            val c = mAdapter.data[position]
            // Course code, class code, weekday and periods together pick the class whose students
            // are listed.
            StudentListActivity.start(this, c.kcbm, c.kkbjbm, c.xqj, c.jc)
        }
    }

    companion object {
        /** Passes on the LskbBean records kept in each schedule's extras["data"]. */
        fun start(context: Context, list: List<Schedule>) {
            context.startActivity(
                Intent(context, ClassListActivity::class.java)
                    .putExtra("data", GsonUtils.toJson(list.map { it.extras["data"] }))
            )
        }
    }
}
