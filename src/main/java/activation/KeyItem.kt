package activation

/** Tecla del teclado en pantalla: un carácter ([CharKey]) o Borrar ([ObjectKey]). */
abstract class KeyItem
