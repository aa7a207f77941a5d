package app.livetv;

import app.compose.util.ComposeUtils;
import app.layout.ScreenState;
import app.ui3.UiUtils;
import app.ui4.ComposeScreens;

/**
 * Target type depends on kind. Kind 0 needs an EpgProgram, kind 1 an o8.e_2, and any other kind a
 * ScreenState.
 */
public final /* synthetic */ class ActionDispatcher implements o8.e_2 {
    public final /* synthetic */ Object target;
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ int kind;

    /**
     * The caller must match kind with the target type, or invoke throws ClassCastException.
     */
    public ActionDispatcher(Object target, boolean flag, int unused, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * This constructor always sets kind 1, so the target is used as content.
     */
    public ActionDispatcher(boolean flag, o8.e_2 content, int unused) {
        this.kind = 1;
        this.flag = flag;
        this.target = content;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0: {
                EpgProgram target = (EpgProgram) this.target;
                k0.m_2 composer = (k0.m_2) arg0;
                int i = k0.b_2.r(1);
                UiUtils.drawDateHeader(target, this.flag, composer, i);
                break;
            }
            case 1: {
                o8.e_2 content = (o8.e_2) this.target;
                k0.m_2 composer = (k0.m_2) arg0;
                int i = k0.b_2.r(1);
                ComposeUtils.ToggleContent(this.flag, content, composer, i);
                break;
            }
            // Every kind other than 0 and 1 ends up here.
            default: {
                ScreenState encryptionState = (ScreenState) this.target;
                k0.m_2 composer = (k0.m_2) arg0;
                int i = k0.b_2.r(1);
                ComposeScreens.EncryptionStatus(encryptionState, this.flag, composer, i);
            }
        }

        return c8.z_2.a;
    }
}
