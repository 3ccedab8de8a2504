package com.pelbefen.century.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA with a key pair made once per process. keyStore holds the private key as Base64 PKCS#8
 * text.
 */
class RSAUtils private constructor() {

    val keyStore: String

    init {
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(2048)
        keyStore = Base64.encodeToString(generator.generateKeyPair().private.encoded, Base64.NO_WRAP)
    }

    fun getPrivateKey(key: String): PrivateKey {
        val spec = PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP))
        return KeyFactory.getInstance("RSA").generatePrivate(spec)
    }

    /**
     * data must be at most 245 bytes for a 2048-bit key.
     */
    fun encryptByPrivateKey(data: ByteArray, key: PrivateKey): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(data)
    }

    companion object {
        private val sInstance by lazy { RSAUtils() }

        fun getInstance(): RSAUtils = sInstance
    }
}
