package com.dorvivik.core.network.panel.devices

/**
 * File-private, so other files can declare their own TAG.
 */
private const val TAG = "ETV_DEVICES"
