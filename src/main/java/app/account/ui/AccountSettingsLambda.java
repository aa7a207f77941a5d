package app.account.ui;

import app.catalog.ReportStepAction;
import app.ui4.ActionLine;
import app.ui4.ButtonStyle;
import app.ui4.UiComponents;
import app.update.ListComposable;

import java.util.List;

/**
 * Three layouts share this class. The constructor fixes mode, and mode decides how invoke casts
 * the Object fields. Each constructor must store exactly the types its branch reads back, or a
 * ClassCastException follows.
 */
public final class AccountSettingsLambda implements o8.e_2 {
    public final int mode;
    public final Object firstArg;
    public final Object secondArg;
    public final boolean enabled;
    public final Object extraArg;
    public final o8.a_2 callback;
    public final Object thirdArg;

    /**
     * Builds mode 1, a single list row. The trailing int is ignored.
     */
    public AccountSettingsLambda(String firstArg, String secondArg, boolean enabled, Long extraArg, o8.a_2 callback, o8.a_2 thirdArg, int unused) {
        this.mode = 1;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.enabled = enabled;
        this.extraArg = extraArg;
        this.callback = callback;
        this.thirdArg = thirdArg;
    }

    /**
     * Builds mode 0, the three settings cards.
     */
    public AccountSettingsLambda(EtvSecureHealthCheck firstArg, boolean enabled, o8.a_2 callback, o8.c_2 secondArg, k0.d1_2 extraArg, k0.d1_2 thirdArg) {
        this.mode = 0;
        this.firstArg = firstArg;
        this.enabled = enabled;
        this.callback = callback;
        this.secondArg = secondArg;
        this.extraArg = extraArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Builds mode 2, a two-button option list.
     */
    public AccountSettingsLambda(String firstArg, o8.a_2 callback, String secondArg, boolean enabled, o8.a_2 extraArg, String thirdArg) {
        this.mode = 2;
        this.firstArg = firstArg;
        this.callback = callback;
        this.secondArg = secondArg;
        this.enabled = enabled;
        this.extraArg = extraArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        c8.z_2 unit = c8.z_2.a;
        switch (this.mode) {
            case 0: {
                EtvSecureHealthCheck health = (EtvSecureHealthCheck) this.firstArg;
                o8.c_2 onStep = (o8.c_2) this.secondArg;
                k0.d1_2 actionState = (k0.d1_2) this.extraArg;
                k0.v2_2 uiState = (k0.d1_2) this.thirdArg;
                k0.m_2 $composer = (k0.m_2) p0;
                int $changed = (Integer) p1;
                k0.q_2 composerImpl = (k0.q_2) $composer;
                if (composerImpl.P($changed & 1, ($changed & 3) != 2)) {
                    j1.f_2 downloadIcon = Icons.downloadIcon;
                    String installedVersion = health.installedVersion;
                    // A new version handler is built only when the value read back is k0.l_2.a.
                    // Otherwise the earlier StateUpdateLambda is reused.
                    Object rememberedValue = composerImpl.M();
                    k0.f1_2 empty = k0.l_2.a;
                    if (rememberedValue == empty) {
                        rememberedValue = new StateUpdateLambda(actionState, 2);
                        composerImpl.j0(rememberedValue);
                    }
                    o8.c_2 onVersionClick = (o8.c_2) rememberedValue;
                    boolean cardsEnabled = this.enabled;
                    AccountComponents.ActionCard(downloadIcon, "VERSIÓN INSTALADA", installedVersion, "Historial de versiones · Buscar actualizaciones", null, true, null, false, cardsEnabled, onVersionClick, this.callback, composerImpl, 805506102, 208);
                    j1.f_2 shieldIcon = Icons.shieldIcon;
                    List defaultItems = ProfileDefaults.items;
                    // parentalActivo is read from uiState each time this branch runs, so the label
                    // follows the current state.
                    String parentalLabel = ((MiCuentaUiState) uiState.getValue()).parentalActivo ? "Activado" : "Desactivado";
                    Object rememberedValue2 = composerImpl.M();
                    if (rememberedValue2 == empty) {
                        rememberedValue2 = new StateUpdateLambda(actionState, 3);
                        composerImpl.j0(rememberedValue2);
                    }
                    o8.c_2 onParentalClick = (o8.c_2) rememberedValue2;
                    // Unlike the fixed handlers, this one captures onStep, so it is also rebuilt
                    // whenever g returns true for onStep.
                    boolean stepChanged = composerImpl.g(onStep);
                    Object rememberedValue3 = composerImpl.M();
                    if (stepChanged || rememberedValue3 == empty) {
                        rememberedValue3 = new ReportStepAction(2, onStep);
                        composerImpl.j0(rememberedValue3);
                    }
                    AccountComponents.ActionCard(shieldIcon, "CONTROL PARENTAL", parentalLabel, null, null, true, null, false, cardsEnabled, onParentalClick, (o8.a_2) rememberedValue3, composerImpl, 805503030, 216);
                    j1.f_2 lettersIcon = Icons.lettersIcon;
                    // Only the exact, case-sensitive "grande" shows "Grande", and any other value
                    // shows "Normal". tamanoTexto must be non-null here, or equals throws.
                    String textSizeLabel = ((MiCuentaUiState) uiState.getValue()).tamanoTexto.equals("grande") ? "Grande" : "Normal";
                    Object rememberedValue4 = composerImpl.M();
                    if (rememberedValue4 == empty) {
                        rememberedValue4 = new StateUpdateLambda(actionState, 4);
                        composerImpl.j0(rememberedValue4);
                    }
                    o8.c_2 onTextSizeClick = (o8.c_2) rememberedValue4;
                    // Same rule as the parental card: this handler is rebuilt when g is true for
                    // onStep or nothing is stored yet.
                    boolean stepChanged2 = composerImpl.g(onStep);
                    Object rememberedValue5 = composerImpl.M();
                    if (stepChanged2 || rememberedValue5 == empty) {
                        rememberedValue5 = new ReportStepAction(3, onStep);
                        composerImpl.j0(rememberedValue5);
                    }
                    AccountComponents.ActionCard(lettersIcon, "TAMAÑO DEL TEXTO", textSizeLabel, null, null, true, null, false, cardsEnabled, onTextSizeClick, (o8.a_2) rememberedValue5, composerImpl, 805503030, 216);
                } else {
                    composerImpl.S();
                }
                return unit;
            }
            case 1: {
                String title = (String) this.firstArg;
                String subtitle = (String) this.secondArg;
                Long timestamp = (Long) this.extraArg;
                o8.a_2 secondaryAction = (o8.a_2) this.thirdArg;
                k0.m_2 $composer2 = (k0.m_2) p0;
                ((Integer) p1).getClass();
                ListComposable.listRow(title, subtitle, this.enabled, timestamp, this.callback, secondaryAction, $composer2, k0.b_2.r(1));
                return unit;
            }
            // Any mode other than 0 or 1 lands here, not just 2.
            default: {
                String firstLabel = (String) this.firstArg;
                String secondLabel = (String) this.secondArg;
                o8.a_2 secondAction = (o8.a_2) this.extraArg;
                String title = (String) this.thirdArg;
                k0.m_2 $composer3 = (k0.m_2) p0;
                int $changed3 = (Integer) p1;
                k0.q_2 composerImpl3 = (k0.q_2) $composer3;
                if (composerImpl3.P($changed3 & 1, ($changed3 & 3) != 2)) {
                    ButtonStyle firstStyle = ButtonStyle.CRISTAL;
                    ActionLine[] actionLineArr = new ActionLine[2];
                    actionLineArr[0] = new ActionLine(firstLabel, firstStyle, this.callback);
                    ButtonStyle secondStyle = ButtonStyle.PRINCIPAL;
                    // The first button is always CRISTAL. The second is PELIGRO when enabled and
                    // PRINCIPAL otherwise. Array order is the order the options are passed on.
                    if (this.enabled) {
                        secondStyle = ButtonStyle.PELIGRO;
                    }
                    actionLineArr[1] = new ActionLine(secondLabel, secondStyle, secondAction);
                    UiComponents.optionList(v4.r_2.N(actionLineArr), title, null, composerImpl3, 48, 8);
                } else {
                    composerImpl3.S();
                }
                return unit;
            }
        }
    }
}
