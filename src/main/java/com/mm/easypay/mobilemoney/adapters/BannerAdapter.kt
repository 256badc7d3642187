/*
 * Pages through advertisements, building one AdBannerFragment per ad, and only the visible page is
 * resumed.
 */
package com.mm.easypay.mobilemoney.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.fragments.commonFragments.AdBannerFragment

class BannerAdapter(fragmentManager: FragmentManager,
                    private var adList: List<AdvertisementVO>)
    : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var imageList = emptyList<String>()
    /**
     * The page count is read once, at construction, from the list that was passed in.
     */
    private var size = adList.size
    /**
     * position indexes adList directly, so it must stay below the count stored at construction.
     */
    override fun getItem(position: Int): Fragment {
        return AdBannerFragment.newInstance(adList[position])
    }

    override fun getCount(): Int {
        return size
    }

}
