/*
 * Single callback that receives the clicked UserItemsVO.
 */
package com.mm.easypay.mobilemoney

import com.mm.easypay.mobilemoney.datas.UserItemsVO

interface UserDelegate {
    fun clickUserItem(data: UserItemsVO)
}
