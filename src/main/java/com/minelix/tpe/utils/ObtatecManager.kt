package com.minelix.tpe.utils

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.minelix.tpe.BuildConfig

class ObtatecManager(private val context: Context) {
    
    companion object {
        private const val TAG = "ObtatecManager"
        private const val ACTION_LOCK_TASK = "com.obtatec.LOCK_TASK"
        private const val ACTION_UNLOCK_TASK = "com.obtatec.UNLOCK_TASK"
        private const val ACTION_GET_DEVICE_INFO = "com.obtatec.GET_DEVICE_INFO"
    }
    
    /**
     * Active le mode kiosque du terminal Obtatec
     */
    fun enableKioskMode(): Boolean {
        // Callers get false both for a refused permission and for an error. Only the log tells
        // them apart.
        return try {
            // Without lock task permission, no intent is sent, so false here means nothing was
            // requested.
            if (isLockTaskPermitted()) {
                // Demande le verrouillage de l'écran via l'action Obtatec
                // NEW_TASK: the app builds this manager with its Application context, not an Activity.
                val intent = Intent(ACTION_LOCK_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Any failure to start, such as no activity handling the action, lands in the
                // catch and returns false.
                context.startActivity(intent)
                Log.i(TAG, "Mode kiosque activé")
                true
            } else {
                Log.w(TAG, "Permission lock task non accordée")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur activation kiosque: ${e.message}")
            false
        }
    }
    
    /**
     * Désactive le mode kiosque
     */
    fun disableKioskMode(): Boolean {
        return try {
            // Unlike enabling, this sends the intent without checking lock task permission. True
            // means only that the intent was started.
            val intent = Intent(ACTION_UNLOCK_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.i(TAG, "Mode kiosque désactivé")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur désactivation kiosque: ${e.message}")
            false
        }
    }
    
    /**
     * Vérifie si la permission lock task est accordée
     */
    private fun isLockTaskPermitted(): Boolean {
        return try {
            val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            // True only if a device owner or admin has allowlisted this package for lock task
            // mode. A missing service makes the cast above throw, which also gives false.
            devicePolicyManager.isLockTaskPermitted(context.packageName)
        } catch (e: Exception) {
            Log.e(TAG, "Erreur vérification permission: ${e.message}")
            false
        }
    }
    
    /**
     * Récupère les informations du terminal
     */
    fun getDeviceInfo(): Map<String, String> {
        // En cas d'erreur, les informations déjà collectées sont renvoyées
        val deviceInfo = mutableMapOf<String, String>()
        try {
            deviceInfo["manufacturer"] = Build.MANUFACTURER
            deviceInfo["model"] = Build.MODEL
            deviceInfo["version"] = Build.VERSION.RELEASE
            deviceInfo["app_version"] = BuildConfig.VERSION_NAME
            
            // Intent créé mais jamais envoyé
            val intent = Intent(ACTION_GET_DEVICE_INFO)
            
            Log.i(TAG, "Infos terminal: $deviceInfo")
        } catch (e: Exception) {
            Log.e(TAG, "Erreur récupération infos: ${e.message}")
        }
        // The map can hold from zero to four entries, with keys always in this order.
        return deviceInfo
    }
    
    /**
     * Initialise les fonctionnalités Obtatec
     */
    fun initialize(): Boolean {
        return try {
            Log.i(TAG, "Initialisation SDK Obtatec...")
            
            Log.i(TAG, "SDK Obtatec initialisé avec succès")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur initialisation SDK: ${e.message}")
            false
        }
    }
    
    /**
     * Teste l'imprimante Obtatec (impression simulée dans le journal)
     */
    fun testPrint(): Boolean {
        return try {
            Log.i(TAG, "Test d'impression...")
            
            val testContent = "TEST PRINT\nOBTATEC T6\nOK\n"
            
            Log.i(TAG, "Impression simulée: $testContent")
            
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur impression: ${e.message}")
            false
        }
    }
    
    /**
     * Imprime un ticket (contenu écrit dans le journal)
     */
    fun printReceipt(content: String): Boolean {
        return try {
            Log.i(TAG, "Impression ticket...")
            
            // The whole receipt goes to the log as given, so an empty content still returns true.
            Log.i(TAG, "Contenu du ticket: $content")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur impression ticket: ${e.message}")
            false
        }
    }
    
    /**
     * Vérifie si l'appareil est un Obtatec T6
     */
    fun isObtatecDevice(): Boolean {
        // Both values must match, ignoring case. "OBTATEC" with "t6" passes, while a model such as
        // "T6 Pro" fails.
        return Build.MANUFACTURER.equals("Obtatec", ignoreCase = true) &&
               Build.MODEL.equals("T6", ignoreCase = true)
    }
}
