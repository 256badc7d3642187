package com.mm.easypay.mobilemoney.exception

import android.content.Context
import com.mm.easypay.mobilemoney.R
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failed call's throwable into the message shown to the user.
 */
class ErrorHandler(private val context: Context) {
    fun getErrorMessage(throwable: Throwable): String {
        // HttpException means the server answered with a non-2xx status. IOException means no
        // answer came, such as no connection or a timeout. Anything else gets the generic message.
        return when (throwable) {
            is HttpException -> context.getString(R.string.error_msg_server)
            is IOException -> context.getString(R.string.error_msg_no_internet)
            else -> context.getString(R.string.error_msg_network_generic)
        }
    }
}
