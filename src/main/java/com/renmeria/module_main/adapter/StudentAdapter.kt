/*
 * Binds each ScheduleUserBean to an item_student row, with the name on top and the number plus
 * class name beneath.
 */
package com.renmeria.module_main.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmeria.lib_common.http.api.ApiConstant
import com.renmeria.lib_common.ktx.glideLoad
import com.renmeria.module_main.R
import com.renmeria.module_main.bean.ScheduleUserBean

/** Students of a class; taps on img_avatar and img_call go to the child-click listener. */
class StudentAdapter : BaseQuickAdapter<ScheduleUserBean, BaseViewHolder>(R.layout.item_student) {
    init {
        addChildClickViewIds(R.id.img_avatar, R.id.img_call)
    }

    override fun convert(holder: BaseViewHolder, item: ScheduleUserBean) {
        holder.setText(R.id.txt_name, item.name)
            .setText(R.id.txt_info, "${item.number}  ${item.className}")
        // An empty avatar path skips loading. Otherwise the path is appended to ApiConstant.url
        // with dev-api in between, and the image is drawn as a circle.
        if (item.avatar.isNotEmpty())
            holder.getView<ImageView>(R.id.img_avatar).glideLoad(ApiConstant.url + "dev-api" + item.avatar, isCircle = true)
    }
}
