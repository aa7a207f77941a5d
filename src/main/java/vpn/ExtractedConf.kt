/*
 * A configuration file's name together with its raw bytes.
 */
package vpn

data class ExtractedConf(val name: String, val content: ByteArray)
