/*
 * Robolectric tests of the app's launch. They start MainActivity through the package's launcher
 * intent, check what a first launch stores and which screen follows it, and check the network list
 * and phone prefix once credentials and a country code are saved. A last test compares every id in
 * the generated R class with the compiled R.txt table.
 */
package com.minelix.tpe

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.minelix.tpe.data.model.Network
import com.minelix.tpe.ui.MainActivity
import com.minelix.tpe.ui.SettingsActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before fun servers() { TestServers.start() }

    private val app: MineLixApp get() = RuntimeEnvironment.getApplication() as MineLixApp

    private fun launch(): MainActivity {
        // Resolves the launcher activity from the package manager rather than naming MainActivity,
        // so these tests also go through the manifest's launcher entry. The cast is unchecked
        // because the class comes from a name string.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun firstLaunchSavesMerchantRoleAndOpensSettings() {
        val activity = launch()
        assertEquals(com.minelix.tpe.data.local.SecureStorage.USER_ROLE_MERCHANT, app.secureStorage.getUserRole())
        // With nothing stored, the launch saves the merchant role and then starts
        // SettingsActivity.
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun mainScreenListsTheNetworksOfTheMerchantsCountry() {
        // Token, shop id and country code are saved before launch, so no settings screen follows
        // and the dropdown holds that country's networks.
        app.secureStorage.saveToken("token")
        app.secureStorage.saveShopId("shop")
        app.secureStorage.saveCountryCode("229")
        val activity = launch()
        val adapter = activity.findViewById<AutoCompleteTextView>(R.id.actvNetwork).adapter
        val names = (0 until adapter.count).map { (adapter.getItem(it) as Network).displayName }
        assertEquals(listOf("MTN", "MOOV", "Celtiis"), names)
        assertEquals("+229", activity.findViewById<TextView>(R.id.tvPhonePrefix).text.toString())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun everyIdThatRJavaNamesIsTheCompiledOne() {
        // Each kept line splits on spaces into the word int, the resource type, the name and a
        // value that Integer.decode reads, so hex is accepted.
        val compiled = File("target/res/R.txt").readLines()
            .map { it.split(" ") }
            .filter { it[0] == "int" }
            .associate { "${it[1]}/${it[2]}" to Integer.decode(it[3]) }
        var checked = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                val key = "${type.simpleName}/${field.name}"
                assertEquals(key, compiled[key], field.getInt(null))
                checked++
            }
        }
        // A lower bound on the count makes the test fail if the loops check almost nothing.
        assertEquals(true, checked > 200)
    }
}
