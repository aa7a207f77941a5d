/*
 * Parses WireGuard configuration bytes into a Config, turning a malformed configuration into an
 * IllegalArgumentException that names its source.
 */
package vpn

import android.content.Context
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader

class ConfigParser(val context: Context) {

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun parseConfig(location: String, content: ByteArray): Config {
            return try {
                // Stream and reader are both closed when parsing ends, even on failure;
                // IOException still propagates as declared.
                ByteArrayInputStream(content).use { stream ->
                    BufferedReader(InputStreamReader(stream)).use { reader ->
                        Config.parse(reader)
                    }
                }
            } catch (ex: BadConfigException) {
                // The location appears only in the message, and the BadConfigException is kept as
                // the cause.
                throw IllegalArgumentException("Configuraci\u00f3n WireGuard inv\u00e1lida en $location: ${ex.message}", ex)
            }
        }
    }

}
