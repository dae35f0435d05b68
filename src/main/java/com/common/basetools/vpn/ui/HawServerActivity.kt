/*
 * Builds the server list in code as a ListView with a leading automatic entry. On a tap it stores
 * the choice in VpnController, sets result 200 and closes.
 */
package com.common.basetools.vpn.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.entity.HawServer

/**
 * The server list: "fast Connect" (auto mode) and the servers; a pick returns 200 to the home screen.
 */
class HawServerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A local copy keeps row positions lined up with the names shown.
        val servers = ArrayList<HawServer>()
        servers.addAll(VpnController.getServers(true))
        val names = arrayListOf("fast Connect")
        servers.forEach { names.add(it.district) }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@HawServerActivity, android.R.layout.simple_list_item_1, names)
            setOnItemClickListener { _, _, position, _ ->
                VpnController.autoReconnect = position == 0
                // Row 0 is the automatic entry, so row n is servers[n - 1]: row 3 picks the third
                // server, and row 0 leaves selectedServer unchanged.
                if (position > 0) VpnController.selectedServer = servers[position - 1]
                setResult(200)
                finish()
            }
        })
    }
}
