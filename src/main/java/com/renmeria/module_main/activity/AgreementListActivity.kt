/*
 * Lists the server's agreements by title and opens a tapped one in WebViewActivity. The list is
 * fetched once when the screen starts and replaces the adapter's data. While the list is empty,
 * including before the answer arrives, the shared empty view shows.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.bean.AgreementEntity
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.api.ApiService
import kotlinx.android.synthetic.main.activity_plain_list.*
import kotlinx.android.synthetic.main.titlebar.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** The agreements; a tap opens one's page. */
class AgreementListActivity : BaseMvpViewActivity() {

    /**
     * The screen needs no extras, so start only builds the intent.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AgreementListActivity::class.java))
        }
    }

    /**
     * Each row fills only the title view of item_mine_row; the other row views keep what the
     * layout sets.
     */
    private val mAdapter = object : BaseQuickAdapter<AgreementEntity, BaseViewHolder>(R.layout.item_mine_row) {
        override fun convert(holder: BaseViewHolder, item: AgreementEntity) {
            holder.setText(R.id.txt_row_title, item.title)
        }
    }

    override fun getActivityLayoutId(): Int = R.layout.activity_plain_list

    override fun initData() {
        // The spacer view is sized to the status bar so the title bar sits below it.
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = "协议与政策"
        rcy.adapter = mAdapter
        mAdapter.setEmptyView(com.renmeria.lib_base_ui.R.layout.view_empty_normal)
        HttpManager.getInstance().createApi(ApiService::class.java).getAgreementList()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<ArrayList<AgreementEntity>>() {
                // The loading hooks do nothing, so no indicator shows while the request runs.
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                override fun onCompleted(msg: String?, entity: ArrayList<AgreementEntity>?) {
                    // A null list clears the adapter, which then shows the empty view.
                    mAdapter.setList(entity)
                }

                override fun onError(error: String?, code: Int?) {
                    // A failure only toasts, and the list stays empty.
                    showToast(error)
                }
            })
    }

    override fun initEvent() {
        iv_back.singleClick { finish() }
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            // An agreement without url opens WebViewActivity with an empty string.
            WebViewActivity.start(this, item.url ?: "")
        }
    }
}
