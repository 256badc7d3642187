/*
 * Renders a stored NotiEntity as a row with title, content, date, image and unread badge,
 * reporting taps and long presses to the NotiDelegate. Long presses also pass adapterPosition and
 * return true, so the press is consumed and no click follows.
 */
package com.mm.easypay.mobilemoney.adapters.viewholder

import android.view.View
import android.widget.ImageView
import com.mm.easypay.mobilemoney.NotiDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity
import com.squareup.picasso.Picasso
import org.mmtextview.components.MMTextView

/**
 * View Holder for notification
 */
class NotificationViewHolder(itemView: View, var delegate : NotiDelegate) :
        BaseViewHolder<NotiEntity>(itemView) {

    override fun onLongClick(v: View): Boolean {
        delegate.longClickNoti(notiEntity, adapterPosition)
        return true
    }

    override fun onClick(v: View) {
        delegate.clickNoti(notiEntity)
    }

    var notiEntity: NotiEntity = NotiEntity()

    override fun setData(data: NotiEntity) {
        itemView.findViewById<MMTextView>(R.id.tv_title).text = data.title ?: ""
        itemView.findViewById<MMTextView>(R.id.tv_content).text = data.content ?: ""
        // A null, empty or single-space imageUrl uses the bundled message icon; otherwise Picasso
        // loads the url and falls back to that icon on error.
        if (data.imageUrl.isNullOrEmpty() || data.imageUrl == " ") {
            itemView.findViewById<ImageView>(R.id.iv_noti).setImageResource(R.drawable.ic_message)
        }else{
            Picasso.get().load(data.imageUrl)
                .error(R.drawable.ic_message).into(itemView.findViewById<ImageView>(R.id.iv_noti))
        }
        // isRead is force-unwrapped, so it must be set; unread rows show the badge, read ones hide
        // it with INVISIBLE, keeping its space.
        if(!data.isRead!!){
            itemView.findViewById<View>(R.id.noti_badge).visibility = View.VISIBLE
        } else{
            itemView.findViewById<View>(R.id.noti_badge).visibility = View.INVISIBLE
        }
        itemView.findViewById<MMTextView>(R.id.tv_date).text = data.date ?: ""
        notiEntity = data
    }

}
