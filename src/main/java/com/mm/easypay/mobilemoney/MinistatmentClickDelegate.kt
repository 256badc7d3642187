/*
 * Single callback that receives the clicked MiniStatementVO.
 */
package com.mm.easypay.mobilemoney

import com.mm.easypay.mobilemoney.datas.MiniStatementVO

interface MinistatmentClickDelegate {
    fun clickMiniStatement(data: MiniStatementVO)
}
