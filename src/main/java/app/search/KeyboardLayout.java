/*
 * Builds the on-screen key grid once, when the class loads: four rows of Letter keys from fixed
 * strings plus a row of three special keys, with their total in keyCount. keyIndex then reads the
 * finished keyRows.
 */
package app.search;

import app.layout.Outputs;
import v4.ActivationRouteKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class KeyboardLayout {
    public static final List keyRows;
    public static final Outputs keyStyle;
    public static final int keyCount;

    static {
        // Rows of the on-screen keyboard: digits, three letter rows and the special keys
        ArrayList digitRow = new ArrayList<>(10);
        // Each loop bound equals its string's length (10, 10, 10, 7), so charAt stays in range.
        for (int i = 0; i < 10; i++) {
            digitRow.add(new Letter("1234567890".charAt(i)));
        }
        ArrayList topRow = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            topRow.add(new Letter("QWERTYUIOP".charAt(i)));
        }
        ArrayList middleRow = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            middleRow.add(new Letter("ASDFGHJKL\u00d1".charAt(i)));
        }
        ArrayList bottomRow = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            bottomRow.add(new Letter("ZXCVBNM".charAt(i)));
        }
        keyRows = ActivationRouteKt.listOf(new List[]{digitRow, topRow, middleRow, d8.n_2.J0(CatalogLoader.INSTANCE, bottomRow), ActivationRouteKt.listOf(new CombineTransform[]{CatalogIndexer.INSTANCE, AvisoInstalacion.INSTANCE, LastKey.INSTANCE})});
        keyStyle = new Outputs(true, true);
        // Counting from the built lists also covers whatever d8.n_2.J0 puts in the bottom row.
        Iterator it = keyRows.iterator();
        int total = 0;
        while (it.hasNext()) {
            total += ((List) it.next()).size();
        }
        keyCount = total;
    }

    /**
     * Adds column to the summed sizes of the lists d8.n_2.O0 returns for row; neither argument is
     * range-checked.
     */
    public static int keyIndex(int row, int column) {
        int count = 0;
        Iterator it = d8.n_2.O0(keyRows, row).iterator();
        while (it.hasNext()) {
            count += ((List) it.next()).size();
        }
        return count + column;
    }
}
