/*
 * Shows the details of one notification in a bottom sheet. newInstance turns the entity into JSON
 * in the arguments, and setData parses it back once the view has been inflated. All the detail
 * views start hidden, and each one is shown only when its field has a value. A button opens the
 * notification's target in NotiWebActivity, and an image list drives an auto-scrolling banner
 * pager. The down arrow closes the sheet.
 */
package com.mm.easypay.mobilemoney.fragments.notiFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.gson.Gson
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.NotiWebActivity
import com.mm.easypay.mobilemoney.adapters.NotiBannerAdapter
import com.mm.easypay.mobilemoney.components.NotiScrollableViewPager
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity
import com.mm.easypay.mobilemoney.fragments.BaseFragments.BaseBottomSheetFragment

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMTextView

class NotificationDetailFragment : BaseBottomSheetFragment() {

    private lateinit var mContext: Context
    private lateinit var contentView: View

    companion object {
        fun newInstance(
            notiEntity: NotiEntity?
        ): NotificationDetailFragment {
            val fragment = NotificationDetailFragment()
            // Gson turns the entity into a string so it fits in a Bundle; a null entity becomes
            // the JSON "null", which setData parses back to null and so fills nothing.
            val notiDataString = Gson().toJson(notiEntity)
            val bundle = Bundle().apply {
                putString("notiData", notiDataString)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setData reads its views from contentView, so contentView has to be assigned before the
        // call.
        contentView = inflater.inflate(R.layout.fragment_noti_slide_show, container, false)

        setData()

        return contentView
    }

    private fun setData() {
        val notiModelString: String? = arguments!!.getString("notiData")
        val notiData: NotiEntity? = Gson().fromJson(notiModelString, NotiEntity::class.java)
        if (notiData != null) {
            // Everything is hidden first, so a field that is missing leaves its view hidden and no
            // part of the layout shows empty.
            contentView.findViewById<MMButton>(R.id.btn_target_noti).visibility = View.GONE
            contentView.findViewById<MMTextView>(R.id.tv_title_noti).visibility = View.GONE
            contentView.findViewById<MMTextView>(R.id.tv_time_noti).visibility = View.GONE
            contentView.findViewById<MMTextView>(R.id.tv_body_noti).visibility = View.GONE
            contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti).visibility =
                View.GONE

            val imageList: List<String>? = notiData.imageList

            if (notiData.title != null) {
                contentView.findViewById<MMTextView>(R.id.tv_title_noti).text = notiData.title
                contentView.findViewById<MMTextView>(R.id.tv_title_noti).visibility = View.VISIBLE
            }
            if (notiData.date != null) {
                contentView.findViewById<MMTextView>(R.id.tv_time_noti).text = notiData.date
                contentView.findViewById<MMTextView>(R.id.tv_time_noti).visibility = View.VISIBLE
            }
            if (notiData.content != null) {
                contentView.findViewById<MMTextView>(R.id.tv_body_noti).text = notiData.content
                contentView.findViewById<MMTextView>(R.id.tv_body_noti).visibility = View.VISIBLE
            }
            // The button appears only when both a target and a label are present; a label with no
            // target keeps it hidden.
            if (notiData.target != null && notiData.button != null) {
                contentView.findViewById<MMButton>(R.id.btn_target_noti).visibility = View.VISIBLE
                contentView.findViewById<MMButton>(R.id.btn_target_noti).text = notiData.button
                contentView.findViewById<MMButton>(R.id.btn_target_noti).setOnClickListener {
                    // notiData.target is passed to NotiWebActivity.newIntent, and the activity is
                    // started from this fragment.
                    startActivity(NotiWebActivity.newIntent(mContext, notiData.target))
                }
            }
            // A null or empty image list leaves the banner pager hidden.
            if (imageList != null && imageList.isNotEmpty()) {
                contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti).visibility =
                    View.VISIBLE
                if (contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti) != null) {
                    contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti).adapter =
                        NotiBannerAdapter(childFragmentManager, imageList)
                    // The pager is given 5000 as its interval and cycling is turned on before
                    // auto-scroll starts.
                    contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti)
                        .setInterval(5000)
                    contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti)
                        .setCycle(true)
                    contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti)
                        .startAutoScroll()
                }
            } else {
                contentView.findViewById<NotiScrollableViewPager>(R.id.vpBanner_noti).visibility =
                    View.GONE
            }
            // This listener is attached only when the notification parsed to a non-null value, so
            // the down arrow does nothing if the entity was null.
            contentView.findViewById<ImageView>(R.id.ivDownArrow).setOnClickListener {
                dismiss()
            }
        }
    }
}
