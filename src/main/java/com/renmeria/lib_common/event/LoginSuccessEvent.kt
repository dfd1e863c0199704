package com.renmeria.lib_common.event

import com.renmeria.lib_common.util.SpUtils

object LoginSuccessEvent {
    /** Ends the local session. */
    @JvmStatic
    fun logout() {
        SpUtils.logout()
    }
}
