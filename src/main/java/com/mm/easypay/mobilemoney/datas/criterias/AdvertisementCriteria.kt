/*
 * An empty criteria class, declared without any fields or methods.
 */
package com.mm.easypay.mobilemoney.datas.criterias

class AdvertisementCriteria
