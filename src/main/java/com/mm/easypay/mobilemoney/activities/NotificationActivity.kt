/*
 * Lists stored notifications from NotificationViewModel's LiveData. Tapping one opens a detail
 * fragment dialog, a long press deletes that one, and a menu action deletes all of them, each
 * after a confirm dialog. The adapter is built with the activity as its NotiDelegate, so taps and
 * long presses come back into clickNoti and longClickNoti. Each tap marks the entry read through
 * the view model before the detail is shown. Deletions are sent to the view model and also applied
 * to the adapter directly.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.mm.easypay.mobilemoney.NotiDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.NotificationAdapter
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity
import com.mm.easypay.mobilemoney.fragments.notiFragment.NotificationDetailFragment
import com.mm.easypay.mobilemoney.viewmodels.NotificationViewModel

import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseActivity(), NotiDelegate {

    private lateinit var viewModel: NotificationViewModel

    private lateinit var adapter: NotificationAdapter
    // Set in onCreate so the lateinit field is initialised. Each tap replaces it with a fragment
    // built for that notification.
    private lateinit var slideShowFragment:NotificationDetailFragment

    private lateinit var dialog:ConfirmDialog
    var isSlideShow:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        setSupportActionBar(toolbar)
        slideShowFragment = NotificationDetailFragment()

        if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }
        toolbarTitle.text = getString(R.string.notification)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        rv_noti!!.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        adapter = NotificationAdapter(this,this)
        rv_noti!!.adapter = adapter
        // Empties the adapter before the observer delivers the stored list.
        adapter.clearData()
        // ViewModelProviders.of(this) scopes the view model to this activity, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)
        // The observer fires with the current list and on every later change. The "!!" throws if a
        // null list is emitted.
        viewModel.allNoti.observe(this, Observer<List<NotiEntity>?> { notifications -> adapter.setNewDataList(notifications!!) })
    }

    override fun clickNoti(data: NotiEntity) {
        // Guards against opening the detail dialog twice for the same tap
        if(!isSlideShow){
            // Marks the entry read before its detail is shown.
            viewModel.updateIsRead(data.id,true)
            isSlideShow = true
            slideShowFragment= NotificationDetailFragment.newInstance(data)
            // Shown with the tag "NotiDialog" through the activity's fragment manager.
            slideShowFragment.show(supportFragmentManager, "NotiDialog")
            isSlideShow = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets the flag each time the screen returns to the foreground.
        isSlideShow=false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // menu_noti supplies the action_delete item handled below.
        inflater.inflate(R.menu.menu_noti, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                dialog = ConfirmDialog(this)
                dialog.setText("Ok","Cancel","Are you sure you want to delete all messages, you can't undo it.",true)
                dialog.setPositiveButton(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Deletes in storage and clears the adapter at once, so the list empties
                        // without waiting for the observer.
                        viewModel.deleteAll()
                        adapter.clearData()
                        dialog.dismiss()
                    }
                })
                dialog.setNegativeButton(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
                // Returns true to mark the delete item as handled. Any other item goes to the
                // superclass.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun longClickNoti(data: NotiEntity, position: Int) {
        dialog = ConfirmDialog(this)
        dialog.setText("OK","Cancel","Are you sure you want to delete this message?",true)
        dialog.setPositiveButton(object : View.OnClickListener{
            override fun onClick(view: View?) {
                viewModel.deleteNoti(data)
                // The position comes from the long-clicked row, so the adapter can remove exactly
                // that row.
                adapter.removeData(data,position)
                dialog.dismiss()
            }
        })
        dialog.setNegativeButton(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    companion object {
        fun newIntent(
            context: Context

        ): Intent {
            // Needs no extras, because the list is loaded from the view model.
            return Intent(context, NotificationActivity::class.java)
        }
    }

}
