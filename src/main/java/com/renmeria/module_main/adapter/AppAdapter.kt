/*
 * Binds each MainBean.MainAppDTO to an item_app tile, setting the name text and loading the icon
 * through the glideLoad extension. The host supplies the layout manager and the click listeners.
 */
package com.renmeria.module_main.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmeria.lib_common.ktx.glideLoad
import com.renmeria.module_main.R
import com.renmeria.module_main.bean.MainBean

/** App tiles: icon over name. */
class AppAdapter : BaseQuickAdapter<MainBean.MainAppDTO, BaseViewHolder>(R.layout.item_app) {
    override fun convert(holder: BaseViewHolder, item: MainBean.MainAppDTO) {
        holder.setText(R.id.txt_name, item.name)
        holder.getView<ImageView>(R.id.img_icon).glideLoad(item.icon)
    }
}
