package app.classification;

public abstract class SharedFlows {
    /**
     * Holds 0L; sharedZeroFlow wraps this same instance.
     */
    public static final d9.f1_2 zeroFlow = d9.u0_2.c(0L);
    public static final d9.o0_2 sharedZeroFlow = new d9.o0_2(zeroFlow);
}
