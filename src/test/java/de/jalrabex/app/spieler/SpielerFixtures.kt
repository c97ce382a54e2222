/*
 * Shared helpers for the player tests. Plain model builders with defaults derived from ids serve
 * the rule tests. AppTestBase extensions step through the UI: PIN entry, login, opening a round,
 * scrolling, and finding a control inside the card around a given text. tapIn and inCard work
 * together: inCard locates the node, and tapIn waits until it is enabled before clicking it.
 */
package de.jalrabex.app.spieler

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import de.jalrabex.app.AppTestBase
import de.jalrabex.app.data.model.MatchDto
import de.jalrabex.app.data.model.MatchdayMatchDto
import de.jalrabex.app.data.model.RoundBetDto
import de.jalrabex.app.data.model.TeamDto

// Model builders for the plain rule tests.
internal fun team(id: Long, name: String = "Team $id") = TeamDto(id, 1000 + id, name, name.take(3).uppercase(), null)

/**
 * Default teams are 2·id and 2·id + 1, so each match gets two different teams and matches do not
 * share teams. For example, match(3) plays team 6 against team 7.
 */
internal fun match(
    id: Long, group: Long? = null, status: String = "SCHEDULED", kickoff: String = "2030-06-12T18:00:00Z",
    home: TeamDto = team(2 * id), away: TeamDto = team(2 * id + 1), code: String? = null,
) = MatchDto(id, 0, 1, 1, kickoff, home, away, null, null, status, groupId = group, knockoutCode = code)

/**
 * The bet id is 100 + matchId, so bet(3, …) has id 103 and stays distinct per match.
 */
internal fun bet(matchId: Long, home: Int, away: Int, joker: Boolean = false, advance: Long? = null, talk: String = "") =
    RoundBetDto(100 + matchId, matchId, home, away, joker, talk, advance)

/**
 * Pairs a match with its optional saved bet and its locked flag, which is the row shape the
 * matchday lists use.
 */
internal fun entry(match: MatchDto, bet: RoundBetDto? = null, locked: Boolean = false) = MatchdayMatchDto(match, bet, locked)

// Steps through the app for the UI tests.
internal val PLUS = hasContentDescription("Wert erhöhen")
internal val SAVE = hasText("Speichern") and hasClickAction()

/** Types a PIN on the keypad and lets its pause before the automatic send run out. */
internal fun AppTestBase.typePin(pin: String) {
    // Each digit is tapped on a keypad button found by its text plus a click action, so other
    // texts holding the same digit are not hit.
    pin.forEach { compose.onNode(hasText(it.toString()) and hasClickAction()).performClick() }
    compose.mainClock.advanceTimeBy(600)
}

internal fun AppTestBase.logIn(firstName: String, pin: String) {
    waitForText(firstName)
    click(firstName)
    // Waiting for the PIN prompt makes sure the taps land on the keypad, not on the player list.
    waitForText("Gib deine PIN ein")
    typePin(pin)
}

/** Logs the player in and opens the active round on its current matchday. */
internal fun AppTestBase.openRound(firstName: String = "Anna", pin: String = "1111") {
    logIn(firstName, pin)
    waitForText("WM-Tipprunde")
    click("WM-Tipprunde")
    // The matchday heading contains "· Spieltag", which marks that the round has opened.
    waitForText("· Spieltag", substring = true)
}

/**
 * The last scrollable node in tree order is scrolled until the node with [text] is in view.
 */
internal fun AppTestBase.scrollTo(text: String) =
    compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))

/** Taps the [nth] node matching [matcher] in the nearest part of the screen around the text [near] (a match card), once enabled. */
internal fun AppTestBase.tapIn(near: String, matcher: SemanticsMatcher, nth: Int = 0) {
    // Waits until the target is enabled, because a tap on a disabled control would have no effect.
    await { isEnabled().matches(inCard(near, matcher, nth).fetchSemanticsNode()) }
    // The node is looked up again after the wait, because the tree may have changed in the
    // meantime.
    inCard(near, matcher, nth).performScrollTo().performClick()
}

internal fun AppTestBase.inCard(near: String, matcher: SemanticsMatcher, nth: Int = 0): SemanticsNodeInteraction {
    // Collects every descendant depth-first, leaving out the node itself.
    fun SemanticsNode.below(): List<SemanticsNode> = children.flatMap { listOf(it) + it.below() }
    // The search starts at the first node showing [near]. If that text appears more than once,
    // later matches are ignored.
    var node: SemanticsNode? = compose.onAllNodesWithText(near)[0].fetchSemanticsNode()
    // Climbs one parent at a time until a subtree holds more than [nth] matches, so the smallest
    // enclosing container wins. With nth = 0, that is the first ancestor containing any match.
    while (node != null) {
        val hits = node.below().filter { matcher.matches(it) }
        // The returned interaction is bound to the node's id, so it refers to exactly the node
        // found.
        if (hits.size > nth) return compose.onNode(SemanticsMatcher("node ${hits[nth].id}") { it.id == hits[nth].id })
        node = node.parent
    }
    // Reaching the root without enough matches fails the test with the matcher's description.
    throw AssertionError("no ${matcher.description} near $near")
}
