package de.jalrabex.app.admin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.jalrabex.app.AppTestBase

/** Admin page helpers shared by the admin tests. */
abstract class AdminTestBase : AppTestBase() {
    /** Opens the Admin page from the top bar and waits for the picker's admins. */
    fun openAdminPage() {
        waitForText("Admin")
        // The text "Admin" can sit on more than one node, so only the one that takes a click is
        // used.
        compose.onNode(hasText("Admin") and hasClickAction()).performClick()
        waitForText("Wähle deinen Namen", substring = true)
    }

    /** Picks [admin] and types [pin] on the keypad, then confirms. */
    fun enterPin(admin: String, pin: String, refused: Boolean = true) {
        waitForText(admin)
        click(admin)
        waitForText("Gib deine Admin-PIN ein", substring = true)
        typePin(pin, refused)
    }

    /** Types and confirms [pin]; a [refused] PIN is awaited until the keypad takes digits again. */
    fun typePin(pin: String, refused: Boolean = true) {
        pin.forEach { click(it.toString()) }
        click("OK")
        // Returns only once a digit key is enabled again, so the next PIN is not typed into a
        // keypad that still ignores input.
        if (refused) await { compose.onAllNodes(hasText("1") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Launches and logs [admin] in on the Admin page. */
    fun loginAs(admin: String = "Gabi Wirt", pin: String = "12345678") {
        launch()
        openAdminPage()
        // A correct PIN leads away from the keypad, so there is no enabled digit key to wait for.
        enterPin(admin, pin, refused = false)
        waitForText("Angemeldet als", substring = true)
    }

    fun openPlayerAdmin() {
        loginAs()
        click("Spieler verwalten")
        waitForText("Neuer Spieler")
    }

    /** Clicks the button [action] in the tile or row that shows [name]. */
    fun clickInRow(name: String, action: String) {
        // Depth-first search of this node's subtree for a clickable node whose text is exactly
        // [action].
        fun SemanticsNode.button(): SemanticsNode? =
            if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == action } == true &&
                config.getOrNull(SemanticsActions.OnClick) != null
            ) this else children.firstNotNullOfOrNull { it.button() }
        var node: SemanticsNode? = compose.onNodeWithText(name).fetchSemanticsNode()
        var target: SemanticsNode? = null
        // Climbs from the name's node through its ancestors; the first ancestor whose subtree
        // holds the button wins, so the nearest row's button is taken, not a button in another
        // row.
        while (node != null && target == null) {
            target = node.button()
            node = node.parent
        }
        // Looked up again by id so the click reaches this node even if its text has changed
        // meanwhile.
        byId(checkNotNull(target) { "no $action next to $name" }).performClick()
    }

    /** The node itself, found again even after its text changed. */
    fun byId(node: SemanticsNode) = compose.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id })
}
