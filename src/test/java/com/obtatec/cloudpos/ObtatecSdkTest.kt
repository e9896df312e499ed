/*
 * Unit tests, run under Robolectric, for an SDK's key-loading reply parsers, certificate key
 * extraction, Parcelable types, PIN and MAC request bundles, RF card decoding and simulated-card
 * payloads, a system property check, a printer text view, an AIDL listener and APN rows, plus its
 * constant tables. Each test builds its inputs, calls the SDK code and asserts on the results. Two
 * helpers are shared: roundTrip writes a Parcelable and reads it back, and bytes turns int
 * literals into a byte array. Tests share no state; the one test that changes
 * Build.VERSION.SDK_INT puts it back in a finally block.
 */
package com.obtatec.cloudpos

import android.database.MatrixCursor
import android.nfc.NdefMessage
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View.MeasureSpec
import com.obtatec.cloudpos.aidl.emv.level2.EmvKernelConfig
import com.obtatec.cloudpos.aidl.keymanager.MacPaddingMode
import com.obtatec.cloudpos.aidl.kld.*
import com.obtatec.cloudpos.aidl.pinpad.MacParam
import com.obtatec.cloudpos.aidl.pinpad.PinParam
import com.obtatec.cloudpos.aidl.pinpad.PinParam.PinButton
import com.obtatec.cloudpos.aidl.printer.PrnTextView
import com.obtatec.cloudpos.aidl.rfcard.RfCardCheckMode
import com.obtatec.cloudpos.aidl.rfcard.RfCardValue
import com.obtatec.cloudpos.aidl.rfcard.SimulateCard
import com.obtatec.cloudpos.aidl.rfcard.SimulateCardType
import com.obtatec.cloudpos.aidl.smallscreen.AidlDispayListener
import com.obtatec.cloudpos.aidl.system.ApnInfoExt
import com.obtatec.cloudpos.aidl.system.AppUsageBattery
import com.obtatec.cloudpos.aidl.system.POWER_TYPE
import com.obtatec.cloudpos.aidl.system.SystemPropConfig
import com.obtatec.cloudpos.data.SystemConstant
import java.math.BigDecimal
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.Date
import javax.security.auth.x500.X500Principal
import org.bouncycastle.x509.X509V1CertificateGenerator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers

/** The terminal maker's SDK sources under com/obtatec. */
@RunWith(RobolectricTestRunner::class)
class ObtatecSdkTest {

    /**
     * Rebuilds a value from its own parcel encoding, so a field that is written but not read (or
     * read in the wrong order) shows up as a difference from the original.
     */
    private fun <T : Parcelable> T.roundTrip(creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            writeToParcel(parcel, 0)
            // Rewinds to the start; without it createFromParcel would begin reading after the
            // written data and find nothing.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // Recycles the parcel even when createFromParcel throws, so a failing creator does not
            // leak it.
            parcel.recycle()
        }
    }

    /**
     * Each Int is truncated by toByte, so 0x80 to 0xFF wrap to negative bytes (0xFF becomes -1);
     * this lets byte layouts be written as readable int literals.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    // ---------------------------------------------------------------- key loading replies

    @Test
    fun keyLoadingRepliesReadEachKey() {
        // A reply that carries every key; the numeric codes 3, 2 and 13 are the ones the parser
        // turns into enum constants, while secretType stays a plain int.
        val key = KDHSecretKey("""{"bdkType":3,"ksn":"FFFF9876543210E00000","customerId":"C01",
            "customerName":"MineLix","deviceModel":"T6","secretAlgorithm":2,"secretEncryptValue":"ENC",
            "secretIndex":"7","secretLen":13,"secretType":12,"secretValue":"VAL","storageIndex":4}""")
        // One list compares all thirteen properties at once: code 3 gives BDK_TYPE_3, 2 gives
        // SECRET_ALG_AES, 13 gives SECRET_LEN_AES_256, secretType keeps 12, and errorMsg is null
        // because the text parsed.
        assertEquals(
            listOf(BDKType.BDK_TYPE_3, "FFFF9876543210E00000", "C01", "MineLix", "T6", SecretAlgorithm.SECRET_ALG_AES,
                "ENC", "7", SecretLen.SECRET_LEN_AES_256, 12, "VAL", 4, null),
            with(key) { listOf(bdkType, ksn, customerId, customerName, deviceModel, secretAlgorithm,
                secretEncryptValue, secretIndex, secretLen, secretType, secretValue, storageIndex, errorMsg) })
        // Every known code maps to its constant; unknown codes and missing keys keep the defaults.
        BDKType.values().forEach { assertSame(it, KDHSecretKey("""{"bdkType":${it.type}}""").bdkType) }
        // Same mapping check for algorithms, keyed by each constant's alg code.
        SecretAlgorithm.values().forEach { assertSame(it, KDHSecretKey("""{"secretAlgorithm":${it.alg}}""").secretAlgorithm) }
        // And for key lengths, keyed by each constant's len code.
        SecretLen.values().forEach { assertSame(it, KDHSecretKey("""{"secretLen":${it.len}}""").secretLen) }
        // Codes 9 and 99 match no constant, and "x" is a string where an int is expected;
        // storageIndex and ksn are absent altogether.
        val unknown = KDHSecretKey("""{"bdkType":9,"secretAlgorithm":9,"secretLen":99,"secretType":"x"}""")
        // None of these cases throws: they give the NULL constants, 0 for the mistyped secretType
        // and the missing storageIndex, and null for ksn.
        assertEquals(listOf(BDKType.BDK_TYPE_NULL, SecretAlgorithm.SECRET_ALG_NULL, SecretLen.SECRET_LEN_NULL, 0, 0, null),
            with(unknown) { listOf(bdkType, secretAlgorithm, secretLen, secretType, storageIndex, ksn) })

        // KCV replies keep secretIndex as a string and verifyResult as an int.
        val kcv = KDHSecretKeyKCV("""{"secretIndex":"3","verifyResult":1,"deviceId":"SN1"}""")
        assertEquals(listOf("3", 1, "SN1"), listOf(kcv.secretIndex, kcv.verifyResult, kcv.deviceId))
        // A missing verifyResult reads as 0. A caller that checks for a non-zero result cannot
        // tell this apart from an explicit 0.
        assertEquals(0, KDHSecretKeyKCV("""{"secretIndex":"3"}""").verifyResult)

        // A backslash in the value: kept by KDHCertValue, stripped by the others.
        assertEquals("MII\\x", KDHCertValue("""{"certValue":"MII\\x"}""").certValue)
        // The raw string holds two backslashes, which JSON decodes to one, so the parsed value is
        // MII, backslash, x; CACerIssueData then drops the backslash and gives "MIIx".
        val issued = CACerIssueData("""{"deviceId":"SN1","certValue":"MII\\x"}""")
        assertEquals(listOf("SN1", "MIIx"), listOf(issued.deviceId, issued.certValue))
        // Only the backslash is removed: the slash survives, so "t\o/k" becomes "to/k".
        val rebind = KDHRebind("""{"deviceId":"SN1","rebindToken":"t\\o/k"}""")
        assertEquals(listOf("SN1", "to/k"), listOf(rebind.deviceId, rebind.rebindToken))
        // Here \n is a backslash followed by n, not a newline, so removing the backslash leaves
        // "un".
        val unbind = KDHUnbind("""{"deviceId":"SN1","unbindToken":"u\\n"}""")
        assertEquals(listOf("SN1", "un"), listOf(unbind.deviceId, unbind.unbindToken))

        // CSR replies keep deviceId and certificateId exactly as sent.
        val csr = ReceiveCsrData("""{"deviceId":"SN1","certificateId":"CSR-1"}""")
        assertEquals(listOf("SN1", "CSR-1"), listOf(csr.deviceId, csr.certificateId))
        // certificateType stays a raw int; code 4 equals CertificateType.CER_TYPE_KDH.type, so
        // callers compare it with .type rather than with the enum.
        val audited = AuditedCertificateData("""{"deviceId":"SN1","certificateId":"C-1","certificateType":4,"certificateValue":"MII"}""")
        assertEquals(listOf("SN1", "C-1", CertificateType.CER_TYPE_KDH.type, "MII"),
            with(audited) { listOf(deviceId, certificateId, certificateType, certificateValue) })
        // A string where an int is expected gives 0, not an exception.
        assertEquals(0, AuditedCertificateData("""{"certificateType":"KDH"}""").certificateType)

        // Every array element yields one entry: an object without secretType gives type 0, and the
        // bare number 5 still yields an entry with a null index and type 0.
        val indexes = SecretIndexData.analysisSecretIndexData("""[{"secretIndex":"1","secretType":2},{"secretIndex":"9"},5]""")
        assertEquals(listOf("1" to 2, "9" to 0, null to 0), indexes.map { it.secretIndex to it.secretType })
        // A top-level object instead of an array gives an empty list.
        assertTrue(SecretIndexData.analysisSecretIndexData("""{"secretIndex":"1"}""").isEmpty())
        // Text that is not JSON also gives an empty list rather than an exception, so callers
        // cannot tell a bad reply from an empty one.
        assertTrue(SecretIndexData.analysisSecretIndexData("oops").isEmpty())
    }

    @Test
    fun nonJsonRepliesKeepTheirTextAsTheErrorAndNoField() {
        // A body that is not JSON, such as a gateway error page, is kept whole in errorMsg by
        // every reply class, while their fields keep null, 0 or the NULL constant; KDHCertSecret
        // also leaves publicKey null instead of throwing.
        val text = "502 Bad Gateway"
        with(KDHSecretKey(text)) { assertEquals(listOf(text, null, BDKType.BDK_TYPE_NULL, 0), listOf(errorMsg, ksn, bdkType, storageIndex)) }
        with(KDHSecretKeyKCV(text)) { assertEquals(listOf(text, null, 0), listOf(errorMsg, secretIndex, verifyResult)) }
        with(KDHCertValue(text)) { assertEquals(listOf(text, null), listOf(errorMsg, certValue)) }
        with(KDHRebind(text)) { assertEquals(listOf(text, null, null), listOf(errorMsg, deviceId, rebindToken)) }
        with(KDHUnbind(text)) { assertEquals(listOf(text, null, null), listOf(errorMsg, deviceId, unbindToken)) }
        with(CACerIssueData(text)) { assertEquals(listOf(text, null, null), listOf(errorMsg, deviceId, certValue)) }
        with(ReceiveCsrData(text)) { assertEquals(listOf(text, null, null), listOf(errorMsg, deviceId, certificateId)) }
        with(AuditedCertificateData(text)) { assertEquals(listOf(text, null, 0), listOf(errorMsg, certificateId, certificateType)) }
        with(KDHCertSecret(text)) { assertEquals(listOf(text, null, null, null), listOf(errorMsg, deviceCert, publicKey, privateKey)) }
    }

    // ---------------------------------------------------------------- certificate public key

    private fun certificate(keys: KeyPair, from: Long, to: Long): String {
        // One day in milliseconds. from and to are day offsets from now: (-1, 365) is valid since
        // yesterday for a year, (-30, -1) has expired, and (1, 30) is not yet valid.
        val day = 86_400_000L
        // A self-signed X.509 v1 certificate: issuer and subject are the same name and it is
        // signed with the subject's own private key, so no CA is needed.
        val generator = X509V1CertificateGenerator().apply {
            setSerialNumber(BigInteger.TEN)
            setIssuerDN(X500Principal("CN=KDH test"))
            setSubjectDN(X500Principal("CN=KDH test"))
            // The validity window is set from the current clock, so the expiry checks below depend
            // on the real date at run time.
            setNotBefore(Date(System.currentTimeMillis() + from * day))
            setNotAfter(Date(System.currentTimeMillis() + to * day))
            setPublicKey(keys.public)
            setSignatureAlgorithm("SHA256WithRSA")
        }
        // Returns the DER bytes as one Base64 line with no PEM header or breaks, the form a
        // reply's deviceCert field carries.
        return Base64.getEncoder().encodeToString(generator.generate(keys.private).encoded)
    }

    @Test
    fun publicKeyOfAValidCertificateOnly() {
        // A fresh 2048-bit RSA pair on each run gives a real key for both the certificate and the
        // expected public key.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // The first 32 Base64 characters are the 24-byte SubjectPublicKeyInfo header of an RSA key.
        val rsaKey = Base64.getEncoder().encodeToString(keys.public.encoded.copyOfRange(24, keys.public.encoded.size))
        // Valid since yesterday, so the extraction below succeeds.
        val valid = certificate(keys, -1, 365)
        // Base64 output needs no escaping in JSON, so the certificate can be spliced straight into
        // the reply text.
        val secret = KDHCertSecret("""{"deviceCert":"$valid","deviceId":"SN1","privateKey":"PRIV"}""")
        assertEquals(listOf(valid, "SN1", "PRIV", null), listOf(secret.deviceCert, secret.deviceId, secret.privateKey, secret.errorMsg))
        // Newlines are stripped before comparing because the extracted key may come back wrapped;
        // its content equals the key's encoding minus the 24-byte header.
        assertEquals(rsaKey, secret.publicKey.replace("\n", ""))
        // toString must not contain the privateKey value; the assertion message is the toString
        // text itself, so a failure shows what leaked.
        assertFalse(secret.toString(), secret.toString().contains("PRIV")) // logs never carry the private key

        // An expired certificate gives null, so validity dates are checked against the current
        // time, not only the encoding.
        assertNull(KDHCertSecret.loadPublicKeyByCertValue(certificate(keys, -30, -1)))
        // A certificate whose start date is still in the future also gives null.
        assertNull(KDHCertSecret.loadPublicKeyByCertValue(certificate(keys, 1, 30)))
        // The constructor goes the same way: an expired deviceCert leaves publicKey null rather
        // than failing the whole parse.
        assertNull(KDHCertSecret("""{"deviceCert":"${certificate(keys, -30, -1)}","deviceId":"SN1"}""").publicKey)
        // A body of 64 characters or fewer gets no PEM lines and does not parse.
        assertThrows(java.security.cert.CertificateException::class.java) { KDHCertSecret.loadPublicKeyByCertValue("MIIBIjAN") }
        // With no deviceCert key at all, publicKey is null.
        assertNull(KDHCertSecret("""{"deviceId":"SN1"}""").publicKey)
        // The body is cut into 64-character lines between PEM header and footer: 130 characters
        // become lines of 64, 64 and 2.
        assertEquals("-----BEGIN CERTIFICATE-----\n${"A".repeat(64)}\n${"B".repeat(64)}\nCC\n-----END CERTIFICATE-----",
            KDHCertSecret.addNewlinesEvery64Chars("A".repeat(64) + "B".repeat(64) + "CC"))
    }

    // ---------------------------------------------------------------- parcels

    private fun <T : Parcelable> allSurvive(values: Array<T>, creator: Parcelable.Creator<T>) =
        values.forEach { assertSame(it, it.roundTrip(creator)) }

    /**
     * Each enum must come back as the very same constant (assertSame), and each data class must
     * come back with every field equal.
     */
    @Test
    fun parcelRoundTrips() {
        // Enum constants cannot be constructed anew, so assertSame passes only when a creator
        // returns one of the existing values.
        allSurvive(BDKType.values(), BDKType.CREATOR)
        allSurvive(CertificateType.values(), CertificateType.CREATOR)
        allSurvive(KMSCerType.values(), KMSCerType.CREATOR)
        allSurvive(RequestFrom.values(), RequestFrom.CREATOR)
        allSurvive(SecretAlgorithm.values(), SecretAlgorithm.CREATOR)
        allSurvive(SecretLen.values(), SecretLen.CREATOR)
        allSurvive(SecretType.values(), SecretType.CREATOR)
        allSurvive(SecretType2.values(), SecretType2.CREATOR)
        allSurvive(SpCerType.values(), SpCerType.CREATOR)
        allSurvive(RfCardCheckMode.values(), RfCardCheckMode.CREATOR)
        allSurvive(SimulateCardType.values(), SimulateCardType.CREATOR)
        allSurvive(POWER_TYPE.values(), POWER_TYPE.CREATOR)
        // POWER_TYPE travels as its code: an unknown code reads as NONE.
        val code = Parcel.obtain().apply { writeInt(7); setDataPosition(0) }
        // POWER_TYPE is read back from its int code, and 7 matches no code, so the creator returns
        // NONE rather than throwing.
        assertSame(POWER_TYPE.NONE, POWER_TYPE.CREATOR.createFromParcel(code))
        // Recycled by hand because this parcel does not go through roundTrip.
        code.recycle()

        // The constructor takes name, value and KCV; every other field is set afterwards so that
        // each one passes through the parcel.
        val secret = CustomerSecret("MineLix", "VAL", "KCV").apply {
            abbreviation = "MLX"; bdkType = BDKType.BDK_TYPE_2; customerId = "C01"; deviceModel = "T6"
            secretAlgorithm = SecretAlgorithm.SECRET_ALG_DES; secretLen = SecretLen.SECRET_LEN_DES_TRIPLE
            secretType = SecretType.SECRET_TYPE_PEK; storageIndex = 5
        }
        // Collects the eleven fields in a fixed order, so one list comparison covers every field.
        val fields = { s: CustomerSecret -> with(s) { listOf(abbreviation, bdkType, customerId, customerName, secretKCV,
            secretType, secretValue, deviceModel, secretAlgorithm, secretLen, storageIndex) } }
        assertEquals(fields(secret), fields(secret.roundTrip(CustomerSecret.CREATOR)))
        // An instance with only nulls survives writing and reading.
        val unset = CustomerSecret(null, null, null).roundTrip(CustomerSecret.CREATOR)
        // Unset enums come back as their NULL constants and storageIndex as -1.
        assertEquals(listOf(BDKType.BDK_TYPE_NULL, SecretType.SECRET_TYPE_NULL, -1), listOf(unset.bdkType, unset.secretType, unset.storageIndex))

        // Setters take Int while getters return Byte, as the expected list of Byte values shows.
        // aucRFU gets 11 distinct bytes, so a shifted byte would show up.
        val emv = EmvKernelConfig().apply {
            setbPSE(1); setbCardHolderConfirm(2); setbForcedOnline(3); setDisplayPINTryCounter(4)
            aucRFU = ByteArray(11) { (0x60 + it).toByte() }
        }
        val emvBack = emv.roundTrip(EmvKernelConfig.CREATOR)
        // The encoded block is always 40 bytes.
        assertEquals(40, emvBack.bytes.size)
        assertArrayEquals(emv.bytes, emvBack.bytes)
        // Reads the four flags back through the getters, not only through the raw bytes.
        assertEquals(listOf<Byte>(1, 2, 3, 4), with(emvBack) { listOf(getbPSE(), getbCardHolderConfirm(), getbForcedOnline(), displayPINTryCounter) })

        // Every field is set to a distinct value, so comparing toString output finds any field
        // that toString prints and the parcel drops or swaps.
        val apnInfo = ApnInfoExt().apply {
            key = 3; name = "MTN Internet"; apn = "internet.mtn.bj"; mcc = "616"; mnc = "03"; user = "u"; server = "s"
            password = "p"; proxy = "10.0.0.1"; port = "8080"; mmsproxy = "mp"; mmsport = "mpo"; mmsc = "http://mms"
            authtype = 1; type = "default,supl"; current = 1; sourcetype = 2; csdnum = "c"; protocol = "IPV6"
            roaming_protocol = "IPV4V6"; omacpid = "o"; napid = "n"; proxyid = "pi"; isCarrier_enabled = false
            bearer = 14; spn = "spn"; imsi = "imsi"; pnn = "pnn"; ppp = "ppp"; mvno_type = "gid"; mvno_match_data = "m"
            sub_id = 2; profile_id = 6; isModem_cognitive = true; max_conns = 8; wait_time = 9; max_conns_time = 10; mtu = 1500
        }
        assertEquals(apnInfo.toString(), apnInfo.roundTrip(ApnInfoExt.CREATOR).toString())

        // The usage travels as the string "1E+3".
        val battery = AppUsageBattery("com.minelix.tpe", "1E+3").roundTrip(AppUsageBattery.CREATOR)
        assertEquals("com.minelix.tpe", battery.packageName)
        // BigDecimal.equals also compares scale, and "1E+3" has scale -3, so this passes only if
        // the value read back has scale 0 like "1000".
        assertEquals(BigDecimal("1000"), battery.batteryUsage)

        // In check-and-reset mode the value is check length 1, 'A', reset length 1, 9, then 4 and
        // 0. The reset part is decoded from the value after reading, giving [9].
        val rf = RfCardValue().apply { setMode(RfCardCheckMode.MODE_CHECK_AND_RESET); value = bytes(1, 'A'.code, 1, 9, 4, 0) }
        val rfBack = rf.roundTrip(RfCardValue.CREATOR)
        assertArrayEquals(rf.value, rfBack.value)
        assertArrayEquals(bytes(9), rfBack.resetData)
        // A card with no value reads back as null.
        assertNull(RfCardValue().roundTrip(RfCardValue.CREATOR).value)
        // A value that was set and then cleared to null also reads back as null.
        assertNull(RfCardValue().apply { value = bytes(1, 2); value = null }.roundTrip(RfCardValue.CREATOR).value)

        // Covers the header bytes, NDEF text, URI and MIME records, and raw allData; each is
        // compared array by array after the round trip.
        val card = SimulateCard().apply {
            setDataUID(bytes(1, 2, 3, 4)); setDataFDT(7); setNDEFText(arrayOf("Bonjour"), arrayOf("text/plain"))
            setNDEFUri(arrayOf("https://minelix.me")); setNDEFMime(arrayOf("{}")); allData = bytes(9, 8)
        }
        val cardBack = card.roundTrip(SimulateCard.CREATOR)
        assertArrayEquals(card.data, cardBack.data)
        assertArrayEquals(card.allData, cardBack.allData)
        assertArrayEquals(card.ndefText, cardBack.ndefText)
        assertArrayEquals(card.ndefUri, cardBack.ndefUri)
        assertArrayEquals(card.ndefMime, cardBack.ndefMime)
        // A fresh card with neither NDEF records nor raw data reads allData back as null.
        assertNull(SimulateCard().roundTrip(SimulateCard.CREATOR).allData)
    }

    @Test
    fun emvKernelConfigReadsABlockOf29BytesOrMore() {
        // 45 bytes holding 0..44; only the first 40, the config's fixed size, are kept.
        val block = ByteArray(45) { it.toByte() }
        val config = EmvKernelConfig(block)
        assertArrayEquals(block.copyOf(40), config.bytes)
        // Shorter than 29: ignored; 35 bytes: only aucRFU[0..5] replaced.
        config.fromBytes(ByteArray(28) { 99 })
        // 28 bytes is below the 29-byte minimum, so the earlier contents stay untouched.
        assertArrayEquals(block.copyOf(40), config.bytes)
        // 35 bytes overwrite positions 0..34; the last five keep the values 35..39 from the first
        // block.
        config.fromBytes(ByteArray(35) { 50 })
        assertArrayEquals(ByteArray(35) { 50 } + block.copyOfRange(35, 40), config.bytes)
        // A null block gives 40 zero bytes instead of throwing.
        assertArrayEquals(ByteArray(40), EmvKernelConfig(null as ByteArray?).bytes)
    }

    // ---------------------------------------------------------------- bundles

    @Test
    fun pinAndMacParamBundles() {
        // The constructor fills wkeyid 1, keytype 2, the PAN, key_type 3 and the input mode. Each
        // setter returns the PinParam so calls chain, and a null button is ignored rather than
        // rejected.
        val pin = PinParam(1, 2, "4761739001010119", 3, "keypad")
            .setPinButtonBackground(PinButton.PIN_BUTTON_TEXT, "#FFFFFF")
            .setPinButtonTextColor(PinButton.PIN_BUTTON_CLEAR, "#000000")
            .setPinButtonTextSize(PinButton.PIN_BUTTON_DELETE, 20)
            .setPinButtonText(PinButton.PIN_BUTTON_ENTER, "OK")
            .setPinButtonText(null, "ignored")
            .setRandom(bytes(5)).setTimeOut(30).showTop(true).setTopText("Code PIN")
        // getParam builds the Bundle; all the keys checked below come from it.
        val b = pin.getParam()
        // algorithm 13 and the lengths 6 and 6 were never passed in, so they are defaults.
        assertEquals(listOf(1, 2, 3, 13, 30, 6, 6), listOf("wkeyid", "keytype", "key_type", "algorithm", "timeout", "minlength", "maxlength").map { b.getInt(it) })
        assertEquals(listOf("4761739001010119", "keypad", "Code PIN"), listOf(b.getString("pan"), b.getString("input_pin_mode"), b.getString("PinTopText")))
        // None of these flags was set in the chain: is_use_sm4 and pin_key_sound default to false,
        // while pin_refresh is true.
        assertEquals(listOf(false, true, true, false), listOf("is_use_sm4", "pin_refresh", "PinShowTop", "pin_key_sound").map { b.getBoolean(it) })
        assertArrayEquals(bytes(5), b.getByteArray("random"))
        // No button order was given, so pin_button_num is absent.
        assertNull(b.getByteArray("pin_button_num"))
        // Per-button arrays have four slots: TEXT at 0, DELETE at 1, CLEAR at 2, ENTER at 3. Unset
        // slots are null or 0, and the "ignored" text lands in none of them.
        assertArrayEquals(arrayOf("#FFFFFF", null, null, null), b.getStringArray("PinButtonBackground"))
        assertArrayEquals(arrayOf(null, null, "#000000", null), b.getStringArray("PinButtonTextColor"))
        assertArrayEquals(intArrayOf(0, 20, 0, 0), b.getIntArray("PinButtonTextSize"))
        assertArrayEquals(arrayOf(null, null, null, "OK"), b.getStringArray("PinButtonText"))

        // The argument order differs from the bundle keys: the first value is key_type 1, the
        // second wkeyid 5, the third type 2, then the data.
        val mac = MacParam(1, 5, 2, bytes(1, 2, 3))
        var m = mac.getParam()
        // paddingMode starts at 0, the code of ZERO.
        assertEquals(listOf(5, 1, 2, 0), listOf("wkeyid", "key_type", "type", "paddingMode").map { m.getInt(it) })
        assertFalse(m.getBoolean("is_use_sm4"))
        assertArrayEquals(bytes(1, 2, 3), m.getByteArray("data"))
        // Setters change only later bundles; a new getParam call is needed to see them.
        mac.setPaddingMode(MacPaddingMode.ISO9797_M2)
        mac.setUseSm4(true)
        m = mac.getParam()
        // ISO9797_M2 is sent as its code 1.
        assertEquals(1, m.getInt("paddingMode"))
        assertTrue(m.getBoolean("is_use_sm4"))
        // The setter uses the mode at once, so null fails here with NullPointerException rather
        // than later in getParam.
        assertThrows(NullPointerException::class.java) { mac.setPaddingMode(null) }
    }

    // ---------------------------------------------------------------- rf cards

    @Test
    fun simulateCardPayloadAndNdef() {
        // Each field is given a length different from the one it occupies, to show how data trims
        // them.
        val card = SimulateCard().apply {
            setDataATQA(bytes(0x44, 0x00, 0x7F)); setDataATS(bytes(1, 2, 3, 4, 5, 6))
            setDataUID(ByteArray(12) { (0x10 + it).toByte() }); setDataSAK(bytes(0x20)); setDataFDT(7)
        }
        // ATQA keeps its first 2 bytes and ATS its first 5. The UID is cut to 10 bytes behind a
        // byte giving that length, SAK takes 1 byte and FDT 7 becomes 0, 7. With the leading flag
        // byte that is 22 bytes.
        val header = bytes(0, 0x44, 0, 1, 2, 3, 4, 5, 10) + ByteArray(10) { (0x10 + it).toByte() } + bytes(0x20, 0, 7)
        assertArrayEquals(header, card.data)
        // With no NDEF records and no raw data, allData is null.
        assertNull(card.allData)

        // Text records take their MIME types as a second array; the MIME records set later use
        // these same types.
        card.setNDEFText(arrayOf("Bonjour"), arrayOf("application/json"))
        card.setNDEFUri(arrayOf("https://minelix.me"))
        card.setNDEFMime(arrayOf("{}"))
        val payload = card.allData
        // allData starts with the same 22-byte header as data.
        assertArrayEquals(header, payload.copyOf(22))
        // Three 0x03 + length messages in the order text, URI, MIME.
        var at = 22
        // Each message is 0x03, a one-byte length, then the encoded NdefMessage, which is parsed
        // back to compare its records.
        for (records in listOf(card.ndefText, card.ndefUri, card.ndefMime)) {
            assertEquals(0x03, payload[at].toInt())
            val length = payload[at + 1].toInt() and 0xFF
            assertArrayEquals(records, NdefMessage(payload.copyOfRange(at + 2, at + 2 + length)).records)
            at += 2 + length
        }
        // Nothing follows the third message.
        assertEquals(payload.size, at)
        // The text record's payload starts with status and language bytes, so only its end is the
        // text itself.
        assertTrue(String(card.ndefText[0].payload).endsWith("Bonjour"))
        // The MIME record takes its type from the array given to setNDEFText.
        assertEquals("application/json", card.ndefMime[0].toMimeType())

        // Raw data wins over NDEF; only the copy's first byte says so.
        card.allData = bytes(9, 8)
        // allData is now flag 1, header bytes 1..21 unchanged, then the raw bytes; the NDEF
        // messages are no longer included.
        assertArrayEquals(bytes(1) + header.copyOfRange(1, 22) + bytes(9, 8), card.allData)
        // data still starts with 0, so the flag is set only in the copy that allData returns.
        assertEquals(0, card.data[0].toInt())
        // A message of 255 bytes or more has the three-byte length 0xFF, high byte, low byte.
        val long = SimulateCard().apply { setNDEFText(arrayOf("x".repeat(300)), arrayOf("text/plain")) }.allData
        // A 300-character text needs more than one length byte, so 0xFF marks a two-byte length
        // and the message starts at offset 26.
        assertEquals(listOf(0x03, 0xFF), listOf(long[22].toInt(), long[23].toInt() and 0xFF))
        // The big-endian length covers every byte after offset 26, so the long message is also the
        // last thing in the payload.
        assertEquals(long.size - 26, (long[24].toInt() and 0xFF shl 8) or (long[25].toInt() and 0xFF))
        assertTrue(String(NdefMessage(long.copyOfRange(26, long.size)).records[0].payload).endsWith("x".repeat(300)))

        // MIME records need their types from setNDEFText.
        assertThrows(NullPointerException::class.java) { SimulateCard().apply { setNDEFMime(arrayOf("x")) }.ndefMime }
    }

    @Test
    fun rfCardValueDecoding() {
        // Builds a value for a mode from int literals.
        fun card(mode: RfCardCheckMode, vararg v: Int) = RfCardValue().apply { setMode(mode); value = bytes(*v) }
        val d = RfCardCheckMode.MODE_DEFAULT
        // In default mode the first byte is a type letter. 'B' gives type 2, the uid is the first
        // 4 bytes after the letter, and the ATQB is all 6.
        val typeB = card(d, 'B'.code, 1, 2, 3, 4, 5, 6)
        assertEquals(2, typeB.cardType)
        assertArrayEquals(bytes(1, 2, 3, 4), typeB.uid)
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6), typeB.atqb)
        assertNull(typeB.idmPpm)
        // 'C' gives type 3, the uid is the first 8 bytes and idmPpm is all 9; atqb is null because
        // it applies only to 'B'.
        val felica = card(d, 'C'.code, 1, 2, 3, 4, 5, 6, 7, 8, 9)
        assertEquals(3, felica.cardType)
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), felica.uid)
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 9), felica.idmPpm)
        assertNull(felica.atqb)
        // 'M' gives 16 and a 4-byte uid; default mode carries no reset data or ATQA, so both are
        // null.
        val mifare = card(d, 'M'.code, 1, 2, 3, 4, 0x08)
        assertEquals(16, mifare.cardType)
        assertArrayEquals(bytes(1, 2, 3, 4), mifare.uid)
        assertNull(mifare.resetData)
        assertNull(mifare.atqa)
        // Letters map to type codes as listed; 'Z' is unknown and gives 0.
        assertEquals(mapOf('A' to 1, 'D' to 16, 'J' to 112, 'O' to 131, 'Z' to 0),
            "ADJOZ".associateWith { card(d, it.code, 1, 2).cardType })

        // Check-and-reset: [check length][check data][reset length][reset data] ... ATQA last.
        val reset = card(RfCardCheckMode.MODE_CHECK_AND_RESET, 3, 'A'.code, 0x11, 0x22, 2, 0x33, 0x44, 0x04, 0x00)
        // Check length 3 takes 'A', 0x11 and 0x22 as the check data, letter included.
        assertArrayEquals(bytes('A'.code, 0x11, 0x22), reset.existCardData)
        // 'A' gives type 1, and only 0x11 becomes the uid.
        assertEquals(1, reset.cardType)
        assertArrayEquals(bytes(0x11), reset.uid)
        // Reset length 2 takes 0x33 and 0x44.
        assertArrayEquals(bytes(0x33, 0x44), reset.resetData)
        // The last two bytes, 0x04 and 0x00, are the ATQA.
        assertArrayEquals(bytes(0x04, 0x00), reset.atqa)

        // A check length of 9 with only 1 byte left decodes nothing, and it does not throw.
        val broken = card(RfCardCheckMode.MODE_CHECK_AND_RESET, 9, 'A'.code)
        assertNull(broken.existCardData)
        assertEquals(0, broken.cardType)
        assertNull(broken.resetData)
        // A value that was never set gives nulls and type 0 without throwing.
        val empty = RfCardValue()
        assertEquals(listOf(null, 0, null, null, null), listOf(empty.existCardData, empty.cardType, empty.uid, empty.resetData, empty.atqa))
    }

    // ---------------------------------------------------------------- system, printer, display

    @Test
    fun systemPropConfigNeedsExactlyTrue() {
        // With the property unset, supportSubTp is false.
        val context = RuntimeEnvironment.getApplication()
        assertFalse(SystemPropConfig.supportSubTp(context))
        // The comparison is case-sensitive: "TRUE" still gives false.
        ShadowSystemProperties.override(SystemPropConfig.SUPPORT_SUB_TP, "TRUE")
        assertFalse(SystemPropConfig.supportSubTp(context))
        // Only the exact lowercase "true" enables it.
        ShadowSystemProperties.override(SystemPropConfig.SUPPORT_SUB_TP, "true")
        assertTrue(SystemPropConfig.supportSubTp(context))
    }

    @Test
    fun prnTextViewTrimsPrinterFontSizesUnlessPadded() {
        // Measures one line at a pixel size, with or without font padding, in a width of at most
        // 384 px and an unbounded height.
        fun measure(includePad: Boolean, px: Float) = PrnTextView(RuntimeEnvironment.getApplication(), includePad).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
            text = "TOTAL 500 XOF"
            measure(MeasureSpec.makeMeasureSpec(384, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
        }
        // Text sizes paired with the pixels trimmed: 16 trims 1, 24 trims 2, 32 trims 3, 48 trims
        // 4, and 20, which is not in the list, trims 0.
        for ((px, trim) in mapOf(16f to 1, 24f to 2, 32f to 3, 48f to 4, 20f to 0)) {
            val trimmed = measure(false, px)
            val padded = measure(true, px)
            // Without padding the view is exactly trim pixels shorter, through a lineSpacingExtra
            // of -trim; with padding it stays at 0. The message names the size that failed.
            assertEquals("$px", padded.measuredHeight - trim, trimmed.measuredHeight)
            assertEquals(-trim.toFloat(), trimmed.lineSpacingExtra, 0f)
            assertEquals(0f, padded.lineSpacingExtra, 0f)
        }
    }

    @Test
    fun displayListenerThroughStubAndProxy() {
        val calls = mutableListOf<String>()
        // Records each callback in arrival order, so the proxy test can check both order and
        // arguments.
        val stub = object : AidlDispayListener.Stub() {
            override fun onError(error: Int) { calls += "error $error" }
            override fun onDispayFinish() { calls += "finish" }
        }
        // asInterface returns a local Stub itself, and null gives null.
        assertSame(stub, AidlDispayListener.Stub.asInterface(stub))
        assertNull(AidlDispayListener.Stub.asInterface(null))
        // A binder with no local interface, as from another process, gets the Proxy.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = stub.onTransact(code, data, reply, flags)
        }
        val proxy = AidlDispayListener.Stub.asInterface(remote)
        assertNotSame(stub, proxy)
        // The proxy's binder is the wrapped remote, not the stub.
        assertSame(remote, proxy.asBinder())
        proxy.onError(-3)
        proxy.onDispayFinish()
        // Arguments survive marshalling: -3 arrives as written, and both calls arrive in the order
        // they were made.
        assertEquals(listOf("error -3", "finish"), calls)

        val reply = Parcel.obtain()
        // INTERFACE_TRANSACTION answers with the descriptor string.
        remote.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0)
        assertEquals("com.obtatec.cloudpos.aidl.smallscreen.AidlDispayListener", reply.readString())
        // A parcel whose interface token names another interface.
        val foreign = Parcel.obtain().apply { writeInterfaceToken("other.Listener"); writeInt(1) }
        val rejected = Parcel.obtain()
        remote.transact(1, foreign, rejected, 0)
        // The token mismatch comes back through the reply parcel, and readException rethrows it as
        // SecurityException.
        assertThrows(SecurityException::class.java) { rejected.readException() }
        // An unknown transaction code returns false.
        assertFalse(remote.transact(99, Parcel.obtain(), Parcel.obtain(), 0))
        // Neither rejected transaction reached the listener.
        assertEquals(2, calls.size)
    }

    @Test
    fun apnInfoExtToContentValuesAndBackFromACursor() {
        val info = ApnInfoExt().apply {
            name = "MTN Internet"; apn = "internet.mtn.bj"; mcc = "616"; mnc = "03"; user = "u"; server = "s"
            password = "p"; proxy = "10.0.0.1"; port = "8080"; mmsproxy = "mp"; mmsport = "mpo"; mmsc = "http://mms"
            authtype = 1; type = "default"; sourcetype = 2; csdnum = "c"; protocol = "IPV6"; roaming_protocol = "IPV4V6"
            omacpid = "o"; napid = "n"; proxyid = "pi"; isCarrier_enabled = false; bearer = 14; spn = "spn"; imsi = "imsi"
            pnn = "pnn"; ppp = "ppp"; mvno_type = "gid"; mvno_match_data = "m"; sub_id = 2; profile_id = 6
            isModem_cognitive = true
        }
        // Above Android O only the basic columns are written.
        val basic = info.contentValue
        assertEquals(setOf("name", "numeric", "mcc", "mnc", "apn", "user", "server", "password", "proxy", "port",
            "mmsc", "authtype", "type", "sourcetype", "protocol", "roaming_protocol", "napid", "proxyid"), basic.keySet())
        // numeric is mcc followed by mnc: "616" and "03" give "61603".
        assertEquals("61603", basic.getAsString("numeric"))

        // SDK_INT is global state; it is restored in finally so later tests see the real level
        // even if contentValue throws.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O)
        val values = try { info.contentValue } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        // At O all 37 columns are written.
        assertEquals(37, values.size())
        // Booleans are stored as ints: carrier_enabled false is 0 and modem_cognitive true is 1.
        assertEquals(listOf(0, 1), listOf(values.getAsInteger("carrier_enabled"), values.getAsInteger("modem_cognitive")))

        // The columns in the order coverfromCursor reads them (x: not read).
        val columns = ("_id name numeric mcc mnc x5 apn user server password proxy port mmsproxy mmsport mmsc authtype " +
            "type current sourcetype csdnum protocol roaming_protocol omacpid napid proxyid carrier_enabled bearer x27 x28 " +
            "x29 x30 spn imsi pnn ppp mvno_type mvno_match_data sub_id profile_id modem_cognitive").split(" ")
        // A one-row cursor filled from the O-level values; the x placeholder columns get null
        // because values has no such keys, and _id is -1.
        val cursor = MatrixCursor(columns.toTypedArray())
        cursor.addRow(columns.map { if (it == "_id") -1 else values.get(it) })
        cursor.moveToFirst()
        // Matching toString output shows the cursor restores every field that toString prints.
        assertEquals(info.toString(), ApnInfoExt().coverfromCursor(cursor).toString())
        // A cursor with only an _id column throws, so every listed column must be present.
        assertThrows(Exception::class.java) { ApnInfoExt().coverfromCursor(MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(1)); moveToFirst() }) }
    }

    @Test
    fun systemConstantTables() {
        // Navigation constants are read by reflection and must equal the platform's back, home and
        // menu key codes.
        with(SystemConstant.NavigationButton::class.java) {
            assertEquals(listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU),
                listOf("BACK_BUTTON", "HOME_BUTTON", "MENU_BUTTON").map { getField(it).getInt(null) })
        }
        // Reads every declared field as a static int. Sorting ignores declaration order, and any
        // missing or duplicated code makes the lists differ.
        val codes = { c: Class<*> -> c.declaredFields.map { it.getInt(null) } }
        // Menu codes run 1 to 14 and then 19 to 22.
        assertEquals((1..14).toList() + (19..22), codes(SystemConstant.SystemConfigurationMenu::class.java).sorted())
        assertEquals((0..4).toList(), codes(SystemConstant.DayDreamMode::class.java).sorted())
        assertEquals((0..4).toList(), codes(SystemConstant.ScreenLockType::class.java).sorted())
        val tether = SystemConstant.TetheringOption::class.java.declaredFields
        // Tethering options must all be byte fields, since getByte would fail on any other type.
        assertTrue(tether.all { it.type == java.lang.Byte.TYPE })
        // Their values are 1 to 5.
        assertEquals((1..5).toList(), tether.map { it.getByte(null).toInt() }.sorted())

        // Every wake-up source except the all-keys mask.
        val wake = SystemConstant.WakeUpSrcKey::class.java.declaredFields.filter { it.name != "SYSTEM_WAKEUP_KEY_ALL_KEY" }.map { it.getInt(null) }
        // Each source is a single bit.
        assertTrue(wake.all { Integer.bitCount(it) == 1 })
        // The sum equals the OR only if no two sources share a bit, so every source has its own
        // bit.
        assertEquals(wake.sum(), wake.reduce { a, b -> a or b })
        with(SystemConstant.WakeUpSrcKey::class.java) { assertEquals(1988, getField("SYSTEM_WAKEUP_KEY_ALL_KEY").getInt(null)) }
        // The all-keys mask shares no bit with the IC or MSR sources, so those two wake the device
        // only when set on their own.
        assertEquals(0, SystemConstant.WakeUpSrcKey.SYSTEM_WAKEUP_KEY_ALL_KEY and
            (SystemConstant.WakeUpSrcKey.SYSTEM_WAKEUP_IC or SystemConstant.WakeUpSrcKey.SYSTEM_WAKEUP_MSR))
    }
}
