/*
 * Serves two unrelated callbacks chosen by variant, with target and state changing type to match.
 * One writes a row index through a state holder and stores its label text. The other builds and
 * returns an array of descriptors.
 */
package app.settings;

import c8.Unit;
import k0.c1_2;
import k0.d1_2;
import k0.j1_2;
import o8.Function0;
import o9.b1_2;

public final class RowAction implements Function0 {
    public final int variant;
    public final int row;
    public final Object target;
    public final Object state;

    public RowAction(Object target, int row, int variant, Object state) {
        this.variant = variant;
        this.row = row;
        this.target = target;
        this.state = state;
    }

    @Override // o8.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                c1_2 target = (c1_2) this.target;
                d1_2 state = (d1_2) this.state;
                j1_2 writer = (j1_2) target;
                int row = this.row;
                writer.h(row);
                // For row 4, the state receives "fila:4".
                state.setValue("fila:" + row);
                return Unit.INSTANCE;
            }
            default: {
                String target = (String) this.target;
                b1_2 descriptor = (o9.w_2) this.state;
                int row = this.row;
                // One descriptor per element, named "<name>.<element name>"
                m9.g[] descriptors = new m9.g[row];
                for (int i = 0; i < row; i++) {
                    descriptors[i] = a.a_2.o(target + "." + descriptor.e[i], m9.k_2.h, new m9.g[0]);
                }
                return descriptors;
            }
        }
    }
}
