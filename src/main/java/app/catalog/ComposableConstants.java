/*
 * Seven static fields are created once when the class loads. Each pairs a fixed integer with a
 * different SwitchedFunction3 slot and false, so the slot decides what gets drawn.
 */
package app.catalog;

/**
 * Shared composable lambda instances, each wrapping one slot body of {@link SwitchedFunction3}.
 */
public abstract class ComposableConstants {
    /**
     * STYLE_A uses Slot2, which draws drawElapsedMedium. STYLE_E's Slot4 draws the same
     * composable.
     */
    public static final s0.c_2 STYLE_A = new s0.c_2(-522348560, SwitchedFunction3.Slot2, false);

    public static final s0.c_2 STYLE_B = new s0.c_2(-1506918069, SwitchedFunction3.Slot0, false);

    public static final s0.c_2 STYLE_C = new s0.c_2(-79260701, SwitchedFunction3.Slot3, false);

    public static final s0.c_2 STYLE_D = new s0.c_2(470975783, SwitchedFunction3.Slot6, false);

    public static final s0.c_2 STYLE_E = new s0.c_2(-827655142, SwitchedFunction3.Slot4, false);

    public static final s0.c_2 STYLE_F = new s0.c_2(1746829954, SwitchedFunction3.Slot5, false);

    public static final s0.c_2 STYLE_G = new s0.c_2(-48244034, SwitchedFunction3.Slot1, false);
}
