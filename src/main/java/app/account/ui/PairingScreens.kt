/*
 * Shows the device-pairing screen by collecting the ViewModel's `estado` flow and drawing one
 * composable per state: loading, active code, no code, code used, generation paused, plus several
 * dialogs. User actions flow back only as callbacks: `onBack` leaves the screen, `pedirCodigo`
 * requests a new code and `cargarAlEntrar` retries after a retryable failure. Each state
 * composable remembers its own `FocusRequester`, passes it to `FocusOnEnter` with a key, and
 * attaches it to one button so that button can take focus. Timed states read `SystemClock` or
 * `delay`, so the countdown and auto-return depend on the composable staying in composition.
 */
package app.account.ui

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import app.ui4.ButtonStyle
import app.ui4.ColorPalette
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import com.dorvivik.core.network.panel.devices.ContadorDelLimite
import com.dorvivik.core.network.panel.devices.PairingError
import com.dorvivik.core.network.panel.devices.PantallaDeVincular
import com.dorvivik.feature.profile.AddDeviceViewModel
import java.time.ZoneId
import kotlinx.coroutines.delay
import app.ui4.ColorUtils

// Pantalla única (AddDeviceScreen): pinta el estado que publica el ViewModel.
@Composable
fun PairingScreen(
    onBack: () -> Unit,
    viewModel: AddDeviceViewModel = viewModel(),
) {
    // `collectAsState` turns the flow into Compose state, so every new value the ViewModel emits
    // recomposes this function and may switch to a different branch below.
    val estado by viewModel.estado.collectAsState()

    // Binding the state to `e` lets the `is` branches smart-cast and read each state's own fields,
    // such as `e.current`, `e.error` or `e.bloqueo`.
    when (val e = estado) {
        PantallaDeVincular.Estado.Cargando -> LoadingIndicator()
        is PantallaDeVincular.Estado.Codigo -> CodeState(e, onBack)
        is PantallaDeVincular.Estado.SinCodigo -> NoCodeState(
            e,
            onPedir = viewModel::pedirCodigo,
            onBack = onBack,
        )
        PantallaDeVincular.Estado.Usado -> UsedState(onBack)
        is PantallaDeVincular.Estado.Limite -> LimitState(e, onBack)
        is PantallaDeVincular.Estado.CupoLleno -> DeviceLimitDialog(e.current, e.max, onBack, onBack)
        PantallaDeVincular.Estado.NoPrincipal -> PrimaryDeviceOnlyDialog(onBack)
        PantallaDeVincular.Estado.NoDisponible -> LinkingUnavailableDialog(onBack)
        is PantallaDeVincular.Estado.Fallo -> {
            val error = e.error
            // An unrecognized device gets its own dialog; every other error builds a title and
            // body pair for the generic `ErrorDialog`.
            if (error == PairingError.DeviceNotRecognized) {
                UnrecognizedDeviceDialog(onBack)
            } else {
                val (titulo, cuerpo) = when (error) {
                    PairingError.Network ->
                        "Sin conexión" to
                            "No se ha podido conectar con el servidor. Inténtalo de nuevo."
                    PairingError.SessionProblem ->
                        "No se ha podido comprobar tu sesión" to "Se vuelve a intentar solo."
                    PairingError.DeviceNotRecognized ->
                        "No se reconoce este dispositivo" to
                            "Si sigue pasando, vuelve a activar este dispositivo con un código."
                    is PairingError.EsperaCorta -> {
                        // Espera redondeada hacia arriba a la unidad más grande que quepa
                        var segundos = error.segundos.toLong()
                        if (segundos < 1L) {
                            segundos = 1L
                        }
                        val espera = if (segundos < 60L) {
                            if (segundos == 1L) "1 segundo" else "$segundos segundos"
                        } else {
                            if (segundos < 0L) {
                                segundos = 0L
                            }
                            if (segundos < 60L) {
                                "menos de un minuto"
                            } else {
                                // Ceiling division: 61 s gives (61+59)/60 = 2, which shows "2
                                // minutos", while 120 s also gives 2.
                                val minutos = (segundos + 59) / 60
                                if (minutos < 60L) {
                                    if (minutos == 1L) "1 minuto" else "$minutos minutos"
                                } else {
                                    // Minutes are rounded up to hours the same way: 3600 s is 60
                                    // minutes, and (60+59)/60 = 1 gives "1 hora".
                                    val horas = (minutos + 59) / 60
                                    if (horas < 24L) {
                                        if (horas == 1L) "1 hora" else "$horas horas"
                                    } else {
                                        // Hours are rounded up to days: 24 hours gives (24+23)/24
                                        // = 1, which shows "1 día".
                                        val dias = (horas + 23) / 24
                                        if (dias < 31L) {
                                            if (dias == 1L) "1 día" else "$dias días"
                                        } else {
                                            // From 31 days on, the day count is scaled by 100 so
                                            // months can be found with a ceiling division by 3044.
                                            // For example, 31 days gives 3100, and
                                            // (3043+3100)/3044 = 2, which shows "2 meses".
                                            val centesimas = 100 * dias
                                            val meses = (3043 + centesimas) / 3044
                                            if (dias < 365L) {
                                                if (meses == 1L) "1 mes" else "$meses meses"
                                            } else {
                                                // Years use a ceiling division of the same scaled
                                                // value by 36525: 365 days gives 36500, and
                                                // (36500+36524)/36525 = 1, which shows "1 año".
                                                val anios = (centesimas + 36524) / 36525
                                                if (anios == 1L) "1 año" else "$anios años"
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        "Espera un momento" to
                            "Has pedido códigos muy seguidos. Espera $espera y vuelve a intentarlo."
                    }
                    else ->
                        "No se ha podido generar el código" to
                            "Inténtalo de nuevo en unos segundos."
                }
                // For non-retryable errors, null is passed instead of the retry callback, so
                // `ErrorDialog` receives no retry action.
                val reintentable = PantallaDeVincular.reintentable(e.error)
                ErrorDialog(
                    titulo,
                    cuerpo,
                    onBack,
                    if (reintentable) viewModel::cargarAlEntrar else null,
                )
            }
        }
    }
}

@Composable
fun CodeState(data: PantallaDeVincular.Estado.Codigo, onBack: () -> Unit) {
    // `remember` keeps the same requester across recompositions, so the button modifier and
    // `FocusOnEnter` always refer to one object.
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, "codigo")
    PairingFrame(false) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Código de vinculación", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = "Introdúcelo en el nuevo dispositivo, en la pantalla «Activar».",
                color = ColorPalette.muted,
                fontSize = 11.5.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(22.dp))
            CodeDisplay(data.code)
            Spacer(modifier = Modifier.height(17.dp))
            // Vigencia y duración juntas en una sola línea, con el tiempo resaltado en color.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // At 60 seconds or less left, the clock icon and remaining time switch to the
                // warning colour. For example, 45 s is shown in warning colour and 61 s in the
                // accent colour.
                val expired = data.restanteSegundos <= 60
                val acc = if (expired) ColorPalette.warning else ColorUtils.accent()
                Icon(Icons.clockIcon, contentDescription = null, modifier = Modifier.size(14.dp), tint = acc)
                Spacer(modifier = Modifier.width(7.dp))
                Text(text = "Válido durante ", color = Color.White, fontSize = 12.sp)
                Text(
                    text = PantallaDeVincular.validoDurante(data.restanteSegundos),
                    color = acc,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Solo puede existir un código activo. Mientras siga vigente, se mostrará este mismo; si caduca sin utilizarse, podrás generar uno nuevo.",
                modifier = Modifier.widthIn(max = 470.dp),
                color = ColorPalette.muted,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp
            )
            // A non-null `bloqueo` means the current code is shown while generation is paused, so
            // an extra warning line is added.
            if (data.bloqueo != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Úsalo antes de que caduque: la generación de códigos está en pausa.",
                    color = ColorPalette.warning,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.height(19.dp))
            // The requester is attached to the "Aceptar" button, which is the element
            // `FocusOnEnter` targets for this state.
            AppButton("Aceptar", ButtonStyle.PRINCIPAL, onBack, Modifier.focusRequester(focusRequester))
        }
    }
}

@Composable
fun UsedState(onBack: () -> Unit) {
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, "usado")
    // Vuelve solo a la lista tras mostrar el aviso
    LaunchedEffect(Unit) {
        delay(2_000L)
        onBack()
    }
    PairingMessage(
        PairingIcons.Check,
        ColorUtils.accent(),
        "El código se ha utilizado",
        "Dispositivo vinculado. Volviendo a la lista de dispositivos…",
        acciones = {
            Button(onClick = onBack, modifier = Modifier.focusRequester(focusRequester)) {
                Text("Volver")
            }
        },
    )
}

@Composable
fun LimitState(data: PantallaDeVincular.Estado.Limite, onBack: () -> Unit) {
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, "limite")
    // Holds a reading of `elapsedRealtime`, a monotonic clock that wall-clock changes do not
    // affect. Updating it triggers recomposition of the countdown.
    val ahora = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Refresca el reloj para que la cuenta atrás avance
    LaunchedEffect(data.bloqueo) {
        while (true) {
            delay(1_000L)
            ahora.longValue = SystemClock.elapsedRealtime()
        }
    }
    // The remaining time comes from `bloqueo` and the latest `ahora` reading and is split into
    // hours, minutes and seconds for the three `TimeBlock`s. As a result, the display advances
    // about once per second.
    val (horas, minutos, segundos) =
        ContadorDelLimite.partes(ContadorDelLimite.restante(data.bloqueo, ahora.longValue))
    // The zone is looked up once and remembered, so recompositions reuse it.
    val zona = remember { ZoneId.systemDefault() }
    // Unlike the countdown, the footer is based on the absolute end time `finEpochMs`, converted
    // in the device's zone into the text shown as `pie`.
    val cuando = ContadorDelLimite.disponibleDeNuevo(data.bloqueo.finEpochMs, zona)
    PairingMessage(
        Icons.clockIcon,
        PairingColors.Highlight,
        "Límite de códigos alcanzado",
        "Se han generado dos códigos de vinculación sin utilizar. Por seguridad, la generación queda en pausa temporalmente.",
        acciones = {
            Button(onClick = onBack, modifier = Modifier.focusRequester(focusRequester)) {
                Text("Volver")
            }
        },
        pie = cuando,
        contenido = {
            Spacer(modifier = Modifier.height(19.dp))
            Text("PODRÁS GENERAR UN NUEVO CÓDIGO EN", color = AppColors.caption, fontSize = 8.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.9.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                TimeBlock(horas, "HORAS")
                TimeSeparator()
                TimeBlock(minutos, "MINUTOS")
                TimeSeparator()
                TimeBlock(segundos, "SEGUNDOS")
            }
        },
    )
}

@Composable
fun NoCodeState(
    data: PantallaDeVincular.Estado.SinCodigo,
    onPedir: () -> Unit,
    onBack: () -> Unit,
) {
    // Decides from the count of unused codes whether generating another one would pause
    // generation. This single flag drives the initial focus, the note and its key.
    val generarOtroTraeEspera = PantallaDeVincular.generarOtroTraeEspera(data.codigosSinUsar)
    val pedirFocus = remember { FocusRequester() }
    val volverFocus = remember { FocusRequester() }
    // Si generar otro trae espera, el foco empieza en volver
    FocusOnEnter(if (generarOtroTraeEspera) volverFocus else pedirFocus, generarOtroTraeEspera)
    // When no wait would follow, `nota` stays null and `PairingMessage` receives no extra content.
    val nota: (@Composable () -> Unit)? = if (!generarOtroTraeEspera) {
        null
    } else {
        {
            Spacer(modifier = Modifier.height(11.dp))
            Text(
                "Si generas otro ahora, contarán dos códigos sin utilizar seguidos y la generación quedará en pausa.",
                modifier = Modifier.widthIn(max = 470.dp),
                color = AppColors.hintText,
                fontSize = 10.5.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
    // The title is chosen in order. If the code has not expired, the first text is used. If it has
    // expired and `sinUsar` is true, the second text is used. Any other expired case gets the
    // plain "caducado" title.
    val titulo = when {
        !data.caducado -> "Ya puedes generar un código nuevo"
        data.sinUsar -> "El código ha caducado sin utilizarse"
        else -> "El código ha caducado"
    }
    PairingMessage(
        Icons.clockIcon,
        ColorUtils.accent(),
        titulo,
        "Genera uno nuevo para vincular otro dispositivo. Tendrás diez minutos para introducirlo.",
        acciones = {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // "Generar código" calls `onPedir`, which `PairingScreen` wires to
                // `viewModel::pedirCodigo`. The new state then arrives through `estado`.
                Button(onClick = onPedir, modifier = Modifier.focusRequester(pedirFocus)) {
                    Text("Generar código")
                }
                Button(onClick = onBack, modifier = Modifier.focusRequester(volverFocus)) {
                    Text("Volver")
                }
            }
        },
        contenido = nota,
    )
}
