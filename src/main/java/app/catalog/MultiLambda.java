/*
 * Holds four untyped slots plus a string and two int flags. On invoke, the slots are cast to the
 * parameter types of the composable chosen by kind, which is then called with the Composer from
 * the first argument. Kinds 0, 1 and 2 pass flagsA|1 through k0.b_2.r and flagsB unchanged. The
 * default kind reverses this. The second constructor fixes kind 1 and places its arguments so they
 * match the casts of that branch.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import app.search.ResultCardsKt;
import app.ui4.ComposeScreens;
import app.ui4.PendingResultGate;
import com.dorvivik.core.network.cache.DetalleDeBusqueda;
import com.dorvivik.core.network.cache.ResultadoBusqueda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Composable call selected by {@code kind}: action button, reportable section,
 * search result card or PIN pad dialog.
 */
public final class MultiLambda implements Function2 {

    public final int kind;

    public final Object first;

    public final String text;

    public final int flagsA;

    public final int flagsB;

    public final Object second;

    public final Object third;

    public final Object fourth;

    /**
     * Stores the arguments as given. The caller must put values of the types the chosen kind casts
     * to in each slot, or invoke throws ClassCastException.
     */
    public MultiLambda(String s, Object first, Object second, Object third, Object fourth, int flagsA, int flagsB, int kind) {
        this.kind = kind;
        this.text = s;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    /**
     * Sets kind 1. The title goes to text, the second string to first, onClick to third, the gate
     * to second and onDelete to fourth, which are the slots case 1 reads.
     */
    public MultiLambda(String title, String text, Function0 onClick, PendingResultGate gate, Function0 onDelete, int visibleFlag, int onlineFlag) {
        this.kind = 1;
        this.text = title;
        this.first = text;
        this.third = onClick;
        this.second = gate;
        this.fourth = onDelete;
        this.flagsA = visibleFlag;
        this.flagsB = onlineFlag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any kind other than 0, 1 or 2 falls through to the PIN pad branch.
        switch (this.kind) {
            case 0: {
                ContentRef ref = (ContentRef) this.first;
                s0.c_2 composableLambda = (s0.c_2) this.second;
                Function0 function0 = (Function0) this.third;
                w0.m_2 modifier = (w0.m_2) this.fourth;
                // In every branch, the second argument must be a non-null Integer, or the cast and
                // getClass call throw.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // A flagsA of 0 reaches k0.b_2.r as 1, and 6 reaches it as 7.
                int i = k0.b_2.r(this.flagsA | 1);
                EpisodeUi.drawActionButton(this.text, ref, composableLambda, function0, modifier, composer, i, this.flagsB);
                break;
            }
            case 1: {
                String str = (String) this.first;
                Function0 function0 = (Function0) this.third;
                PendingResultGate pendingResultGate = (PendingResultGate) this.second;
                Function0 function02 = (Function0) this.fourth;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int i = k0.b_2.r(this.flagsA | 1);
                ResultCardsKt.ReportableSection(this.text, str, function0, pendingResultGate, function02, composer, i, this.flagsB);
                break;
            }
            case 2: {
                // The search card branch reads the slots in the order result, string, detail,
                // modifier, unlike the action button branch.
                ResultadoBusqueda resultado = (ResultadoBusqueda) this.first;
                String str = (String) this.second;
                DetalleDeBusqueda detalleDeBusqueda = (DetalleDeBusqueda) this.third;
                w0.m_2 modifier = (w0.m_2) this.fourth;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int i = k0.b_2.r(this.flagsA | 1);
                ResultCardsKt.SearchResultCard(this.text, resultado, str, detalleDeBusqueda, modifier, composer, i, this.flagsB);
                break;
            }
            default: {
                String str = (String) this.first;
                Function1 function1 = (Function1) this.second;
                Function0 function0 = (Function0) this.third;
                String str2 = (String) this.fourth;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Here flagsB gets the |1 and goes through k0.b_2.r, while flagsA is passed
                // straight to PinPadDialog, the reverse of the other branches.
                int i = k0.b_2.r(this.flagsB | 1);
                ComposeScreens.PinPadDialog(this.text, str, function1, function0, str2, this.flagsA, composer, i);
                break;
            }
        }
        // Every branch returns Unit after its single composable call.
        return Unit.INSTANCE;
    }
}
