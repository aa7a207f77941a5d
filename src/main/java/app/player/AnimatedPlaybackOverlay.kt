/*
 * Supplies the content of an animated block, and variant chooses between a focus-aware item and a
 * next-episode button. On every invocation, both paths read their data through value from the two
 * k0.d1_2 holders. Each wraps its content in a full-size box node opened with c0() and closed with
 * p(true). companionState must hold a FocusTarget in variant 0 and a Boolean otherwise, or the
 * casts fail.
 */
package app.player

import androidx.compose.foundation.layout.FillElement

/**
 * Content of an AnimatedVisibility block: variant 0 shows [PlaybackComposables.FocusAwareItem],
 * any other variant shows [PlaybackComposables.NextEpisodeButton] when a next episode exists.
 */
class AnimatedPlaybackOverlay(
    @JvmField val state: k0.d1_2,
    @JvmField val companionState: k0.d1_2,
    @JvmField val variant: Int,
) : o8.f_2 {
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as k0.m_2
        when (variant) {
            0 -> {
                val fillMaxSize: FillElement = androidx.compose.foundation.layout.d_2.c
                // Both branches build the same box, using a fill-size modifier and the policy from
                // v.o_2.d(w0.b_2.a). They emit it in the same order: c0(), then l or m0(), then
                // policy, locals, key and modifier.
                val boxPolicy = v.o_2.d(w0.b_2.a)
                val composerImpl = composer as k0.q_2
                val compositeKey = composerImpl.P
                val localMap = composerImpl.m()
                val nodeModifier = w0.n_2.b(composer, fillMaxSize)
                val constructor = v1.e_2.b
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(constructor)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(boxPolicy, composer, v1.e_2.e)
                k0.b_2.p(localMap, composer, v1.e_2.d)
                val setCompositeKey = v1.e_2.f
                if (composerImpl.O || composerImpl.M() != compositeKey) {
                    i4.a_2.w(compositeKey, composerImpl, compositeKey, setCompositeKey)
                }
                k0.b_2.p(nodeModifier, composer, v1.e_2.c)
                // state.value must be a PlayerUiState here and companionState.value a FocusTarget.
                PlaybackComposables.FocusAwareItem(state.value as PlayerUiState, companionState.value as FocusTarget, composer, 6)
                composerImpl.p(true)
                return c8.z_2.a
            }
            else -> {
                // When nextEpisode is null, nothing is emitted, not even the box, and the lambda
                // returns at once.
                val nextEpisode = (state.value as PlayerUiState).nextEpisode
                if (nextEpisode != null) {
                    val fillMaxSize: FillElement = androidx.compose.foundation.layout.d_2.c
                    val boxPolicy = v.o_2.d(w0.b_2.a)
                    val composerImpl = composer as k0.q_2
                    val compositeKey = composerImpl.P
                    val localMap = composerImpl.m()
                    val nodeModifier = w0.n_2.b(composer, fillMaxSize)
                    val constructor = v1.e_2.b
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(constructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(boxPolicy, composer, v1.e_2.e)
                    k0.b_2.p(localMap, composer, v1.e_2.d)
                    val setCompositeKey = v1.e_2.f
                    if (composerImpl.O || composerImpl.M() != compositeKey) {
                        i4.a_2.w(compositeKey, composerImpl, compositeKey, setCompositeKey)
                    }
                    k0.b_2.p(nodeModifier, composer, v1.e_2.c)
                    // state is read a second time here for nextEpisodeStatus. companionState.value
                    // is cast to Boolean in this variant.
                    PlaybackComposables.NextEpisodeButton(nextEpisode, (state.value as PlayerUiState).nextEpisodeStatus, companionState.value as Boolean, composer, 6)
                    composerImpl.p(true)
                }
                return c8.z_2.a
            }
        }
    }
}
