package app.widgets

import androidx.compose.runtime.Composable
import app.ui4.ButtonStyle
import app.ui4.OpcionRapida
import app.ui4.optionButton

/** Una opción rápida como botón del kit, su símbolo y su etiqueta; al elegirla pasa [option] a [onSelect]. */
@Composable
fun quickOptionRow(option: OpcionRapida, onSelect: (OpcionRapida) -> Unit) =
    optionButton("${option.simbolo}  ${option.etiqueta}", ButtonStyle.CRISTAL, { onSelect(option) })
