/*
 * Forwards every argument unchanged, in the same order, to initializeAndPlay and returns whatever
 * that call returns.
 */
package app.player

import com.dorvivik.feature.player.PlayerViewModel

internal suspend fun PlayerViewModel.initializePlayback(
    url: String,
    title: String,
    kind: Int,
    contentToken: String,
    at: Int,
    audioIdx: Int,
    subIdx: Int,
    referer: String
) = initializeAndPlay(url, title, kind, contentToken, at, audioIdx, subIdx, referer)
