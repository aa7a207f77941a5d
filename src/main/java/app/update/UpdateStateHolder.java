/*
 * Per-screen Compose state: a focus requester and an observable active flag that, under structural
 * equality, notifies readers only when set to an unequal value.
 */
package app.update;

public final class UpdateStateHolder {
	public final androidx.compose.ui.focus.FocusRequester focusRequester = new androidx.compose.ui.focus.FocusRequester();
	/**
	 * active holds Boolean.FALSE when the holder is created.
	 */
	public final androidx.compose.runtime.MutableState<Boolean> active = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(Boolean.FALSE, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
}
