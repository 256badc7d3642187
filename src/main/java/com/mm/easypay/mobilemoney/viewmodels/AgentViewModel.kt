/*
 * Loads agent listings filtered by division, township and page, along with the region list and the
 * township list for a given region, through the EasyPayModel singleton. Each call method passes a
 * private MutableLiveData to the model, and the matching getter returns that same holder for
 * observers. Non-null subscriptions returned by the model are kept in the inherited
 * compositeDisposable.
 */
package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.AgentResponse
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.RegionVO
import com.mm.easypay.mobilemoney.datas.TownShipVO
import com.mm.easypay.mobilemoney.networks.ApiResponse

class AgentViewModel : BaseViewModel() {
    private val agentApiResponse = MutableLiveData<ApiResponse<AgentResponse>>()
    private val regionApiResponse = MutableLiveData<ApiResponse<List<RegionVO>>>()
    private val townShipApiResponse = MutableLiveData<ApiResponse<List<TownShipVO>>>()

    fun callAgents(division: String, township: String, pageNumber: Int) {
        // The pageNumber is passed through unchanged and no paging state is kept here, so the
        // caller tracks which page comes next. Every page shares the single agentApiResponse
        // holder.
        val disposable = EasyPayModel.getInstance()!!.getAgents(division, township, pageNumber, agentApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun getAgents(): MutableLiveData<ApiResponse<AgentResponse>> {
        return agentApiResponse
    }

    fun callRegion() {
        val disposable = EasyPayModel.getInstance()!!.getRegion(regionApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun getRegion(): MutableLiveData<ApiResponse<List<RegionVO>>> {
        return regionApiResponse
    }

    fun callTownShip(regionCode: String) {
        // Every region's request uses the one townShipApiResponse holder, so observers see
        // whatever was stored last.
        val disposable = EasyPayModel.getInstance()!!.getTownShip(regionCode, townShipApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun getTownShip(): MutableLiveData<ApiResponse<List<TownShipVO>>> {
        return townShipApiResponse
    }
}
