/*
 * Shows each app group as a label above a nested five-column grid, and builds a new inner
 * AppAdapter on every bind. Tapping an inner item passes it, as a MainBean.MainAppDTO, to
 * AppSkipUtils. A long press opens an XPopup confirm dialog, and its confirm callback sends that
 * item's id to ClickCountUtils.collectAdd.
 */
package com.renmeria.module_main.adapter

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmeria.lib_common.provider.ClickCountUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.bean.AllAppBean
import com.renmeria.module_main.bean.MainBean
import com.renmeria.module_main.util.AppSkipUtils
import com.lxj.xpopup.XPopup

class AllAppAdapter : BaseQuickAdapter<AllAppBean, BaseViewHolder>(R.layout.item_all_app) {

    override fun convert(holder: BaseViewHolder, item: AllAppBean) {
        // A new inner adapter is made on each convert call, so the list and listeners set below
        // belong to this bind only, and a recycled row never keeps the previous group's adapter.
        val dataAdapter = AppAdapter()
        holder.itemView.run {
            findViewById<TextView>(R.id.txt_label).text = item.label
            // Five columns means that, for example, 12 apps in a group lay out as rows of 5, 5 and
            // 2.
            findViewById<RecyclerView>(R.id.rcy).layoutManager = GridLayoutManager(context, 5)
            findViewById<RecyclerView>(R.id.rcy).adapter = dataAdapter
            dataAdapter.setList(item.data)
            // position indexes dataAdapter.data, which is the list just filled from item.data.
            dataAdapter.setOnItemClickListener { adapter, view, position ->
                AppSkipUtils.getInstance().skip(dataAdapter.data[position] as MainBean.MainAppDTO)
            }
            // Long press asks for confirmation before adding the app to the collection
            dataAdapter.setOnItemLongClickListener{ adapter, view, position ->
                XPopup.Builder(context)
                    .asConfirm("温馨提示","是否确定收藏"){
                        // position is captured when the long press happens and is read only when
                        // the user confirms.
                        ClickCountUtils.getInstance().collectAdd(dataAdapter.data[position].id)
                    }.show()
                // Returning true marks the long press as handled.
                return@setOnItemLongClickListener true
            }
        }
    }

}
