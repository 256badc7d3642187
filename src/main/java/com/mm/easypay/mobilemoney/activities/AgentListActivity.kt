/*
 * Lists agents a page at a time from AgentViewModel, narrowed by the region and township codes
 * held in division and township. reload starts over at page 0, and loadMore, called through
 * AgentDelegate, asks for the next page. The agents observer appends each arriving page to agents
 * and hands the adapter a fresh copy. Both spinners are rebuilt by showChoices whenever region or
 * township data arrives, and a real choice resets the paging through reload. Observers are
 * attached before callRegion and the first reload, so no answer arrives unobserved.
 */
package com.mm.easypay.mobilemoney.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.AgentDelegate
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.adapters.AgentAdapter
import com.mm.easypay.mobilemoney.components.AgentDialog
import com.mm.easypay.mobilemoney.datas.AgentVO
import com.mm.easypay.mobilemoney.datas.RegionVO
import com.mm.easypay.mobilemoney.datas.TownShipVO
import com.mm.easypay.mobilemoney.viewmodels.AgentViewModel

/**
 * The agents, page by page, filtered by the chosen state/region and township; a tap shows the
 * agent's details, from which the agent can be called.
 */
class AgentListActivity : BaseActivity(), AgentDelegate {
    private lateinit var viewModel: AgentViewModel
    private lateinit var adapter: AgentAdapter
    /**
     * Every page received since the last reload; reload clears it, and the adapter only ever gets
     * copies of it.
     */
    private val agents = ArrayList<AgentVO>()
    /**
     * Index of the last page asked for: reset to 0 by reload, raised by one before each loadMore
     * request.
     */
    private var pageNumber = 0
    /**
     * Region code sent with every request; left empty when the spinner's first entry is chosen.
     */
    private var division = ""
    private var township = ""

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, AgentListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = ViewModelProviders.of(this).get(AgentViewModel::class.java)
        adapter = AgentAdapter(this, this)
        findViewById<RecyclerView>(R.id.rvAgent).apply {
            layoutManager = LinearLayoutManager(this@AgentListActivity)
            adapter = this@AgentListActivity.adapter
        }

        viewModel.getAgents().observe(this, Observer { response ->
            adapter.isLoading(false)
            // Only an answer with data is appended; the loading state above is ended either way.
            response.data?.let {
                agents.addAll(it.agentList.orEmpty())
                adapter.setNewDataList(agents)
                // For example, with a count of 6 the first page of five gives 5 < 6 and paging
                // goes on; the second page brings the list to 6 and marks it last.
                adapter.isLastPage(agents.size >= it.count)
            }
        })
        // The first entry of each spinner (null) means "all".
        viewModel.getRegion().observe(this, Observer { response ->
            showChoices(R.id.spRegion, response.data.orEmpty()) { region: RegionVO? ->
                division = region?.code ?: ""
                // The old township belongs to the previous region, so it is dropped and its
                // spinner cleared until the new region's townships arrive; choosing the first
                // entry asks for none.
                township = ""
                showChoices(R.id.spTownship, emptyList<TownShipVO>()) {}
                region?.code?.let { viewModel.callTownShip(it) }
                reload()
            }
        })
        viewModel.getTownShip().observe(this, Observer { response ->
            showChoices(R.id.spTownship, response.data.orEmpty()) { town: TownShipVO? ->
                township = town?.code ?: ""
                reload()
            }
        })
        viewModel.callRegion()
        reload()
    }

    private fun <T> showChoices(spinnerId: Int, items: List<T>, onChosen: (T?) -> Unit) {
        val spinner = findViewById<Spinner>(spinnerId)
        val choices = listOf<T?>(null) + items
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, choices.map { it?.toString() ?: "All" })
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            private var chosen = 0
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner also reports its initial entry, once per adapter and sometimes late; only a
                // changed entry is a choice (each extra reload would add its page to the list again).
                if (position != chosen) { chosen = position; onChosen(choices[position]) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun reload() {
        agents.clear()
        pageNumber = 0
        adapter.isLoading(true)
        viewModel.callAgents(division, township, pageNumber)
    }

    override fun loadMore() {
        adapter.isLoading(true)
        viewModel.callAgents(division, township, ++pageNumber)
    }

    override fun clickAgent(data: AgentVO) {
        val dialog = AgentDialog(this, this)
        dialog.setText(data.shopName, data.agentType, data.phoneNumber, data.division, data.address)
        dialog.setPositiveButton { dialog.dismiss() }
        dialog.show()
    }

    override fun clickPhone(phNumber: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phNumber")))
    }
}
