/*
 * Computes SHA-1 digests of the app's own signing certificates, Base64-encodes each one and joins
 * them with colons. It returns an empty string when the package lookup or the digest algorithm
 * lookup fails.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 签名哈希计算工具
 * 用于计算当前应用的签名 SHA-1 哈希值
 */
object SignatureHasher {
    /**
     * 获取当前应用的签名哈希值（SHA-1，Base64 编码）
     * 如果有多个签名，使用冒号分隔
     */
    @JvmStatic
    fun getSignatureHash(ctx: Context): String {
        return try {
            val packageInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES
            )
            
            val signatures = packageInfo.signatures!!
            val sb = StringBuilder()
            val md = MessageDigest.getInstance("SHA1")
            
            for (i in signatures.indices) {
                md.update(signatures[i].toByteArray())
                // digest() also resets the MessageDigest, so each signature is hashed on its own
                // rather than together with earlier ones.
                val publicKey = md.digest()
                // Base64.DEFAULT output ends with a line break, so each hash in the result is
                // followed by a newline before its colon.
                val key = Base64.encodeToString(publicKey, Base64.DEFAULT)
                sb.append(key).append(":")
            }
            
            if (sb.isNotEmpty()) {
                // Drops only the trailing colon; with no signatures the builder stays empty and
                // the result is the empty string.
                sb.setLength(sb.length - 1) // 移除最后一个分隔符
            }
            
            sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
