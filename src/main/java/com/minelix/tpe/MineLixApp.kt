/*
 * Sets up process-wide objects at startup: the application publishes itself as a singleton, then
 * builds secure storage and the Obtatec manager. Device service setup follows, with failures only
 * logged, and the Obtatec manager's initialize runs only when a terminal is detected.
 */
package com.minelix.tpe

import android.app.Application
import android.util.Log

import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.utils.ObtatecManager
import com.obtatec.cloudpos.aidl.printer.PrintTemplate
import com.obtatec.cloudpos.service.DeviceServiceManager

class MineLixApp : Application() {

    companion object {
        /**
         * Assigned first in onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MineLixApp
            private set
    }

    lateinit var secureStorage: SecureStorage
        private set

    lateinit var obtatecManager: ObtatecManager
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        
        // Initialiser le stockage sécurisé
        secureStorage = SecureStorage(this)
        
        // Initialiser le gestionnaire Obtatec
        obtatecManager = ObtatecManager(this)
        
        // Initialiser DeviceServiceManager
        try {
            DeviceServiceManager.getInstance().init(this)
            Log.i("MineLixApp", "DeviceServiceManager initialisé")

            // Nested so that PrintTemplate is set up only after DeviceServiceManager.init returned
            // without throwing.
            try {
                // typefaceName=null : police par défaut
                PrintTemplate.getInstance().init(this, null)
                Log.i("MineLixApp", "PrintTemplate initialisé (typeface=null)")
            } catch (e: Exception) {
                Log.e("MineLixApp", "Erreur init PrintTemplate: ${e.message}")
            }
        } catch (e: Exception) {
            Log.e("MineLixApp", "Erreur init DeviceServiceManager: ${e.message}")
        }

        // Vérifier si on est sur un terminal Obtatec
        if (obtatecManager.isObtatecDevice()) {
            // The manager is created on every device, but initialize runs only here.
            obtatecManager.initialize()
            Log.i("MineLixApp", "Terminal Obtatec T6 détecté")
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        try {
            // Any exception while releasing the device service is ignored.
            DeviceServiceManager.getInstance().exit(this)
        } catch (_: Exception) {}
    }
}
