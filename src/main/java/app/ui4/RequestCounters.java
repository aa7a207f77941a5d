package app.ui4;

public abstract class RequestCounters {

    public static final d9.f1_2 activeRequests;

    public static final d9.f1_2 pendingRequests;

    public static final d9.o0_2 activeCounter;

    public static final d9.o0_2 pendingCounter;

    static {
        Integer initial = 0;
        activeRequests = d9.u0_2.c(initial);
        pendingRequests = d9.u0_2.c(initial);
        activeCounter = new d9.o0_2(activeRequests);
        pendingCounter = new d9.o0_2(pendingRequests);
    }

    public static d9.o0_2 getActiveCounter() {
        return activeCounter;
    }
}
