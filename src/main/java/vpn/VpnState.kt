package vpn

/** Phase of the app's tunnel; callers read the ordinal too, so the order stays. */
enum class VpnState { ConfigMissing, PermissionRequired, Ready, Connecting, Connected, Disconnecting, Disconnected, Error }
