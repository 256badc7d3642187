package com.mm.easypay.mobilemoney.datas

class AmountVO (var amount: String =  "", var isSelected: Boolean= false)
