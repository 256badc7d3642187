/*
 * Shows a list of mini-statement records that the launching Intent carries, in a vertical
 * RecyclerView, and opens a detail dialog when a row is clicked. newIntent stores the list under
 * the "MiniList" key, and onCreate reads it back under that same key. The activity serves as the
 * adapter's click delegate, so row clicks come back into clickMiniStatement. An empty list shows
 * the cvNoMini placeholder instead of rows.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mm.easypay.mobilemoney.MinistatmentClickDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.MiniStatementAdapter
import com.mm.easypay.mobilemoney.components.MiniStatementDialog
import com.mm.easypay.mobilemoney.datas.MiniStatementVO

import kotlinx.android.synthetic.main.activity_mini_statements.*

class MiniStatementsActivity : BaseActivity() , MinistatmentClickDelegate {

    private lateinit var adapter: MiniStatementAdapter
    private lateinit var showDetailDialog: MiniStatementDialog
    // Starts empty and is replaced only when the Intent carries the "MiniList" extra.
    private var miniList:ArrayList<MiniStatementVO> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mini_statements)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.mini_statement)

        rcMiniStatement.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The activity is passed for both arguments. Because it implements
        // MinistatmentClickDelegate, its clickMiniStatement below handles row clicks.
        adapter = MiniStatementAdapter(this,this)
        rcMiniStatement.adapter = adapter

        // Without the extra, the list stays empty and cvNoMini keeps whatever visibility the
        // layout gives it.
        if(intent.hasExtra("MiniList")){
            // The "!!" throws if the key is present but holds no parcelable list.
            miniList = intent.getParcelableArrayListExtra<MiniStatementVO>("MiniList")!!

            // For example, a list of 3 records hides the placeholder and fills the adapter, while
            // a list of 0 shows the placeholder.
            if(miniList.isNotEmpty())
            {
                cvNoMini.visibility = View.GONE
                adapter.setNewDataList(miniList)
            }
            else
            {
                cvNoMini.visibility = View.VISIBLE
            }
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen. Every item returns true, so no selection is passed on to
        // the superclass.
        if(item.itemId == android.R.id.home){
            finish()
        }
        return true
    }



    companion object {
        /**
         * The "MiniList" key must match the one onCreate checks and reads.
         */
        fun newIntent(
            context: Context,
            miniList: ArrayList<MiniStatementVO>
        ): Intent {
            val intent = Intent(context, MiniStatementsActivity::class.java)
            intent.putParcelableArrayListExtra("MiniList", miniList)
            return intent
        }
    }

    override fun clickMiniStatement(data: MiniStatementVO) {
        // Each click builds a new dialog and replaces the field, so the dismiss listener closes
        // the dialog for that click.
        showDetailDialog = MiniStatementDialog(this)
        // Passes type, amount, date and both transaction ids in the order setText takes them.
        showDetailDialog.setText(data.type,data.amount,data.date,data.txnId1,data.txnId2)
        showDetailDialog.setPositiveButton(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDetailDialog.dismiss()
            }
        })
        showDetailDialog.show()
    }
}
