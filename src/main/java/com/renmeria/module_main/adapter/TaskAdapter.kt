/*
 * Binds one pending-task record to the item_task row, parsing its createTime text into a Date and
 * then formatting it again for display.
 */
package com.renmeria.module_main.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmeria.module_main.R
import com.renmeria.module_main.bean.YwtbTaskBean
import java.util.Date

class TaskAdapter : BaseQuickAdapter<YwtbTaskBean, BaseViewHolder>(R.layout.item_task) {
    override fun convert(holder: BaseViewHolder, item: YwtbTaskBean) {
        // The "T" is swapped for a space so that ISO-style text with milliseconds matches the
        // pattern yyyy-MM-dd HH:mm:ss.SSS.
        val time: Date? = TimeUtils.string2Date(
            item.createTime.replace("T", " "),
            "yyyy-MM-dd HH:mm:ss.SSS"
        )
        // When parsing gives null, the time field shows an empty string; otherwise the Date is
        // reformatted with TimeUtils' default pattern.
        holder.setText(R.id.txt_title, item.subject)
            .setText(R.id.txt_auth, "发起人：" + item.initiatorName)
            .setText(R.id.txt_time, if (null == time) "" else TimeUtils.date2String(time))
            .setText(R.id.txt_type, item.sceneName)
            .setText(R.id.txt_status, "紧急程度：" + item.taskType)
            .setText(R.id.txt_app, "所属应用：" + item.appName)
    }
}
