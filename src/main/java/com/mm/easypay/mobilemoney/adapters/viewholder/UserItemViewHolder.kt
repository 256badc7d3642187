/*
 * Binds one UserItemsVO to a list row by loading its logo with Glide and showing either its
 * labelEn or its labelMm text, depending on the saved "lang" preference. The item bound last is
 * stored, so a row click passes it to the UserDelegate. Long clicks are not consumed.
 */
package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.UserDelegate
import com.mm.easypay.mobilemoney.datas.UserItemsVO
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import org.mmtextview.components.MMTextView
import com.mm.easypay.mobilemoney.utils.AppConstant

class UserItemViewHolder(itemView: View, delegate: UserDelegate) :
    BaseViewHolder<UserItemsVO>(itemView) {
    var delegate: UserDelegate
    /**
     * Holds an empty item until setData runs; a click before binding passes this empty item to the
     * delegate.
     */
    var userItemVO: UserItemsVO

    init {
        this.delegate = delegate
        userItemVO = UserItemsVO()
    }

    override fun setData(data: UserItemsVO) {
        this.userItemVO = data
        // A new preference manager is created on every bind.
        val preferenceManager = EasyPayPreferenceManager(itemView.context)

        // The placeholder shows while the image loads, and a separate drawable replaces it if the
        // load fails.
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_bill_payment_icon)
            .error(R.drawable.ic_top_up_icon)
        // The item's logoUrl is appended to a fixed base string before going through
        // AppConstant.serverUrl; a null logoUrl is concatenated as the text "null".
        Glide.with(itemView.context)
            .load(AppConstant.serverUrl("http://203.0.113.1:8381/epmp-middleware" + userItemVO.logoUrl))
            .apply(requestOptions)
            .into(itemView.findViewById<ImageView>(R.id.ivUserItem));

        // The default "my" applies when nothing is stored, so only an exact "en" selects labelEn
        // and every other value shows labelMm.
        if(preferenceManager.fromPreference("lang", "my")=="en") {
            itemView.findViewById<MMTextView>(R.id.tvUserItem).text = userItemVO.labelEn
        } else {
            itemView.findViewById<MMTextView>(R.id.tvUserItem).text = userItemVO.labelMm
        }

    }

    override fun onClick(v: View) {
        delegate.clickUserItem(userItemVO)
    }

    override fun onLongClick(v: View): Boolean {
        return false
    }
}
