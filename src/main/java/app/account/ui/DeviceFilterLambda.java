/*
 * Renders diagnostic device rows from a list of DeviceItem values, with mode choosing one of three
 * paths. Mode 0 keeps only devices whose kind is APARATO and draws a TestResultRow for each. Mode
 * 1 hands the whole list to ResultSectionList. Any other mode keeps CONEXION devices and draws
 * them the same way as mode 0. Filtering keeps list order and collects matches into a new list,
 * leaving devices itself unchanged.
 */
package app.account.ui;

import diagnostics.DeviceKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DeviceFilterLambda implements o8.e_2 {
    public final int mode;
    public final ArrayList devices;

    /**
     * mode comes from the caller; the trailing byte is not stored.
     */
    public DeviceFilterLambda(ArrayList devices, int mode, byte b) {
        this.mode = mode;
        this.devices = devices;
    }

    /**
     * Always gives mode 1, the path that passes the list to ResultSectionList; the int argument is
     * not stored.
     */
    public DeviceFilterLambda(int unused, ArrayList devices) {
        this.mode = 1;
        this.devices = devices;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.mode) {
            case 0: {
                k0.m_2 $composer = (k0.m_2) p0;
                int $changed = (Integer) p1;
                k0.q_2 composerImpl = (k0.q_2) $composer;
                // Rows are drawn only when P returns true for the low bit of $changed and for
                // whether its two low bits differ from 2; $changed = 2 gives (0, false). When P
                // returns false, S is called and no rows are drawn.
                if (composerImpl.P($changed & 1, ($changed & 3) != 2)) {
                    Iterable $this$filter$iv = this.devices;
                    Collection destination$iv$iv = new ArrayList();
                    // Every element is cast to DeviceItem, so the list must hold only DeviceItem
                    // values; an empty list or one with no match draws no rows.
                    for (Object element$iv$iv : $this$filter$iv) {
                        DeviceItem it = (DeviceItem) element$iv$iv;
                        if (it.device.kind == DeviceKind.APARATO) {
                            destination$iv$iv.add(element$iv$iv);
                        }
                    }
                    Iterable $this$forEach$iv = (List) destination$iv$iv;
                    for (Object element$iv : $this$forEach$iv) {
                        DiagnosticUi.TestResultRow((DeviceItem) element$iv, composerImpl, 0);
                    }
                } else {
                    composerImpl.S();
                }
                return c8.z_2.a;
            }
            case 1: {
                k0.m_2 $composer2 = (k0.m_2) p0;
                ((Integer) p1).getClass();
                // The full unfiltered list is passed, with r applied to the constant 1.
                DiagnosticUi.ResultSectionList(this.devices, $composer2, k0.b_2.r(1));
                return c8.z_2.a;
            }
            default: {
                k0.m_2 $composer3 = (k0.m_2) p0;
                int $changed2 = (Integer) p1;
                k0.q_2 composerImpl3 = (k0.q_2) $composer3;
                if (composerImpl3.P($changed2 & 1, ($changed2 & 3) != 2)) {
                    Iterable $this$filter$iv2 = this.devices;
                    Collection destination$iv$iv2 = new ArrayList();
                    for (Object element$iv$iv2 : $this$filter$iv2) {
                        DeviceItem it2 = (DeviceItem) element$iv$iv2;
                        // Same steps as mode 0, but matching DeviceKind.CONEXION.
                        if (it2.device.kind == DeviceKind.CONEXION) {
                            destination$iv$iv2.add(element$iv$iv2);
                        }
                    }
                    Iterable $this$forEach$iv2 = (List) destination$iv$iv2;
                    for (Object element$iv2 : $this$forEach$iv2) {
                        DiagnosticUi.TestResultRow((DeviceItem) element$iv2, composerImpl3, 0);
                    }
                } else {
                    composerImpl3.S();
                }
                return c8.z_2.a;
            }
        }
    }
}
