/*
 * Zero-argument callback over an Android Context. Kind 3 returns whatever UrlParser.parse yields
 * for that context. Every other kind calls AppExit.exitApp and returns Unit.INSTANCE.
 */
package activation;

import android.content.Context;
import app.boot.AppExit;
import app.links.UrlParser;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ContextAction implements Function0 {
    public final int kind;
    public final Context appContext;

    public ContextAction(Context context, int kind) {
        this.kind = kind;
        this.appContext = context;
    }
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                AppExit.exitApp(this.appContext);
                return Unit.INSTANCE;
            case 1:
                AppExit.exitApp(this.appContext);
                return Unit.INSTANCE;
            case 2:
                AppExit.exitApp(this.appContext);
                return Unit.INSTANCE;
            case 3:
                // This is the only branch that returns something other than Unit.INSTANCE, so a
                // kind 3 caller receives the parser's result.
                return UrlParser.parse(this.appContext);
            default:
                AppExit.exitApp(this.appContext);
                return Unit.INSTANCE;
        }
    }
}
