/*
 * Sorts EpgProgram values by getInicio in ascending order, so earlier programmes come first. Every
 * kind value runs the same comparison.
 */
package app.livetv;


import java.util.Comparator;

public final /* synthetic */ class ChannelOrderComparator implements Comparator {
    public final /* synthetic */ int kind;

    public ChannelOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0: {
                EpgProgram leftProgram = (EpgProgram)left;
                EpgProgram rightProgram = (EpgProgram)right;
                // Long.compare is used instead of subtracting and casting to int, which could
                // overflow on distant values. Example: inicio 1000 against 2000 gives -1, so the
                // left programme sorts first.
                return Long.compare(leftProgram.getInicio(), rightProgram.getInicio());
            }
            case 1: {
                EpgProgram leftProgram = (EpgProgram)left;
                EpgProgram rightProgram = (EpgProgram)right;
                return Long.compare(leftProgram.getInicio(), rightProgram.getInicio());
            }
            default: {
                EpgProgram leftProgram = (EpgProgram)left;
                EpgProgram rightProgram = (EpgProgram)right;
                return Long.compare(leftProgram.getInicio(), rightProgram.getInicio());
            }
        }
    }
}
