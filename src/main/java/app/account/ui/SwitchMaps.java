/*
 * Builds, at class initialization, lookup tables from enum constants to case numbers for switches
 * over DiagnosticCheck, VideoQuality, CheckResult and TaskStatus. Each entry is set in its own try
 * block that catches NoSuchFieldError, so a constant absent at run time leaves its slot at 0
 * instead of stopping class initialization.
 */
package app.account.ui;

import app.diagnostics.CheckResult;
import app.diagnostics.DiagnosticCheck;
import app.diagnostics.TaskStatus;
import app.diagnostics.VideoQuality;

// Tables mapping enum ordinals to switch case indexes.
public abstract class SwitchMaps {
    /**
     * Indexed by DiagnosticCheck ordinal. The listed constants map to 1 through 8 in the listed
     * order, so WIFI gives 3, and any slot left unwritten stays 0.
     */
    public static final int[] $SwitchMap$app$diagnostics$DiagnosticCheck;

    static {
        // Sized from values(), so the table has one slot for each constant present at run time.
        int[] checkCases = new int[DiagnosticCheck.values().length];
        try {
            checkCases[DiagnosticCheck.VELOCIDAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.ESTABILIDAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.WIFI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.RESPUESTA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.MEMORIA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.ESPACIO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.ANDROID.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            checkCases[DiagnosticCheck.CUATRO_K.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        int[] qualityCases = new int[VideoQuality.values().length];
        try {
            qualityCases[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VideoQuality quality = VideoQuality.SD;
            qualityCases[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VideoQuality quality = VideoQuality.SD;
            qualityCases[0] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$diagnostics$DiagnosticCheck = checkCases;
        int[] resultCases = new int[CheckResult.values().length];
        try {
            resultCases[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CheckResult result = CheckResult.CORRECTO;
            resultCases[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CheckResult result = CheckResult.CORRECTO;
            resultCases[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] statusCases = new int[TaskStatus.values().length];
        try {
            statusCases[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TaskStatus status = TaskStatus.EN_COLA;
            statusCases[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TaskStatus status = TaskStatus.EN_COLA;
            statusCases[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
