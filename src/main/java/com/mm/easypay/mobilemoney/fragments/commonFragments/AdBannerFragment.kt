/*
 * Shows one advertisement banner. The factory stores an AdvertisementVO as JSON in the fragment
 * arguments, onAttach parses it back into a content id and link, and onCreateView uses both. When
 * the id is nonzero, Glide loads the image with a Basic Authorization header into ivImage. The
 * ads_slider drawable is shown while it loads or if it fails. A tap passes the link to
 * MainActivity.launchWebView.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.MainActivity
import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.utils.AppConstant

class AdBannerFragment : Fragment() {
    private lateinit var mContext: Context
    private var advertisementVO: AdvertisementVO? = null
    private var imageId: Long? = 0
    private var description = ""
    private var url = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context

        val gson = Gson()
        // The arguments must hold an "advertisement" string, as newInstance(advertisementVO) sets
        // it, or the !! throws.
        advertisementVO = gson.fromJson(arguments!!.getString("advertisement"), AdvertisementVO::class.java)
        // A null contentId becomes 0, which onCreateView treats as having no image to load.
        imageId = advertisementVO!!.contentId ?: 0
        url = advertisementVO!!.url ?: ""
    }

    companion object {
        fun newInstance() {}

        /**
         * The Gson round-trip through the Bundle lets the advertisement survive when the fragment
         * is recreated.
         */
        fun newInstance(advertisementVO: AdvertisementVO): AdBannerFragment {
            val adsFragment = AdBannerFragment()
            val bundle = Bundle()
            val gson = Gson()
            val advertisement = gson.toJson(advertisementVO)
            bundle.putString("advertisement", advertisement)
            adsFragment.arguments = bundle
            return adsFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_ad_banner, container, false)

        if (imageId!! != 0.toLong()) {
            // Basic auth header for the file endpoint
            val original = "YOUR_API_USER:YOUR_API_PASSWORD"
            // NO_WRAP keeps the encoded value on one line, because a line break is not valid
            // inside a header value.
            val str = Base64.encodeToString(original.toByteArray(), Base64.NO_WRAP)
            val token = "Basic $str"

            // This local url shadows the field only inside this block, so the click listener below
            // still opens the advertisement link.
            val url = GlideUrl(AppConstant.serverUrl("http://203.0.113.10:8584/easypay-api/files/" + imageId)
                    , LazyHeaders.Builder()
                    .addHeader("Authorization", token)
                    .build());

            val options : RequestOptions = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ads_slider)
                    .error(R.drawable.ads_slider)

            // Integer.MIN_VALUE equals Glide's SIZE_ORIGINAL, so the bitmap is decoded at its
            // source size before centerCrop fits it.
            Glide.with(mContext)
                    .asBitmap()
                    .apply(options)
                    .load(url)
                    .override(Integer.MIN_VALUE)
                    .into(rootView.findViewById<ImageView>(R.id.ivImage))
        }

        rootView.findViewById<ImageView>(R.id.ivImage).adjustViewBounds = true
        // The host activity must be MainActivity, or the cast throws when the banner is tapped.
        rootView.findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            (mContext as MainActivity).launchWebView(url)
        }


        return rootView
    }


}
