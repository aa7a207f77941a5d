/*
 * Renders a full-screen waiting screen purely from its parameters and holds no state of its own. A
 * top-centred column stacks a spinner, a title chosen by whether error is null, an optional
 * first-load note, and then either EncryptionStatus for the error or one StatusLabel per
 * PasoInicial entry, graded against the current step by ordinal. When masDeLoEsperado is true, a
 * delay notice and a retry control follow. Which retry control appears depends only on whether
 * reiniciar was supplied.
 */
package app.ui4

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.layout.EstadoPaso
import app.layout.PasoInicial
import app.layout.ScreenState

/**
 * Pantalla de carga a pantalla completa: cabecera de marca, indicador, título y los pasos de
 * preparación. Si [masDeLoEsperado], añade el aviso de que tarda y los botones de reintento.
 */
@Composable
internal fun MaintenanceScreenContent(
    error: ScreenState?,
    primeraCarga: Boolean,
    paso: PasoInicial,
    masDeLoEsperado: Boolean,
    reiniciar: (() -> Unit)?,
    alReiniciarPulsado: () -> Unit,
    focoTV: () -> Unit,
    esTV: Boolean,
    salir: () -> Unit,
) {
    // The Box lets the title sit at the top-left independently of the centred column, with both
    // drawn over the same full-screen background.
    Box(modifier = Modifier.fillMaxSize().background(ThemeColors.background)) {
        TitleText(
            Modifier
                .align(Alignment.TopStart)
                .padding(start = Medidas.margenHorizontal, top = Medidas.margenSuperior),
            TextStyle(fontSize = 15.sp),
        )
        // CenterHorizontally centres every child of this column, including the inner step column,
        // which is centred as one block while its labels stay start-aligned.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 110.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            spinningWheel(52f)
            Spacer(Modifier.height(15.dp))
            // El título depende de si hay un error que se está reparando.
            Text(
                text = if (error != null) "Actualizando el catálogo" else "Preparando el contenido",
                color = Color.White,
                fontSize = 23.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(Modifier.height(5.dp))

            // aviso stays empty unless primeraCarga is true.
            val aviso = when {
                primeraCarga -> "Primera carga."
                else -> ""
            }
            // The blank check skips the Text entirely, so without a notice only the 5dp and 20dp
            // spacers separate the title from what follows.
            if (aviso.isNotBlank()) {
                Text(
                    text = aviso,
                    color = Color(0xFF9FB0A7),
                    fontSize = 11.5.sp,
                )
            }

            Spacer(Modifier.height(20.dp))

            // Con error, las etapas del mantenimiento; sin error, la lista de pasos con su estado.
            if (error != null) {
                // The second argument is true only while the current step is one of the first two
                // PasoInicial entries (ordinal 0 or 1).
                EncryptionStatus(error, paso.ordinal < 2)
            } else {
                // entries come in declaration order, so the ordinal comparisons below match the
                // order the labels are drawn.
                val pasoVisual = PasoInicial.entries
                Column(horizontalAlignment = Alignment.Start) {
                    pasoVisual.forEach { p ->
                        StatusLabel(
                            p.etiqueta,
                            when {
                                // For example, with paso at ordinal 2, entries 0 and 1 are HECHO,
                                // entry 2 is EN_CURSO and later ones are PENDIENTE; when paso is
                                // LISTO, every entry up to and including it shows HECHO.
                                p.ordinal < paso.ordinal -> EstadoPaso.HECHO
                                // El último paso, cuando es el actual, ya cuenta como hecho.
                                p == paso && p == PasoInicial.LISTO -> EstadoPaso.HECHO
                                p == paso -> EstadoPaso.EN_CURSO
                                else -> EstadoPaso.PENDIENTE
                            },
                        )
                    }
                }
            }

            // Aviso y botones solo cuando tarda más de lo esperado.
            if (masDeLoEsperado) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "Está tardando más de lo normal. Puedes pulsar Reintentar.",
                    modifier = Modifier.width(460.dp),
                    color = Color(0xFFC9D2CD),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp,
                )
                Spacer(Modifier.height(14.dp))
                // A null reiniciar selects the plain dialog, whose second action is salir. In both
                // branches the first button runs alReiniciarPulsado, and only the pair receives
                // focoTV and esTV.
                if (reiniciar != null) {
                    RestartButtonPair(
                        "Reintentar",
                        alReiniciarPulsado,
                        "Reiniciar la app",
                        reiniciar,
                        focoTV,
                        esTV,
                    )
                } else {
                    MainDialog("Reintentar", alReiniciarPulsado, "Salir de la app", salir)
                }
            }
        }
    }
}
