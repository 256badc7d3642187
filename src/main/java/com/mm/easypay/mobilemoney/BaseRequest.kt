/*
 * Bundles the common request fields (member identity and PIN, device, app, network and location
 * details) as constructor properties.
 */
package com.mm.easypay.mobilemoney

/**
 * Every property is private and has no accessor, so nothing in this class exposes a value after
 * construction; each property defaults to an empty string but also accepts null.
 */
class BaseRequest(
    private var FN: String? = "",
    private var fromMember: String? = "",
    private var PIN: String? = "",
    private var osType: String? = "",
    private var deviceToken: String? = "",
    private var updateDeviceToken: String? = "",
    private var lang: String? = "",
    private var channel: String? = "",
    private var deviceModel: String? = "",
    private var devicePlatform: String? = "",
    private var deviceVersion: String? = "",
    private var deviceManufacturer: String? = "",
    private var packageName: String? = "",
    private var versionNumber: String? = "",
    private var isVirtualDevice: String? = "",
    private var geoLatitude: String? = "",
    private var geoLongitude: String? = "",
    private var appClientName: String? = "",
    private var appType: String? = "",
    private var deviceIP: String? = "",
    private var uniqueDeviceKey: String? = ""
)
