package activation;

/**
 * Eight fieldless shared instances, the seven in-flight steps and Ready, told apart only by
 * identity.
 */
public final class NavKey extends ActivationStep {
    public static final NavKey Preparando = new NavKey();
    public static final NavKey Contactando = new NavKey();
    public static final NavKey Escribiendo = new NavKey();
    public static final NavKey Montando = new NavKey();
    public static final NavKey Conectando = new NavKey();
    public static final NavKey Verificando = new NavKey();
    public static final NavKey Conectado = new NavKey();
    public static final NavKey Ready = new NavKey();
}
