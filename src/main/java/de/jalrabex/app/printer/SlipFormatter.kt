/*
 * Builds printer-neutral receipt layouts as lists of SlipLine entries (rules, styled text, feeds),
 * wrapped in a SlipDocument that asks for a paper cut. The three slip builders share one frame: a
 * ruled header with the tenant name magnified at half the line width, a bold centered title, the
 * body, a print timestamp and a centered footer line. Free text goes through textLines, which uses
 * wrap to break it at the character width. Helpers shorten match pairings, lay out the summary
 * row, format money and timestamps, and build receipt numbers from a round id plus a random hex
 * suffix.
 */
package de.jalrabex.app.printer

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.random.Random

/**
 * Formatiert die Druckstruktur für thermische Bondrucker.
 */
object SlipFormatter {

    /** Standard-Breite in Zeichen pro Zeile. */
    const val DEFAULT_WIDTH = 42

    /**
     * DateTimeFormatter is immutable, so this one instance is shared by every formatTimestamp
     * call.
     */
    private val TIMESTAMP = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

    /**
     * Bricht Text wortweise auf maximal [width] Zeichen um.
     * Wörter, die länger als [width] sind, werden hart gebrochen. Absätze werden
     * durch `\n` getrennt und bleiben erhalten; führende Leerzeichen eines Absatzes
     * rücken seine erste Zeile ein.
     */
    fun wrap(text: String, width: Int = DEFAULT_WIDTH): List<String> {
        // A non-positive width turns wrapping off: the whole text, embedded newlines included,
        // comes back as one entry.
        if (width <= 0) return listOf(text)
        val out = mutableListOf<String>()
        for (paragraph in text.split('\n')) {
            // An empty paragraph, for example between two consecutive newlines, is kept as a blank
            // output line.
            if (paragraph.isEmpty()) {
                out += ""
                continue
            }
            // Runs of spaces collapse to single separators because empty split pieces are dropped.
            val words = paragraph.split(' ').filter { it.isNotEmpty() }.toMutableList()
            // The leading spaces are glued onto the first word, so they count toward that word's
            // length and can force a hard break.
            if (words.isNotEmpty()) words[0] = paragraph.takeWhile { it == ' ' } + words[0]
            var line = StringBuilder()
            for (word in words) {
                var w = word
                // harter Umbruch für überlange Wörter
                while (w.length > width) {
                    // The pending line is flushed first, so a hard-broken word always starts on
                    // its own line.
                    if (line.isNotEmpty()) {
                        out += line.toString()
                        line = StringBuilder()
                    }
                    // Example with width 5: "abcdefghijk" emits "abcde" and "fghij", and the
                    // remainder "k" continues as a normal word.
                    out += w.substring(0, width)
                    w = w.substring(width)
                }
                if (line.isEmpty()) {
                    line.append(w)
                } else if (line.length + 1 + w.length <= width) {
                    line.append(' ').append(w)
                } else {
                    out += line.toString()
                    line = StringBuilder(w)
                }
            }
            // The last line is always emitted; a paragraph of only spaces yields one empty line.
            out += line.toString()
        }
        return out
    }

    /** Zentriert [text] innerhalb von [width] Zeichen. */
    fun centered(text: String, width: Int = DEFAULT_WIDTH): String {
        // Text that is already too long is returned unchanged, not truncated.
        if (text.length >= width) return text
        // Only left padding is added, rounded down: length 9 in width 42 gives 16 spaces.
        val pad = (width - text.length) / 2
        return " ".repeat(pad) + text
    }

    /** Text mit [style] als umgebrochene Zeilen. */
    fun textLines(
        text: String,
        style: SlipStyle = SlipStyle(),
        width: Int = DEFAULT_WIDTH,
    ): List<SlipLine> = wrap(text, width).map { SlipLine.Text(it, style) }

    /** Druckzeitpunkt als `dd.MM.yyyy HH:mm`. */
    fun formatTimestamp(at: LocalDateTime): String = at.format(TIMESTAMP)

    /**
     * Testbeleg zum Prüfen der Druckereinrichtung.
     */
    fun testSlip(
        tenantName: String?,
        printerLabel: String?,
        printedAt: LocalDateTime,
        width: Int = DEFAULT_WIDTH,
    ): SlipDocument {
        val lines = buildList<SlipLine> {
            // Header width is halved because the doubled glyph width leaves room for only width/2
            // characters, for example 21 of 42.
            add(SlipLine.Rule('='))
            // Vereinsname: Breite halbieren → 2× höher und breiter.
            val header = tenantName?.trim()?.takeIf(String::isNotEmpty)?.uppercase() ?: "JALRABEX"
            addAll(
                textLines(
                    header,
                    SlipStyle(align = SlipAlign.CENTER, bold = true, magnifyH = 2, magnifyW = 2),
                    width / 2,
                ),
            )
            add(SlipLine.Rule('='))
            add(SlipLine.Text("TESTDRUCK", SlipStyle(align = SlipAlign.CENTER, bold = true)))
            add(SlipLine.Rule('-'))
            // The printer line appears only for a non-blank label.
            printerLabel?.trim()?.takeIf(String::isNotEmpty)?.let {
                addAll(textLines("Drucker: $it", width = width))
            }
            add(SlipLine.Text("Gedruckt: ${formatTimestamp(printedAt)}"))
            add(SlipLine.Rule('-'))
            addAll(
                textLines(
                    "Wenn dieser Beleg sauber und vollständig gedruckt ist, ist der Bondrucker korrekt eingerichtet.",
                    width = width,
                ),
            )
            add(SlipLine.Rule('-'))
            // Umlaute prüfen.
            add(SlipLine.Text("Umlaute-Test: ä ö ü ß"))
                add(SlipLine.Feed)
                add(SlipLine.Text("beleg-app.example", SlipStyle(align = SlipAlign.CENTER)))
            add(SlipLine.Rule('='))
        }
        return SlipDocument(lines, cut = true)
    }
    /**
     * Lays out a bet slip: round, season, matchday and player, then each section with its bets,
     * then totals, optional entry fee, timestamp, notes and the receipt number.
     */
    fun spielscheinSlip(
        data: SpielscheinData,
        printedAt: LocalDateTime,
        receiptSuffix: String,
        width: Int = DEFAULT_WIDTH,
    ): SlipDocument {
        val lines = buildList<SlipLine> {
            add(SlipLine.Rule('='))
            // Vereinsname: Breite halbieren → 2× höher und breiter.
            val header = data.tenantName?.trim()?.takeIf(String::isNotEmpty)?.uppercase() ?: "JALRABEX"
            addAll(
                textLines(
                    header,
                    SlipStyle(align = SlipAlign.CENTER, bold = true, magnifyH = 2, magnifyW = 2),
                    width / 2,
                ),
            )
            add(SlipLine.Rule('='))
            add(SlipLine.Text("SPIELSCHEIN", SlipStyle(align = SlipAlign.CENTER, bold = true)))
            add(SlipLine.Rule('-'))
            addAll(textLines("Runde: ${data.roundName}", width = width))
            addAll(textLines("Saison: ${data.seasonYear}", width = width))
            addAll(textLines("Spieltag: ${data.matchdayTitle}", width = width))
            addAll(
                textLines(
                    "Spieler: ${data.playerName}",
                    width = width,
                ),
            )

            // Each section is preceded by a rule; a non-blank title adds a bold heading and a
            // second rule.
            data.sections.forEach { section ->
                add(SlipLine.Rule('-'))
                section.title?.trim()?.takeIf(String::isNotEmpty)?.let {
                    add(SlipLine.Text(it, SlipStyle(bold = true)))
                    add(SlipLine.Rule('-'))
                }

                section.bets.forEachIndexed { index, bet ->
                    // Anstoßzeile über dem Spiel.
                    if (bet.kickoff.isNotEmpty()) {
                        add(SlipLine.Text(bet.kickoff))
                    }
                    // Spiel: Heim - Auswärts.
                    addAll(matchupLines(bet.homeTeam, bet.awayTeam, width))
                    // Tipp fett, mit optionalem [JOKER] daneben.
                    val jokerSuffix = if (bet.joker) "   [JOKER]" else ""
                    // The tip line is added as one Text entry and does not go through wrap.
                    add(
                        SlipLine.Text(
                            "  Tipp: ${bet.homeTip} : ${bet.awayTip}$jokerSuffix",
                            SlipStyle(bold = true),
                        ),
                    )
                    // Weiterkommer: nur wenn gesetzt.
                    bet.advanceTeam?.trim()?.takeIf(String::isNotEmpty)?.let {
                        addAll(textLines("  Weiterkommer: $it", width = width))
                    }
                    // Trash: nur wenn nicht leer, in Anführungszeichen.
                    bet.trashTalk.trim().takeIf(String::isNotEmpty)?.let {
                        addAll(textLines("  \"$it\"", width = width))
                    }
                    // Rules go only between bets, not after the last one, because the section or
                    // summary rule follows.
                    if (index < section.bets.lastIndex) {
                        add(SlipLine.Rule('-'))
                    }
                }
            }

            add(SlipLine.Rule('-'))
            // The totals come from data as supplied; they are not counted from the sections.
            add(SlipLine.Text(summaryLine(data.totalBets, data.jokerCount, width)))
            // The fee line is omitted for zero or negative amounts.
            if (data.entryFeeCents > 0) {
                add(SlipLine.Text("Einsatz: ${formatEuro(data.entryFeeCents)}"))
            }
            add(SlipLine.Rule('-'))
            add(SlipLine.Text("Gedruckt: ${formatTimestamp(printedAt)}"))
            addAll(textLines("Tipps können bis Anpfiff geändert werden.", width = width))
            addAll(textLines("Dieser Beleg ist eine Momentaufnahme.", width = width))
            add(SlipLine.Rule('-'))
            // receiptSuffix comes from the caller, for example from randomReceiptSuffix.
            add(SlipLine.Text("Beleg-Nr: ${receiptNumber(data.roundId, receiptSuffix)}"))
            add(SlipLine.Text("beleg-app.example", SlipStyle(align = SlipAlign.CENTER)))
            add(SlipLine.Rule('='))
        }

        return SlipDocument(lines, cut = true)
    }

    /**
     * Zugangsbeleg mit Spielername und PIN für die Anmeldung am Tablet.
     */
    fun zugangsdatenSlip(
        tenantName: String?,
        playerName: String,
        pin: String,
        printedAt: LocalDateTime,
        welcomeText: String = PrinterSettings.DEFAULT_WELCOME_TEXT,
        width: Int = DEFAULT_WIDTH,
    ): SlipDocument {
        val lines = buildList<SlipLine> {
            add(SlipLine.Rule('='))
            val header = tenantName?.trim()?.takeIf(String::isNotEmpty)?.uppercase() ?: "JALRABEX"
            addAll(
                textLines(
                    header,
                    SlipStyle(align = SlipAlign.CENTER, bold = true, magnifyH = 2, magnifyW = 2),
                    width / 2,
                ),
            )
            add(SlipLine.Rule('='))
            add(SlipLine.Text("DEINE ANMELDUNG", SlipStyle(align = SlipAlign.CENTER, bold = true)))
            add(SlipLine.Rule('-'))
            // The SlipStyle arguments here are positional, so their meaning follows the parameter
            // order of SlipStyle.
            addAll(textLines(playerName, SlipStyle(SlipAlign.CENTER, true, 2, 1), width / 2))
            add(SlipLine.Feed)
            add(SlipLine.Text("PIN", SlipStyle(align = SlipAlign.CENTER)))
            // The PIN line uses a third of the width, for example 14 of 42 characters.
            addAll(textLines(pin, SlipStyle(SlipAlign.CENTER, true, 3, 3), width / 3))
            add(SlipLine.Feed)
            add(SlipLine.Rule('-'))
            // A blank welcome text drops both the text and its trailing rule.
            welcomeText.trim().takeIf(String::isNotEmpty)?.let {
                addAll(textLines(it, width = width))
                add(SlipLine.Rule('-'))
            }
            add(SlipLine.Text("So meldest du dich am Tablet an:"))
            add(SlipLine.Text("  1. Tablet-App öffnen"))
            add(SlipLine.Text("  2. Deinen Namen antippen"))
            // The PIN is printed a second time inside the step-by-step instructions.
            add(SlipLine.Text("  3. PIN eingeben: $pin"))
            add(SlipLine.Rule('-'))
            addAll(
                textLines(
                    "Diese PIN ist nur für dich. Bitte den Zettel nicht offen liegen lassen. Bei Verlust kann die Theke eine neue PIN vergeben.",
                    width = width,
                ),
            )
            add(SlipLine.Text("Gedruckt: ${formatTimestamp(printedAt)}"))
            add(SlipLine.Feed)
            add(SlipLine.Text("beleg-app.example", SlipStyle(align = SlipAlign.CENTER)))
            add(SlipLine.Rule('='))
        }
        return SlipDocument(lines, cut = true)
    }

    /** Spielpaarung als eine Zeile, bei Bedarf auf [width] gekürzt. */
    fun matchupLines(home: String, away: String, width: Int = DEFAULT_WIDTH): List<SlipLine> {
        // Always returns exactly one line; pairings are shortened, never wrapped.
        val combined = "$home - $away"
        return listOf(SlipLine.Text(fitMatchupLine(home, away, combined, width)))
    }

    /** Kürzt Heim- und Auswärtsname so, dass beide zusammen in [width] passen. */
    private fun fitMatchupLine(home: String, away: String, combined: String, width: Int): String {
        if (width <= 0 || combined.length <= width) return combined

        val separator = " - "
        // sideBudget is the room left for both names after the " - " separator.
        val sideBudget = width - separator.length
        // At width 4 or less there is no room to shorten each side, so the whole string is cut:
        // width 4 gives its first character plus "...".
        if (sideBudget <= 1) {
            return ellipsize(combined, width)
        }

        var homeBudget = (sideBudget / 2).coerceAtLeast(1)
        // Example at width 42: sideBudget 39 splits as 19 home and 20 away.
        var awayBudget = sideBudget - homeBudget

        // Space a short name does not need goes to the other side: a 10-character home name at
        // width 42 gives 10 home and 29 away, so a 40-character away name becomes 26 characters
        // plus "...".
        if (home.length < homeBudget) {
            awayBudget += homeBudget - home.length
            homeBudget = home.length
        }
        if (away.length < awayBudget) {
            homeBudget += awayBudget - away.length
            awayBudget = away.length
        }

        return ellipsize(home, homeBudget) + separator + ellipsize(away, awayBudget)
    }

    /** Kürzt [text] auf [width] Zeichen und hängt dabei "..." an. */
    private fun ellipsize(text: String, width: Int): String {
        if (width <= 0) return ""
        if (text.length <= width) return text
        if (width <= 3) return ".".repeat(width)
        // trimEnd can remove spaces before the dots, so the result may be shorter than width.
        return text.take(width - 3).trimEnd() + "..."
    }

    /** `Tipps gesamt: 8   Joker: 1` — linksbündig / rechtsbündig auf [width]. */
    fun summaryLine(totalBets: Int, jokerCount: Int, width: Int = DEFAULT_WIDTH): String {
        val left = "Tipps gesamt: $totalBets"
        val right = "Joker: $jokerCount"
        // Example: "Tipps gesamt: 8" (15) and "Joker: 1" (8) at width 42 leave a gap of 19 spaces.
        val gap = width - left.length - right.length
        // Without room for the gap the two parts are joined by two spaces, and the line may then
        // exceed width.
        return if (gap >= 1) left + " ".repeat(gap) + right else "$left  $right"
    }

    /** Cent-Betrag als Euro-Text im deutschen Format. */
    fun formatEuro(cents: Int): String = String.format(Locale.GERMANY, "%.2f €", cents / 100.0)

    /**
     * Beleg-Nr: `${roundId}-${suffix}`.
     */
    fun receiptNumber(roundId: Long, suffix: String): String = "$roundId-$suffix"

    /** Zufälliger Suffix für die Beleg-Nr. */
    fun randomReceiptSuffix(random: Random = Random.Default): String = "%04X".format(random.nextInt(0x10000))
}
