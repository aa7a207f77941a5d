package com.dorvivik.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorvivik.core.network.panel.CuentaDePrueba
import stubs.CuentaActivada
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The README's start command, run only on demand:
 * `mvn -B -o test -Dtest=StartCommand -Dstart.keys=DOWN,DOWN,ENTER -Dstart.png=target/start.png
 * -Dstart.account=cliente-demo`.
 * It launches the manifest's launcher activity, sends the D-pad keys, prints the text on screen
 * and saves a PNG drawn from the screen's layout (each element's box, its text, the focused one
 * filled). start.account names a client of the panel stand-in's data (stubs/data/panel.json, e.g.
 * cliente-demo), stored as the activated account (CuentaActivada) before the launch.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartCommand {
    private lateinit var activity: Activity

    @Test
    fun start() {
        launch()
        for (name in System.getProperty("start.keys", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) press(name)
        val root = activity.window.decorView
        val items = screen()
        println("---- screen after ${System.getProperty("start.keys", "")} ----")
        items.filter { it.text.isNotEmpty() }.forEach { println((if (it.focused) "> " else "  ") + it.text) }
        println("---- end ----")
        System.getProperty("start.png")?.let { draw(root.width, root.height, items, File(it)) }
    }

    /** Launches the launcher activity as [start] does, with start.account's client stored, and lets it start. */
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // As the start tests: the stand-ins run, the device is set up and online, with its permissions granted.
        ArranqueDePrueba.preparar()
        System.getProperty("start.account")?.let { storeAccount(it) }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.name) as Class<Activity>
        activity = Robolectric.buildActivity(cls, launch).setup().get()
        // A device lays Compose out in each frame's traversal, before the effects that frame started run (a focus asked
        // for as a screen loads finds its rows' items); Robolectric draws nothing, so the traversal's pre-draw does it.
        activity.window.decorView.viewTreeObserver.addOnPreDrawListener { layOut(activity.window.decorView); true }
        settle(60)
    }

    /** Presses the D-pad key [name] (ENTER, UP, BACK, MENU...) and lets 3 s of the app's time run. */
    fun press(name: String) {
        val code = keyCode(name)
        // Stamped with the clock's time, as a device stamps each key (the app times OK's press from it).
        val t = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0))
        settle()
    }

    /** The screen's elements, in the order of its views and semantics trees. */
    fun screen(): List<Item> = ArrayList<Item>().also { collect(activity.window.decorView, it) }

    /** Steps as [settle] does, up to [seconds] of the app's time, until [done] holds on the screen; whether it did. */
    fun until(seconds: Int, done: (List<Item>) -> Boolean): Boolean {
        repeat(seconds) { if (done(screen())) return true; settle(1) }
        return done(screen())
    }

    class Item(val left: Int, val top: Int, val right: Int, val bottom: Int, val text: String, val focused: Boolean)

    /** Stores the panel stand-in's client [clientId] as the activated account, its line at the running line stand-in. */
    private fun storeAccount(clientId: String) {
        val cliente = CuentaDePrueba.panel.cliente(clientId) ?: error("no client $clientId in stubs/data/panel.json")
        cliente["upstream"].asJsonObject.addProperty("port", CuentaDePrueba.linea.port)
        CuentaActivada.guardar(RuntimeEnvironment.getApplication(), CuentaDePrueba.panel.baseUrl, cliente)
    }

    private fun keyCode(name: String): Int {
        val upper = name.uppercase()
        return listOf("KEYCODE_DPAD_$upper", "KEYCODE_$upper").map { KeyEvent.keyCodeFromString(it) }
            .firstOrNull { it != KeyEvent.KEYCODE_UNKNOWN } ?: error("unknown key $name")
    }

    /**
     * Runs the main looper, with the clock, for [seconds], letting the app's threads answer meanwhile; after each
     * step the screen is measured and laid out, as a device does each frame.
     */
    private fun settle(seconds: Int = 3) {
        repeat(seconds * 4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            layOut(activity.window.decorView)
            Thread.sleep(60)
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun layOut(view: View) {
        if (view is ViewRootForTest) view.measureAndLayoutForTest()
        if (view is ViewGroup) for (i in 0 until view.childCount) layOut(view.getChildAt(i))
    }

    private fun collect(view: View, into: MutableList<Item>) {
        if (view.visibility != View.VISIBLE) return
        if (view is ViewRootForTest) {
            collect(view.semanticsOwner.unmergedRootSemanticsNode, view, into)
            return
        }
        if (view is TextView) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            into += Item(at[0], at[1], at[0] + view.width, at[1] + view.height, view.text.toString(), view.isFocused)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }

    /** [inFocus]: a node inside the focused one (a focused row or card whose texts are its children's) is marked too. */
    private fun collect(node: SemanticsNode, host: View, into: MutableList<Item>, inFocus: Boolean = false) {
        val config = node.config
        val text = listOfNotNull(
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            config.getOrNull(SemanticsProperties.EditableText)?.text,
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
        ).joinToString(" ").trim()
        val at = IntArray(2).also { host.getLocationInWindow(it) }
        val b = node.boundsInRoot
        val focused = inFocus || config.getOrNull(SemanticsProperties.Focused) == true
        into += Item(at[0] + b.left.toInt(), at[1] + b.top.toInt(), at[0] + b.right.toInt(), at[1] + b.bottom.toInt(), text, focused)
        node.children.forEach { collect(it, host, into, focused) }
    }

    private fun draw(width: Int, height: Int, items: List<Item>, file: File) {
        val image = BufferedImage(width.coerceAtLeast(1), height.coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0x10, 0x14, 0x1c)
        g.fillRect(0, 0, image.width, image.height)
        g.font = g.font.deriveFont(20f)
        g.stroke = BasicStroke(2f)
        for (item in items) {
            if (item.focused) {
                g.color = Color(0x2e, 0x6b, 0xd6)
                g.fillRect(item.left, item.top, item.right - item.left, item.bottom - item.top)
            }
            g.color = Color(0x5a, 0x64, 0x78)
            g.drawRect(item.left, item.top, item.right - item.left, item.bottom - item.top)
            if (item.text.isNotEmpty()) {
                g.color = Color.WHITE
                g.drawString(item.text, item.left + 4, item.top + g.fontMetrics.ascent + 2)
            }
        }
        g.dispose()
        file.absoluteFile.parentFile?.mkdirs()
        ImageIO.write(image, "png", file)
        println("screenshot: ${file.absolutePath}")
    }
}
