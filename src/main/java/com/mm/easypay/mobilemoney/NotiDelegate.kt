/*
 * Callbacks for notification items; a long click also passes the item's list position.
 */
package com.mm.easypay.mobilemoney

import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity

interface NotiDelegate {
    fun clickNoti(data: NotiEntity)
    fun longClickNoti(data: NotiEntity, position: Int)
}
