/*
 * Pages through a list of image strings, making one NotiAdBannerFragment per string. Only the
 * visible page is resumed, and the page count is fixed to the list size at construction.
 */
package com.mm.easypay.mobilemoney.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mm.easypay.mobilemoney.fragments.notiFragment.NotiAdBannerFragment

class NotiBannerAdapter(fragmentManager: FragmentManager, private var imageList: List<String>) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var size = imageList.size
    override fun getItem(position: Int): Fragment {
        return NotiAdBannerFragment.newInstance(imageList[position])
    }

    override fun getCount(): Int {
        return size
    }

}
