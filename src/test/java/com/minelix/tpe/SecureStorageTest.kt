/*
 * Checks that values saved through the application's SecureStorage are read back by a freshly
 * built SecureStorage on the same context, and that the raw preference file shows none of the
 * saved keys or values in plain text.
 */
package com.minelix.tpe

import android.content.Context
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.InvoiceArticle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureStorageTest {

    private val app get() = RuntimeEnvironment.getApplication() as MineLixApp

    @Test
    fun valuesReadBackThroughANewInstanceAndAreStoredEncrypted() {
        app.secureStorage.saveToken("secret-token-123")
        app.secureStorage.saveShopId("shop-42")
        app.secureStorage.saveInvoiceArticles(listOf(InvoiceArticle(name = "Riz", price = 1500.0, quantity = 2, taxGroup = "B")))

        val again = SecureStorage(app)
        assertEquals("secret-token-123", again.getToken())
        assertEquals("shop-42", again.getShopId())
        assertEquals("Riz", again.getInvoiceArticles().single().name)

        // Reads the raw preference entries directly, bypassing SecureStorage, so each searched key
        // name and value must be absent from the joined key=value text.
        val stored = app.getSharedPreferences("minelix_secure_prefs", Context.MODE_PRIVATE).all
        val text = stored.entries.joinToString { "${it.key}=${it.value}" }
        for (plain in listOf("token", "secret-token-123", "shop_id", "shop-42", "Riz")) {
            assertFalse(plain, text.contains(plain))
        }
    }
}
