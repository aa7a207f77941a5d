/*
 * A no-argument callback that, when run, hands an AccountSource and a PantallaDeError id to the
 * renderer held by a RendererBinding, then returns Unit. The branch fixed at construction picks
 * which pair is sent.
 */
package app.catalog.sync;

import com.dorvivik.core.network.panel.avisos.PantallaDeError;

import app.retry.AccountSource;
import app.ui4.RendererBinding;

public final class ShowErrorAction implements kotlin.jvm.functions.Function0 {
  /**
   * 0 sends CARGA_INICIAL with the id of CARGA_TARDANDO; every other value sends MODO_SEGURO with
   * the id of MODO_SEGURO.
   */
  public final int branch;

  public final RendererBinding callbacks;

  public ShowErrorAction(RendererBinding rendererBinding, int branch) {
    this.branch = branch;
    this.callbacks = rendererBinding;
  }

  @Override
  public final Object invoke() {
    kotlin.jvm.functions.Function2 safeModeCallback;
    kotlin.jvm.functions.Function2 loadCallback;
    switch (this.branch) {
      case 0:
        RendererBinding loadBinding = this.callbacks;
        // A null binding or a null renderer turns the call into a no-op, and invoke still returns
        // Unit.
        if (loadBinding != null
            && (loadCallback = loadBinding.renderer) != null) {
          loadCallback.invoke(
              AccountSource.CARGA_INICIAL,
              PantallaDeError.CARGA_TARDANDO.getId());
        }
        return kotlin.Unit.INSTANCE;
      default:
        RendererBinding safeModeBinding = this.callbacks;
        // This is the same null guard as the branch-0 path, so a missing renderer never throws
        // here either.
        if (safeModeBinding != null
            && (safeModeCallback = safeModeBinding.renderer) != null) {
          safeModeCallback.invoke(
              AccountSource.MODO_SEGURO,
              PantallaDeError.MODO_SEGURO.getId());
        }
        return kotlin.Unit.INSTANCE;
    }
  }
}
