/*
 * Robolectric tests of the terminal manager that the application exposes. They cover device
 * detection from the Build manufacturer and model, kiosk mode through lock-task intents, the
 * device info map, and printing, which these runs check through the manager's log tag.
 */
package com.minelix.tpe

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/** The terminal helper, as the app builds it (MineLixApp.obtatecManager). */
@RunWith(RobolectricTestRunner::class)
class ObtatecManagerTest {

    private val app: MineLixApp get() = RuntimeEnvironment.getApplication() as MineLixApp
    private val manager get() = app.obtatecManager

    @Test
    fun detectsTheT6ByManufacturerAndModelIgnoringCase() {
        // Case is ignored, but the model must match whole, so a suffixed model, another model or
        // another manufacturer gives false.
        val pairs = mapOf(
            ("Obtatec" to "T6") to true, ("OBTATEC" to "t6") to true,
            ("Obtatec" to "T6 Pro") to false, ("Other" to "T6") to false, ("Obtatec" to "T8") to false
        )
        for ((device, expected) in pairs) {
            ShadowBuild.setManufacturer(device.first)
            ShadowBuild.setModel(device.second)
            assertEquals(device.toString(), expected, manager.isObtatecDevice())
        }
    }

    @Test
    fun kioskModeStartsTheLockIntentOnlyWithLockTaskPermission() {
        val started = shadowOf(app)
        // Without lock-task permission, enableKioskMode returns false and starts nothing.
        assertFalse(manager.enableKioskMode())
        assertNull(started.nextStartedActivity)

        val dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val admin = ComponentName(app, "com.minelix.tpe.Admin")
        // Making the app device owner and listing its package for lock task turns the result to
        // true.
        shadowOf(dpm).setDeviceOwner(admin)
        dpm.setLockTaskPackages(admin, arrayOf(app.packageName))
        assertTrue(manager.enableKioskMode())
        assertEquals("com.obtatec.LOCK_TASK", started.nextStartedActivity.action)

        assertTrue(manager.disableKioskMode())
        assertEquals("com.obtatec.UNLOCK_TASK", started.nextStartedActivity.action)

        // No activity handles the actions (as off a terminal): both give false.
        started.checkActivities(true)
        assertFalse(manager.enableKioskMode())
        assertFalse(manager.disableKioskMode())
    }

    @Test
    fun deviceInfoAndPrintsGoToTheLog() {
        ShadowBuild.setManufacturer("Obtatec")
        ShadowBuild.setModel("T6")
        val info = manager.getDeviceInfo()
        // Keys come in insertion order, and the last value is the app version.
        assertEquals(listOf("manufacturer", "model", "version", "app_version"), info.keys.toList())
        assertEquals(listOf("Obtatec", "T6", Build.VERSION.RELEASE, "1.8"), info.values.toList())

        // Clears earlier logs so that only these print calls are searched. An empty ticket still
        // returns true and logs an empty content line.
        ShadowLog.reset()
        assertTrue(manager.testPrint())
        assertTrue(manager.printReceipt("TICKET 500 XOF"))
        assertTrue(manager.printReceipt(""))
        val logged = ShadowLog.getLogsForTag("ObtatecManager").map { it.msg }
        assertTrue(logged.toString(), "Impression simulée: TEST PRINT\nOBTATEC T6\nOK\n" in logged)
        assertTrue("Contenu du ticket: TICKET 500 XOF" in logged)
        assertTrue("Contenu du ticket: " in logged)
    }
}
