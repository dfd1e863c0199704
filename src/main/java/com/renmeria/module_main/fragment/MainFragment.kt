/*
 * Sets up the home tab: a five-column grid of app tiles, a scan button, and two requests fired
 * together in initData. getMainData fills the grid, while getSchoolDate saves the term start date
 * to SPUtils under kxrq. Both requests use the inner Observer, so an error in either one only
 * shows a toast.
 */
package com.renmeria.module_main.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.en.httputil.helper.RxHelper
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.lxj.xpopup.XPopup
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.provider.ClickCountUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.AppAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.MainBean
import com.renmeria.module_main.bean.SchoolDateBean
import com.renmeria.module_main.util.AppSkipUtils
import kotlinx.android.synthetic.main.fragment_main.*
import unnamed.BaseMvpViewFragment
import unnamed.HttpManager

/** Home tab: the home apps, the scan control; stores the term start date (kxrq). */
class MainFragment : BaseMvpViewFragment() {
    private val mAdapter by lazy { AppAdapter() }

    override fun getFragmentLayoutId() = R.layout.fragment_main

    override fun initView(view: View) {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        rcy.layoutManager = GridLayoutManager(requireContext(), 5)
        rcy.adapter = mAdapter
    }

    override fun initData() {
        val api = HttpManager.getInstance().createApi(ApiService::class.java)
        api.getMainData().compose(RxHelper.io_main()).subscribe(object : Observer<MainBean>() {
            override fun onCompleted(msg: String?, entity: MainBean?) {
                mAdapter.setList(entity?.appList)
            }
        })
        api.getSchoolDate().compose(RxHelper.io_main()).subscribe(object : Observer<SchoolDateBean>() {
            override fun onCompleted(msg: String?, entity: SchoolDateBean?) {
                // take(10) keeps the leading yyyy-MM-dd and drops any time part. A null kxrq
                // leaves the stored value untouched.
                entity?.kxrq?.let { SPUtils.getInstance().put("kxrq", it.take(10)) }
            }
        })
    }

    override fun initEvent(view: View) {
        // A tap opens the tile through AppSkipUtils, which picks the target by appClickType.
        mAdapter.setOnItemClickListener { _, _, position ->
            AppSkipUtils.getInstance().skip(mAdapter.data[position])
        }
        // A long press asks for confirmation, then adds the tile's id to the collection through
        // ClickCountUtils.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            XPopup.Builder(requireContext()).asConfirm("温馨提示", "是否确定收藏") {
                ClickCountUtils.getInstance().collectAdd(mAdapter.data[position].id)
            }.show()
            // Returning true consumes the long press, so no item click follows it.
            true
        }
        txt_scan.singleClick {
            // Scanning is limited to QR codes. The activity starts the scan, so the result goes
            // back to the hosting activity with request code 100, not to this fragment.
            ScanUtil.startScan(
                requireActivity(), 100,
                HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create()
            )
        }
    }

    /**
     * Base observer whose loading hooks do nothing and whose error path only shows a toast; each
     * request supplies its own onCompleted.
     */
    private abstract inner class Observer<T> : RxHttpObserver<T>() {
        override fun onLoadingStart() {}
        override fun onLoadingFinish() {}
        override fun onError(error: String?, code: Int?) {
            showToast(error ?: "")
        }
    }
}
