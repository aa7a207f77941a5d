package app.ui4;

public abstract class DefaultTextStyle {

    public static final k0.w2_2 defaultStyle;

    static {
        // Built once, during class initialization, which the JVM runs a single time.
        p9.e_2 factory = new p9.e_2(10);
        defaultStyle = new k0.w2_2(factory);
    }
}
