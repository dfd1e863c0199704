package com.renmeria.lib_common.http.api

import unnamed.HttpManager

class ApiConstant {

    companion object {
        const val TEST_URL = "http://192.168.50.45:8655/"

        const val RELEASE_URL = "https://app.campus.example/"

        const val CONTEXT_URL = "dev-api"

        /**
         * url is fixed to RELEASE_URL whatever debug is, unless the server setting points it here.
         */
        val url = HttpManager.local(RELEASE_URL)

        const val debug = false

        const val log = true
    }

}
