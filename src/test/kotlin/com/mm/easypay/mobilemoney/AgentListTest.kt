/*
 * Drives the agent list from the customer home against the stub server: paging through all agents,
 * opening one and dialling it, then filtering by region and township. Helpers log in, launch the
 * list from the home's button and read rows by scrolling to each one, which also lets the list ask
 * for its next page.
 */
package com.mm.easypay.mobilemoney

import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mm.easypay.mobilemoney.activities.AgentListActivity
import com.mm.easypay.mobilemoney.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AgentListTest : AppTest() {

    /** Opens the agent list from the customer home's Agent button. */
    private fun agentList(): AgentListActivity {
        loggedIn("09791234567", "1234")
        val main = launch(MainActivity::class.java)
        click(main.supportFragmentManager.findFragmentById(R.id.frag_container)!!.requireView(), R.id.btnAgent)
        var next: Intent? = null
        // Polls the main activity's started intents until one names the agent list, then launches
        // it with that intent.
        waitFor("the agent list to start") { next = nextStarted(main); next?.component?.className == AgentListActivity::class.java.name }
        return launch(AgentListActivity::class.java, next)
    }

    /** Scrolls through the list as a user would and reads each row's shop name (the load-more footer has none). */
    private fun names(list: RecyclerView): List<String> = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
        // A row has a holder only once it is laid out, so each position is scrolled to and the
        // looper idled first.
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvName)?.text?.toString()
    }

    private fun choose(spinner: Spinner, entries: Int, position: Int) {
        // The count includes the leading "All" entry, and waiting for it makes sure the spinner
        // has its data before a selection is made.
        waitFor("$entries choices") { spinner.adapter?.count == entries }
        spinner.setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agentListPagesThroughTheServersAgentsAndCallsOne() {
        val activity = agentList()
        val list = activity.findViewById<RecyclerView>(R.id.rvAgent)
        // The server pages by five: the second page is asked for as the user nears the end of the first.
        waitFor("both pages") { names(list).size == 6 }
        assertEquals(listOf("Lucky Shop", "Hla Store", "Head Office Kamayut", "Golden Phone Shop", "Head Office Mandalay",
            "Capital Mobile"), names(list))

        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()!!
        assertEquals("Lucky Shop", dialogText(dialog, R.id.tvName))
        click(dialog.window!!.decorView, R.id.layoutPhoneNumber)
        val call = nextStarted(activity)!!
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:09960000001", call.data.toString())
    }

    @Test
    fun agentListFiltersByRegionAndTownship() {
        val activity = agentList()
        val list = activity.findViewById<RecyclerView>(R.id.rvAgent)
        // Five agents plus the load-more footer row.
        waitFor("the first page") { list.adapter?.itemCount == 5 + 1 }
        choose(activity.findViewById(R.id.spRegion), 4, 1) // Yangon
        waitFor("Yangon's agents") { names(list) == listOf("Lucky Shop", "Hla Store", "Head Office Kamayut") }
        // Three entries: All and the chosen region's two townships.
        choose(activity.findViewById(R.id.spTownship), 3, 2) // Bahan
        waitFor("Bahan's agents") { names(list) == listOf("Hla Store") }
        // Choosing a region clears the township, so this filters on Mandalay alone.
        choose(activity.findViewById(R.id.spRegion), 4, 2) // Mandalay
        waitFor("Mandalay's agents") { names(list) == listOf("Golden Phone Shop", "Head Office Mandalay") }
    }
}
