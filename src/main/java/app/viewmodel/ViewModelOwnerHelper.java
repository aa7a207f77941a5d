/*
 * Provides the current ViewModelStoreOwner to Compose code through a composition-local key. When
 * the local holds null, it falls back to the owner attached to the current LocalView's view tree.
 */
package app.viewmodel;

import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import functions.ArrayFactory11;
import runtime.ComposerApi;
import runtime.ComposerCore;
import runtime.LocalKey;

/**
 * CompositionLocal con el ViewModelStoreOwner actual.
 *
 * Si no hay ninguno provisto, se busca en el árbol de vistas de la vista actual.
 */
public abstract class ViewModelOwnerHelper {
    
    public static final LocalKey localViewModelStoreOwner = new LocalKey(new ArrayFactory11(4));
    
    public static ViewModelStoreOwner currentViewModelStoreOwner(ComposerApi $composer) {
        ComposerApi $composer2 = $composer;
        ComposerCore composer = (ComposerCore) $composer2;
        ViewModelStoreOwner current = (ViewModelStoreOwner) composer.consume(localViewModelStoreOwner);
        // Each branch opens a group with its own fixed key so the composer tells the two paths
        // apart. The single endGroup after the if closes whichever one opened.
        if(current == null) {
            composer.startGroup(1260197609);
            // May still return null when no owner is attached to the view tree.
            current = ViewTreeViewModelStoreOwner.get((View)composer.consume(AndroidCompositionLocals_androidKt.LocalView));
        }
        else {
            composer.startGroup(1260196493);
        }
        composer.endGroup(false);
        return current;
    }
}
