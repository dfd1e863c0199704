/*
 * Loads all app sections once, when the fragment initialises, and hands them to AllAppAdapter in a
 * vertical list. The screen has no refresh, and a failed request only shows the error text and
 * leaves the list as it was.
 */
package com.renmeria.module_main.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.AllAppAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.AllAppBean
import kotlinx.android.synthetic.main.fragment_app.*
import unnamed.BaseMvpViewFragment
import unnamed.HttpManager

/** Apps tab: every app by section. */
class AppFragment : BaseMvpViewFragment() {
    /**
     * Created lazily on first access, which happens in initView when the adapter is attached to
     * the RecyclerView.
     */
    private val mAdapter by lazy { AllAppAdapter() }

    override fun getFragmentLayoutId() = R.layout.fragment_app

    override fun initView(view: View) {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        rcy.layoutManager = LinearLayoutManager(requireContext())
        rcy.adapter = mAdapter
    }

    override fun initData() {
        HttpManager.getInstance().createApi(ApiService::class.java).getAllAppList()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<ArrayList<AllAppBean>>() {
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {}
                override fun onCompleted(msg: String?, entity: ArrayList<AllAppBean>?) {
                    // setList replaces the whole data set; a null answer leaves the list empty.
                    mAdapter.setList(entity)
                }

                override fun onError(error: String?, code: Int?) {
                    // A null message becomes an empty toast text.
                    showToast(error ?: "")
                }
            })
    }
}
