/*
 * A generic holder pairing a result that may be absent with an error that may be absent.
 */
package com.mm.easypay.mobilemoney.networks

data class ApiResponse<T>(
        var data: T? = null,
        var error: Throwable? = null
)
