/*
 * Value type for a screen state: a set of integers, the current PasoConexion step, a text and a
 * ready flag. equals, hashCode and toString each cover all four fields.
 */
package app.layout;

import java.util.Set;

public final class ScreenState {
    public final Set<Integer> llenos;
    public final PasoConexion enCurso;
    public final String texto;
    public final boolean listo;
    public ScreenState(Set<Integer> llenos, PasoConexion enCurso, String texto, boolean listo) {
        this.llenos = llenos;
        this.enCurso = enCurso;
        this.texto = texto;
        this.listo = listo;
    }
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScreenState)) return false;
        ScreenState otro = (ScreenState) other;
        // enCurso is compared by reference, while llenos and texto use equals, so llenos and texto
        // must be non-null. enCurso may be null, and hashCode maps a null enCurso to 0.
        return this.llenos.equals(otro.llenos) && this.enCurso == otro.enCurso && this.texto.equals(otro.texto) && this.listo == otro.listo;
    }
    @Override
    public final int hashCode() {
        int result = this.llenos.hashCode();
        result = 31 * result + (enCurso == null ? 0 : enCurso.hashCode());
        result = 31 * result + texto.hashCode();
        result = 31 * result + Boolean.hashCode(this.listo);
        return result;
    }
    @Override
    public final String toString() {
        return "Estado(llenos=" + llenos + ", enCurso=" + enCurso + ", texto=" + texto + ", listo=" + listo + ")";
    }
}
