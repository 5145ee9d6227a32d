package com.obsalor.sa4s.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES encryption of the remembered password; decrypt("") and undecryptable text give "". */
object EncryptionUtils {
    private val key = SecretKeySpec("sa4s-remember-me".toByteArray(), "AES")
    private val iv = IvParameterSpec("sa4s-password-iv".toByteArray())

    fun encrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(encrypted: String): String {
        if (encrypted.isEmpty()) return ""
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, iv)
            String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)))
        } catch (e: Exception) {
            ""
        }
    }
}
