/*
 * Summary of a parsed configuration: peer count, interface section preview and embedded file name.
 */
package vpn

data class ParsedWireGuardConfigSummary(
    val peerCount: Int,
    val interfaceSectionPreview: String,
    val embeddedConfName: String
)
