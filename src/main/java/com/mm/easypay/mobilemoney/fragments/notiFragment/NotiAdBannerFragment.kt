/*
 * Shows one advertisement image loaded with Glide from a URL. The URL goes in through newInstance
 * and comes back out of the fragment arguments in onCreateView, where the image is scaled to fit
 * the layout's image view.
 */
package com.mm.easypay.mobilemoney.fragments.notiFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mm.easypay.mobilemoney.R

class NotiAdBannerFragment : Fragment() {

    private lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for Glide, which ties the image request to this context.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_ad_banner, container, false)
        val imageUrl: String? = arguments?.getString("advertisement")
        // An empty URL skips loading, which leaves the image view blank.
        if (imageUrl?.isNotEmpty()!!) {
            val options: RequestOptions = RequestOptions().fitCenter()
            Glide.with(mContext).asBitmap().apply(options).load(imageUrl)
                .into(root.findViewById<ImageView>(R.id.ivImage))
        }
        return root
    }

    companion object {
        fun newInstance(imageUrl: String): NotiAdBannerFragment {
            val fragment = NotiAdBannerFragment()
            val args = Bundle()
            // The URL is stored in the arguments Bundle under the same "advertisement" key that
            // onCreateView reads.
            args.putString("advertisement", imageUrl)
            fragment.arguments = args
            return fragment
        }
    }
}
