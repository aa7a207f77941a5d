/*
 * Pairs a parsed WireGuard Config with its summary.
 */
package vpn

import com.wireguard.config.Config

data class LoadedParsedInput(val config: Config, val summary: ParsedWireGuardConfigSummary)
