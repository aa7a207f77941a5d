/*
 * Draws one of twenty screen parts, or starts a coroutine, according to kind, using three stored
 * arguments plus the two values given to invoke. Each kind casts arg0, arg1 and arg2 to its own
 * types and passes them on, with the composer from p1, to a composable defined in another class. A
 * type that does not match the kind fails with ClassCastException on the first invoke, not at
 * construction. Several kinds read p2 as bit flags and draw only when impl.P returns true, calling
 * impl.S otherwise. Kinds 2 and 8 keep their callbacks between calls by storing them with impl.j0.
 */
package app.ui2;

import app.coroutines.d0_2;
import app.coroutines.h0_2;

import app.activation.ActivationRouteKt;
import app.home.state.RenewalAction;
import app.livetv.MultiStepSuspendLambda;
import app.search.SearchScreenKt;

import androidx.lifecycle.v_2;
import androidx.room.m0_2;

import app.account.ui.DeviceScreens;
import app.account.ui.UpdateComposables;
import app.account.ui.UpdateInfo;
import app.account.ui.UsageSummary;

import app.catalog.CatalogHeader;
import app.catalog.CatalogScreensKt;
import app.catalog.CoverMenu;
import app.catalog.DetailScreenParts;
import app.catalog.ReportStepAction;

import app.changelog.AppVersion;

import activation.KeypadKt;

import app.log.ActivationScreens;

import app.retry.ScreenRecovery;

import app.schedule.HomeComposables;
import app.schedule.NotificationItem;

import app.layout.Borders;

import app.ui4.ActionLine;
import app.ui4.AvisosUiKt;
import app.ui4.ButtonStyle;
import app.ui4.PendingResultGate;
import app.ui4.PickerDialogKt;
import app.ui4.SideMenuItem;
import app.ui4.UiComponents;

import account.status.PermissionGuideKt;
import account.status.UpdateScreenKt;

import app.compose.core.u_2;

import c8.z_2;

import com.dorvivik.app.MainActivity;
import com.dorvivik.app.MainScreenAction;
import com.dorvivik.core.network.panel.avisos.TipoDeAviso;
import com.dorvivik.core.network.update.InstallPermissionGuide;
import com.dorvivik.feature.activation.ActivationSuccessViewModel;
import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.search.SearchViewModel;
import com.dorvivik.feature.update.ApkUpdateManager;
import com.dorvivik.feature.update.UpdateCheckViewModel;
import com.dorvivik.feature.update.UpdateViewModel;

import java.util.List;

import k0.d1_2;
import k0.f1_2;
import k0.v2_2;

import p.y0_2;

// Content lambdas sharing one class; kind selects which body runs.
public final class ScreenLambda implements o8.e_2 {
    /**
     * Chooses the body that invoke runs. Each value from 0 to 19 has its own case; any other
     * value, negative ones included, falls to the default PermissionGuideScreen call.
     */
    public final int kind;
    /**
     * The three args hold different types for each kind. Only the casts inside each case fix those
     * types, so a constructor call and its kind must agree.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    /**
     * dummy is ignored; only kind and the three args are kept, in the order given.
     */
    public ScreenLambda(int dummy, int kind, Object arg0, Object arg1, Object arg2) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The fields are copied to locals once, and every case reads only these locals.
        int kind = this.kind;
        // In kinds 2 and 8, empty is compared by identity with impl.M(). A match causes a new
        // callback to be built, the same as when a change is reported.
        f1_2 empty = k0.l_2.a;
        boolean falseValue = false;
        z_2 unit = z_2.a;
        Object thirdArg = this.arg2;
        Object secondArg = this.arg1;
        Object firstArg = arg0;
        switch (kind) {
            case 0:
                {
                    String text = (String) firstArg;
                    o8.a_2 onConfirm = (o8.a_2) secondArg;
                    o8.a_2 onCancel = (o8.a_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    // This kind does not use the bits of p2; the cast above only makes a null or
                    // non-Integer p2 throw. A fixed constant goes through k0.b_2.r instead. The
                    // same pattern, with the constant 1, 7, 49 or 385, comes back in every kind
                    // that only type-checks p2 as an Integer.
                    ActivationScreens.ConfirmCancelDialog(text, onConfirm, onCancel, composer, k0.b_2.r(49));
                    return unit;
                }
            case 1:
                {
                    String text = (String) firstArg;
                    o8.a_2 onAction = (o8.a_2) secondArg;
                    String label = (String) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    int bits = (Integer) p2;
                    // execute is false only when the low two bits of p2 equal 2, so 2 or 6 give
                    // false and 0, 1, 3 or 7 give true. skip keeps only the lowest bit, so 3 gives
                    // skip 1 with execute true.
                    boolean execute = (bits & 3) != 2 ? true : falseValue;
                    int skip = bits & 1;
                    k0.q_2 impl = (k0.q_2) composer;
                    // The list is drawn only when impl.P returns true for skip and execute;
                    // otherwise impl.S is called and nothing is drawn in this call.
                    if (impl.P(skip, execute)) {
                        // singleActionList wraps one PRINCIPAL line built from the text and
                        // onAction. The label from arg2 goes in as the second argument.
                        UiComponents.optionList(ActivationRouteKt.singleActionList(new ActionLine(text, ButtonStyle.PRINCIPAL, onAction)), label, null, impl, 48, 8);
                    } else {
                        impl.S();
                    }
                    return unit;
                }
            case 2:
                {
                    // Kind 2 reads two state holders from arg1 and arg2 and takes everything else,
                    // including the callbacks it builds, from the MainActivity in arg0.
                    MainActivity activity = (MainActivity) firstArg;
                    // guideState is cast as d1_2 but used only through getValue, which is read as
                    // a Boolean; updateState also holds a Boolean.
                    v2_2 guideState = (d1_2) secondArg;
                    v2_2 updateState = (v2_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    int bits = (Integer) p2;
                    int initialFlag = MainActivity.initialFlag;
                    boolean execute = (bits & 3) != 2;
                    int skip = bits & 1;
                    k0.q_2 impl = (k0.q_2) composer;
                    if (impl.P(skip, execute)) {
                        // When guideState is true, the permission guide is shown; otherwise the
                        // update screen is shown. Each branch starts with impl.Y and its own
                        // constant and ends with impl.p(false), so whichever branch runs makes the
                        // same pair of calls.
                        if ((Boolean) guideState.getValue()) {
                            impl.Y(-1297411716);
                            InstallPermissionGuide.Via via = activity.getInstallPermissionRegistrar().getVia();
                            // MainScreenAction(activity, 4) is built and stored with impl.j0 only
                            // when impl.i(activity) is true or impl.M() returns the empty
                            // sentinel; otherwise the object from impl.M() is reused. The next
                            // block does the same with kind 5.
                            boolean changedActivity = impl.i(activity);
                            Object cached = impl.M();
                            if (changedActivity || cached == empty) {
                                cached = new MainScreenAction(activity, 4);
                                impl.j0(cached);
                            }
                            o8.a_2 onRetry = (o8.a_2) cached;
                            boolean changedSecond = impl.i(activity);
                            Object cachedSecond = impl.M();
                            if (changedSecond || cachedSecond == empty) {
                                cachedSecond = new MainScreenAction(activity, 5);
                                impl.j0(cachedSecond);
                            }
                            PermissionGuideKt.PermissionGuideScreen(via, onRetry, (o8.a_2) cachedSecond, impl, 0);
                            impl.p(false);
                        } else {
                            impl.Y(-1297021023);
                            // The update branch reads the update manager, the current
                            // updateInProgress value and the forced flag from updateState before
                            // it builds any callback.
                            ApkUpdateManager controller = activity.getGestorDeActualizaciones();
                            boolean inProgress = (Boolean) activity.updateInProgress.getValue();
                            boolean forced = (Boolean) updateState.getValue();
                            boolean changedRetry = impl.i(activity);
                            Object cachedRetry = impl.M();
                            if (changedRetry || cachedRetry == empty) {
                                // The retry callback is an m0_2 built from the activity,
                                // MainActivity.class, and the name and signature string of
                                // buscarEnModoSeguro. It is cached the same way as the
                                // MainScreenAction callbacks.
                                m0_2 adapter = new m0_2(0, activity, MainActivity.class, "buscarEnModoSeguro",
                                        "buscarEnModoSeguro()V", 0, 6);
                                impl.j0(adapter);
                                cachedRetry = adapter;
                            }
                            o8.a_2 onRetry = (o8.a_2) cachedRetry;
                            // value is the current Long of the busyFlow on the ScreenRecovery held
                            // by themeLazy, collected through ActivationScreens.collectState with
                            // this composer.
                            Long value = (Long) ActivationScreens.collectState(((ScreenRecovery) activity.themeLazy.getValue()).busyFlow, impl).getValue();
                            boolean changedFailure = impl.i(activity);
                            Object cachedFailure = impl.M();
                            if (changedFailure || cachedFailure == empty) {
                                cachedFailure = new MainScreenAction(activity, 6);
                                impl.j0(cachedFailure);
                            }
                            UpdateScreenKt.UpdateScreen(controller, inProgress, forced, onRetry, value, (o8.a_2) cachedFailure, impl, 8);
                            impl.p(false);
                        }
                    } else {
                        // When impl.P returns false, neither screen is drawn and no callback is
                        // built or stored in this call.
                        impl.S();
                    }
                    return unit;
                }
            case 3:
                {
                    String text = (String) firstArg;
                    o8.a_2 onClick = (o8.a_2) secondArg;
                    Borders borders = (Borders) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    KeypadKt.DigitButton(text, onClick, borders, composer, k0.b_2.r(1));
                    return unit;
                }
            case 4:
                {
                    o8.a_2 onPrimary = (o8.a_2) secondArg;
                    o8.a_2 onSecondary = (o8.a_2) thirdArg;
                    ActivationSuccessViewModel model = (ActivationSuccessViewModel) firstArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    ActivationRouteKt.ActivationSuccessScreen(onPrimary, onSecondary, model, composer, k0.b_2.r(1));
                    return unit;
                }
            case 5:
                {
                    o8.a_2 onRetry = (o8.a_2) secondArg;
                    o8.a_2 onBack = (o8.a_2) thirdArg;
                    o8.a_2 onReport = (o8.a_2) firstArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    int bits = (Integer) p2;
                    boolean execute = (bits & 3) != 2 ? true : falseValue;
                    int skip = bits & 1;
                    k0.q_2 impl = (k0.q_2) composer;
                    if (impl.P(skip, execute)) {
                        // With onRetry set, the list holds Reintentar as PRINCIPAL and Volver as
                        // CRISTAL. With onRetry null, only Volver is left and it becomes
                        // PRINCIPAL. onBack is used in both forms and is never null-checked.
                        List list = onRetry != null
                                ? ActivationRouteKt.actionList(new ActionLine[]{new ActionLine("Reintentar", ButtonStyle.PRINCIPAL, onRetry),
                                        new ActionLine("Volver", ButtonStyle.CRISTAL, onBack)})
                                : ActivationRouteKt.singleActionList(new ActionLine("Volver", ButtonStyle.PRINCIPAL, onBack));
                        // The Notificar incidencia line is built only when onReport is non-null;
                        // otherwise optionalAction receives null. Its result goes into d8.n_2.I0
                        // first, with list second. Example: if onRetry and onReport are both null,
                        // only the PRINCIPAL Volver line is passed.
                        UiComponents.optionList(d8.n_2.I0(ActivationRouteKt.optionalAction(onReport != null ? new ActionLine("Notificar incidencia", ButtonStyle.CRISTAL, onReport)
                                : null), list), "No se ha podido cargar la ficha", null, impl, 0, 10);
                    } else {
                        impl.S();
                    }
                    return unit;
                }
            case 6:
                {
                    // Kind 6 reads the o8.c_2 select callback from arg2 and the close callback
                    // from arg1, so the args are taken in the order 0, 2, 1 for the call below.
                    CoverMenu menu = (CoverMenu) firstArg;
                    o8.c_2 onSelect = (o8.c_2) thirdArg;
                    o8.a_2 onClose = (o8.a_2) secondArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    DetailScreenParts.renderChoiceSheet(menu, onSelect, onClose, composer, k0.b_2.r(1));
                    return unit;
                }
            case 7:
                {
                    // Kind 7 takes the header from arg1 and the text from arg0, the same layout
                    // the four-argument kind 7 constructor stores.
                    CatalogHeader header = (CatalogHeader) secondArg;
                    String text = (String) firstArg;
                    w0.m_2 modifier = (w0.m_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    CatalogScreensKt.drawCatalogHeader(header, text, modifier, composer, k0.b_2.r(49));
                    return unit;
                }
            case 8:
                {
                    HomeViewModel model = (HomeViewModel) firstArg;
                    o8.a_2 onRetry = (o8.a_2) secondArg;
                    o8.c_2 onReport = (o8.c_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    int bits = (Integer) p2;
                    // Same p2 test as kind 1: low bits equal to 2 skip the body, and impl.S is
                    // called instead.
                    boolean execute = (bits & 3) != 2;
                    int skip = bits & 1;
                    k0.q_2 impl = (k0.q_2) composer;
                    if (impl.P(skip, execute)) {
                        // canSend decides whether a third, report line is offered. It is worked
                        // out from TipoDeAviso.SERVICIO each time the body runs.
                        boolean canSend = AvisosUiKt.puedeEnviarAhora(TipoDeAviso.SERVICIO, null, impl, 6, 2);
                        ButtonStyle primary = ButtonStyle.PRINCIPAL;
                        // The Reintentar line gets RenewalAction(model, 2). It is rebuilt only
                        // when impl.i(model) is true or impl.M() returns the empty sentinel.
                        boolean changedModel = impl.i(model);
                        Object cachedModel = impl.M();
                        if (changedModel || cachedModel == empty) {
                            cachedModel = new RenewalAction(model, 2);
                            impl.j0(cachedModel);
                        }
                        o8.a_2 onRetryAction = (o8.a_2) cachedModel;
                        ActionLine retry = new ActionLine("Reintentar", primary, onRetryAction);
                        ButtonStyle secondary = ButtonStyle.CRISTAL;
                        // This block decides with impl.g(onRetry) rather than impl.i. The callback
                        // it returns, ForwardAction(10, onRetry), is attached to the Ir a
                        // Configuración line.
                        boolean changedRetry = impl.g(onRetry);
                        Object cachedRetry = impl.M();
                        if (changedRetry || cachedRetry == empty) {
                            cachedRetry = new ForwardAction(10, onRetry);
                            impl.j0(cachedRetry);
                        }
                        o8.a_2 onSettings = (o8.a_2) cachedRetry;
                        ActionLine settings = new ActionLine("Ir a Configuración", secondary, onSettings);
                        ActionLine report;
                        // Both branches call impl.Y with their own constant and then
                        // impl.p(false), so the calls match whatever canSend is. Only the true
                        // branch builds and stores ReportStepAction(1, onReport).
                        if (canSend) {
                            impl.Y(-925961674);
                            boolean changedReport = impl.g(onReport);
                            Object cachedReport = impl.M();
                            if (changedReport || cachedReport == empty) {
                                cachedReport = new ReportStepAction(1, onReport);
                                impl.j0(cachedReport);
                            }
                            o8.a_2 onReportAction = (o8.a_2) cachedReport;
                            report = new ActionLine("Notificar incidencia", secondary, onReportAction);
                            impl.p(false);
                        } else {
                            impl.Y(1360280463);
                            impl.p(false);
                            report = null;
                        }
                        // report may be null here. The three-element array, null included, goes to
                        // d8.l_2.Z, and that result goes to optionList along with the string
                        // error-inicio.
                        UiComponents.optionList(d8.l_2.Z(new ActionLine[]{retry, settings, report}), "error-inicio", null, impl, 384, 10);
                    } else {
                        impl.S();
                    }
                    return unit;
                }
            case 9:
                {
                    // Kinds 9, 10 and 12 share one layout: the item is in arg0, the callback in
                    // arg1 and the PendingResultGate in arg2. They are passed on in the order
                    // item, gate, callback, with 49 through k0.b_2.r.
                    NotificationItem item = (NotificationItem) firstArg;
                    PendingResultGate gate = (PendingResultGate) thirdArg;
                    o8.a_2 onAction = (o8.a_2) secondArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    HomeComposables.noticeDetail(item, gate, onAction, composer, k0.b_2.r(49));
                    return unit;
                }
            case 10:
                {
                    UsageSummary usage = (UsageSummary) firstArg;
                    PendingResultGate gate = (PendingResultGate) thirdArg;
                    o8.a_2 onAction = (o8.a_2) secondArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    DeviceScreens.LinkedDevicesSection(usage, gate, onAction, composer, k0.b_2.r(49));
                    return unit;
                }
            case 11:
                {
                    o8.a_2 onRepeat = (o8.a_2) secondArg;
                    // In kind 11 the gate comes from arg0 and goes only to the Repetir diagnóstico
                    // button; the Volver button gets null in that place. The (o8.a_2,
                    // PendingResultGate, o8.a_2) constructor fills exactly these fields.
                    PendingResultGate gate = (PendingResultGate) firstArg;
                    o8.a_2 onBack = (o8.a_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    int bits = (Integer) p2;
                    boolean execute = (bits & 3) != 2 ? true : falseValue;
                    int skip = bits & 1;
                    k0.q_2 impl = (k0.q_2) composer;
                    if (impl.P(skip, execute)) {
                        // The two buttons pass different trailing constants, 24630 and 40 for the
                        // first and 54 and 56 for the second, unchanged.
                        UiComponents.optionButton("Repetir diagnóstico", ButtonStyle.PRINCIPAL, onRepeat, null, gate, 0.0F, impl, 24630, 40);
                        UiComponents.optionButton("Volver", ButtonStyle.CRISTAL, onBack, null, null, 0.0F, impl, 54, 56);
                    } else {
                        impl.S();
                    }
                    return unit;
                }
            case 12:
                {
                    AppVersion version = (AppVersion) firstArg;
                    PendingResultGate gate = (PendingResultGate) thirdArg;
                    o8.a_2 onAction = (o8.a_2) secondArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    UpdateComposables.ReleaseDetails(version, gate, onAction, composer, k0.b_2.r(49));
                    return unit;
                }
            case 13:
                {
                    UpdateInfo info = (UpdateInfo) firstArg;
                    UpdateCheckViewModel checkModel = (UpdateCheckViewModel) secondArg;
                    UpdateViewModel model = (UpdateViewModel) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    UpdateComposables.UpdateScreen(info, checkModel, model, composer, k0.b_2.r(1));
                    return unit;
                }
            case 14:
                {
                    o8.c_2 onSelect = (o8.c_2) firstArg;
                    o8.e_2 onSearch = (o8.e_2) secondArg;
                    SearchViewModel model = (SearchViewModel) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    SearchScreenKt.SearchContent(onSelect, onSearch, model, composer, k0.b_2.r(1));
                    return unit;
                }
            case 15:
                {
                    String text = (String) firstArg;
                    o8.a_2 onClick = (o8.a_2) secondArg;
                    w0.m_2 modifier = (w0.m_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    SearchScreenKt.historyItem(text, onClick, modifier, composer, k0.b_2.r(1));
                    return unit;
                }
            case 16:
                {
                    androidx.lifecycle.n_2 owner = (androidx.lifecycle.n_2) firstArg;
                    v_2 lifecycleOwner = (v_2) thirdArg;
                    o8.a_2 onRoute = (o8.a_2) secondArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    ActivationRouteKt.ObserveRoute(owner, lifecycleOwner, onRoute, composer, k0.b_2.r(7));
                    return unit;
                }
            case 17:
                {
                    // arg0 is a w3.j_2, arg1 a t0.c_2 and arg2 an s0.c_2; they are passed
                    // unchanged to r0.c_2.c with 385 through k0.b_2.r.
                    w3.j_2 item = (w3.j_2) firstArg;
                    t0.c_2 alignment = (t0.c_2) secondArg;
                    s0.c_2 content = (s0.c_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    r0.c_2.c(item, alignment, content, composer, k0.b_2.r(385));
                    return unit;
                }
            case 18:
                {
                    // Kind 18 calls no composable. p1 and p2 arrive as Floats: p1 becomes
                    // threshold and p2 is only type-checked. The body passes
                    // MultiStepSuspendLambda(threshold, source, item, null) to h0_2.o on the d0_2
                    // held in arg0, then returns unit.
                    d0_2 scope = (d0_2) firstArg;
                    y0_2 source = (y0_2) secondArg;
                    w3.j_2 item = (w3.j_2) thirdArg;
                    float threshold = (Float) p1;
                    ((Float) p2).getClass();
                    h0_2.o(scope, null, new MultiStepSuspendLambda(threshold, source, item, null), 3);
                    return unit;
                }
            case 19:
                {
                    SideMenuItem item = (SideMenuItem) firstArg;
                    u_2 checker = (u_2) thirdArg;
                    o8.a_2 onClick = (o8.a_2) secondArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    PickerDialogKt.drawItem(item, checker, onClick, composer, k0.b_2.r(1));
                    return unit;
                }
            default:
                {
                    // Any kind outside 0 to 19 ends up here and reads arg0 as an
                    // InstallPermissionGuide.Via. The two callbacks are passed on as stored,
                    // unlike kind 2, which builds them from the activity.
                    InstallPermissionGuide.Via via = (InstallPermissionGuide.Via) firstArg;
                    o8.a_2 onRetry = (o8.a_2) secondArg;
                    o8.a_2 onBack = (o8.a_2) thirdArg;
                    k0.m_2 composer = (k0.m_2) p1;
                    ((Integer) p2).getClass();
                    PermissionGuideKt.PermissionGuideScreen(via, onRetry, onBack, composer, k0.b_2.r(1));
                    return unit;
                }
        }
    }

    /**
     * Sets kind to 7 and stores the header in arg1 and the text in arg0, matching the reads in
     * case 7. The int parameter is ignored.
     */
    public ScreenLambda(CatalogHeader arg1, String arg0, w0.m_2 arg2, int unused) {
        this.kind = 7;
        this.arg1 = arg1;
        this.arg0 = arg0;
        this.arg2 = arg2;
    }

    /**
     * General form: each argument goes into the field with the same name and kind is used as
     * given, so the caller must supply the types the chosen case casts to.
     */
    public ScreenLambda(Object arg0, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * The second parameter goes to arg2 and the third, an o8.a_2, goes to arg1; the first int is
     * ignored. This suits kinds such as 9, 10 and 12, which read arg1 as an o8.a_2.
     */
    public ScreenLambda(Object arg0, Object arg2, o8.a_2 arg1, int unused, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }

    /**
     * Sets kind to 4 and stores the two callbacks in arg1 and arg2 and the view model in arg0, the
     * layout case 4 reads. The int is ignored.
     */
    public ScreenLambda(o8.a_2 arg1, o8.a_2 arg2, ActivationSuccessViewModel arg0, int unused) {
        this.kind = 4;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg0 = arg0;
    }

    /**
     * Sets kind to 5 with onRetry in arg1, onBack in arg2 and onReport in arg0. Passing null as
     * the first or third parameter picks the shorter lists in case 5.
     */
    public ScreenLambda(o8.a_2 arg1, o8.a_2 arg2, o8.a_2 arg0) {
        this.kind = 5;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg0 = arg0;
    }

    /**
     * Sets kind to 11 with onRepeat in arg1, the gate in arg0 and onBack in arg2.
     */
    public ScreenLambda(o8.a_2 arg1, PendingResultGate arg0, o8.a_2 arg2) {
        this.kind = 11;
        this.arg1 = arg1;
        this.arg0 = arg0;
        this.arg2 = arg2;
    }
}
