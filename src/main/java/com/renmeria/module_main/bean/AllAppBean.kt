package com.renmeria.module_main.bean

/** A section of the apps tab. */
class AllAppBean {
    var label: String? = null
    var data: ArrayList<MainBean.MainAppDTO> = ArrayList()
}
