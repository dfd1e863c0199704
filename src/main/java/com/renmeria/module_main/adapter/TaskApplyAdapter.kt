/*
 * Binds one submitted-application record to the item_task_apply row, mapping its process status
 * code to a label. It also shows the txt_sel view only when a process image URL is present.
 */
package com.renmeria.module_main.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmeria.module_main.R
import com.renmeria.module_main.bean.YwtbApplyBean

class TaskApplyAdapter : BaseQuickAdapter<YwtbApplyBean, BaseViewHolder>(R.layout.item_task_apply) {
    /**
     * Registers txt_sel as a child-click view, so taps on it reach whatever child click listener
     * the owner of this adapter sets.
     */
    init {
        addChildClickViewIds(R.id.txt_sel)
    }

    override fun convert(holder: BaseViewHolder, item: YwtbApplyBean) {
        // The map is rebuilt on every bind. A processInstanceStatus other than RUNNING, COMPLETE
        // or ABORT gets null from the lookup below.
        val status: HashMap<String, String> = HashMap()
        status["RUNNING"] = "进行中"
        status["COMPLETE"] = "已结束"
        status["ABORT"] = "强行中止"
        holder.setText(R.id.txt_title, item.subject)
            .setText(
                R.id.txt_node_name,
                if (!TextUtils.isEmpty(item.nodeName)) "当前节点：" + item.nodeName else ""
            )
            .setText(R.id.txt_time, item.createTime)
            .setText(
                R.id.txt_node_user,
                "当前节点处理人：" + if (null != item.processors && item.processors.size > 0) item.processors.get(
                    0
                ) else ""
            )
            .setText(R.id.txt_type, item.appName)
            .setText(R.id.txt_status, status.get(item.processInstanceStatus))
            .setVisible(
                R.id.txt_sel,
                null != item.processInstanceImgUrl && item.processInstanceImgUrl.length > 0
            )
    }
}
