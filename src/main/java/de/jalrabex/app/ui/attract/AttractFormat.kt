/*
 * Turns an optional attract-mode DTO into an AttractRuntimeConfig and builds the fixed info slides
 * shown from it. resolveAttractConfig trims texts and converts second counts to milliseconds only
 * inside allowed ranges. It normalises colours through normalizedHexOrDefault and otherwise falls
 * back to the defaults declared here. attractSlides takes a resolved config, resolving one from
 * the tenant name alone when none is passed, and puts its headline and welcome into the first
 * slide. The score tiers and joker factor supply the text of later slides.
 */
package de.jalrabex.app.ui.attract

import de.jalrabex.app.data.model.AttractConfigDto

const val ATTRACT_TOUCH_HINT =
    "Bildschirm berühren zum Starten"

const val ATTRACT_DEFAULT_HEADLINE = "Wer tippt hier am besten?"

/**
 * Five minutes, used when idleTimeoutSeconds is missing or outside 30..3600.
 */
const val ATTRACT_DEFAULT_IDLE_TIMEOUT_MS = 300_000L

/**
 * One minute, used when playerLogoutTimeoutSeconds is missing or outside 60..3600.
 */
const val ATTRACT_DEFAULT_PLAYER_LOGOUT_TIMEOUT_MS = 60_000L

/**
 * Used when slideIntervalSeconds is missing or outside 3..60; unlike the two timeouts, callers
 * cannot override this fallback.
 */
const val ATTRACT_SLIDE_INTERVAL_MS = 8_000L

/**
 * Fallback colours are written in the same #RRGGBB form that normalizedHexOrDefault accepts.
 */
const val ATTRACT_DEFAULT_BACKGROUND_COLOR = "#0B1424"
const val ATTRACT_DEFAULT_ACCENT_COLOR = "#FFBE3D"

/**
 * Also the fallback text colour for every custom line.
 */
const val ATTRACT_DEFAULT_TEXT_COLOR = "#C4CEDF"

/**
 * Shown as the highlight of the last slide.
 */
const val ATTRACT_CTA = "Jetzt das Thekenpersonal fragen und anmelden."

const val ATTRACT_ADVANCE_BONUS = 2

/** Punkte-Stufen, absteigend. */
val ATTRACT_SCORE_TIERS = listOf(
    AttractScoreTier(4, "exaktes Ergebnis"),
    AttractScoreTier(3, "richtige Tordifferenz"),
    AttractScoreTier(2, "richtige Tendenz"),
    AttractScoreTier(0, "daneben"),
)

/** Faktor, mit dem der Joker die Punkte multipliziert (× 2). */
const val ATTRACT_JOKER_FACTOR = 2

/**
 * For example, the tier (4, "exaktes Ergebnis") becomes "4 — exaktes Ergebnis"; attractSlides maps
 * every tier through this.
 */
fun scoreTierLine(tier: AttractScoreTier): String =
    "${tier.points} — ${tier.label}"

/**
 * A null, empty or whitespace-only name yields "" instead of a greeting with a gap; for example, "
 * Bar  " becomes "Willkommen im Bar.".
 */
fun defaultAttractWelcome(tenantName: String?): String =
    tenantName?.trim().orEmpty()
        .takeIf { it.isNotEmpty() }
        ?.let { "Willkommen im $it." }
        .orEmpty()

/**
 * Baut die wiederverwendbare Laufzeit-Konfiguration aus der API-Antwort.
 * Fehlende/ungültige Werte fallen auf die Defaults zurück.
 */
fun resolveAttractConfig(
    tenantName: String?,
    dto: AttractConfigDto? = null,
    fallbackIdleTimeoutMillis: Long = ATTRACT_DEFAULT_IDLE_TIMEOUT_MS,
    fallbackPlayerLogoutMillis: Long = ATTRACT_DEFAULT_PLAYER_LOGOUT_TIMEOUT_MS,
): AttractRuntimeConfig {
    // Trimming before the emptiness check makes a whitespace-only headline count as missing.
    val headline = dto?.headline?.trim().orEmpty().ifEmpty { ATTRACT_DEFAULT_HEADLINE }
    // The tenant-based fallback can itself be empty when no tenant name is known.
    val welcome = dto?.welcome?.trim().orEmpty().ifEmpty { defaultAttractWelcome(tenantName) }
    // A missing value becomes -1 so it fails the range check and takes the fallback; for example,
    // 45 gives 45_000 ms and 10 gives the fallback.
    val idleMs = (dto?.idleTimeoutSeconds ?: -1).takeIf { it in 30..3600 }
        ?.let { it * 1000L }
        ?: fallbackIdleTimeoutMillis
    // Same pattern as the idle timeout, but the lower bound is 60 seconds.
    val playerLogoutMs = (dto?.playerLogoutTimeoutSeconds ?: -1).takeIf { it in 60..3600 }
        ?.let { it * 1000L }
        ?: fallbackPlayerLogoutMillis
    val slideMs = (dto?.slideIntervalSeconds ?: -1).takeIf { it in 3..60 }
        ?.let { it * 1000L }
        ?: ATTRACT_SLIDE_INTERVAL_MS
    // The mode stays on unless the DTO explicitly sets false, including when no DTO is given.
    val enabled = dto?.enabled ?: true
    val backgroundColor = normalizedHexOrDefault(dto?.backgroundColor, ATTRACT_DEFAULT_BACKGROUND_COLOR)
    val accentColor = normalizedHexOrDefault(dto?.accentColor, ATTRACT_DEFAULT_ACCENT_COLOR)
    val textColor = normalizedHexOrDefault(dto?.textColor, ATTRACT_DEFAULT_TEXT_COLOR)
    // A blank timestamp becomes null rather than an empty string.
    val updatedAt = dto?.updatedAt?.trim()?.takeIf { it.isNotEmpty() }

    // Filters on two levels: lines without text are dropped, then screens left with no lines are
    // dropped, so each returned screen has at least one line.
    val customScreens = (dto?.screens ?: emptyList()).mapNotNull { screen ->
        val lines = (screen.lines ?: emptyList()).mapNotNull { line ->
            val text = line.text?.trim().orEmpty().ifEmpty { return@mapNotNull null }
            // Each style value is clamped or restricted, for example fontSize 100 gives 64 and
            // null gives 28. Only "bold" or "italic", in any case, survive, and any align other
            // than left or right becomes center. A line background falls back to "", unlike the
            // text colour.
            AttractCustomLine(
                text = text,
                marginTop = (line.marginTop ?: 16).coerceIn(0, 160),
                fontSize = (line.fontSize ?: 28).coerceIn(14, 64),
                fontWeight = if (line.fontWeight?.lowercase() == "bold") "bold" else "normal",
                fontStyle = if (line.fontStyle?.lowercase() == "italic") "italic" else "normal",
                textColor = normalizedHexOrDefault(line.textColor, ATTRACT_DEFAULT_TEXT_COLOR),
                backgroundColor = normalizedHexOrDefault(line.backgroundColor, ""),
                align = line.align?.lowercase()?.takeIf { it == "left" || it == "right" } ?: "center",
                padding = (line.padding ?: 0).coerceIn(0, 48),
                radius = (line.radius ?: 0).coerceIn(0, 32),
            )
        }
        // This is reached when every line of the screen was blank.
        if (lines.isEmpty()) return@mapNotNull null
        // Unnamed screens get the name "Screen", and an invalid screen background becomes "".
        AttractCustomScreen(
            name = screen.name?.trim()?.takeIf { it.isNotEmpty() } ?: "Screen",
            backgroundColor = normalizedHexOrDefault(screen.backgroundColor, ""),
            lines = lines,
        )
    }

    return AttractRuntimeConfig(
        enabled = enabled,
        headline = headline,
        welcome = welcome,
        backgroundColor = backgroundColor,
        accentColor = accentColor,
        textColor = textColor,
        idleTimeoutMillis = idleMs,
        playerLogoutTimeoutMillis = playerLogoutMs,
        slideIntervalMillis = slideMs,
        updatedAt = updatedAt,
        screens = customScreens,
    )
}

/**
 * Accepts a value with or without a leading '#' and in any case; for example, " a1b2c3 " gives
 * "#A1B2C3". A three-digit or eight-digit value returns the fallback.
 */
private fun normalizedHexOrDefault(value: String?, fallback: String): String {
    // Uppercasing first lets the pattern check only A-F.
    val raw = value?.trim().orEmpty().uppercase()
    if (raw.isEmpty()) return fallback
    // The '#' is added only when missing, so a value such as "##A1B2C3" still fails the pattern.
    val normalized = if (raw.startsWith("#")) raw else "#$raw"
    return if (normalized.matches(Regex("^#[0-9A-F]{6}$"))) normalized else fallback
}

/**
 * Inhalt der Info-Slides: Überschrift und Begrüßung kommen aus der
 * Konfiguration, alles andere ist fester Text.
 */
fun attractSlides(
    tenantName: String?,
    config: AttractRuntimeConfig = resolveAttractConfig(tenantName),
): List<AttractSlide> {
    // A blank welcome is left out so the first slide does not start with an empty line; the list
    // holds zero or one entry.
    val welcomeBody = listOfNotNull(config.welcome.takeIf { it.isNotBlank() })

    // The order is fixed, with calls to action in second and last place; only the first slide
    // reads values from config.
    return listOf(
        // Hook – packt, statt zu erklären.
        AttractSlide(
            kicker = "Mitfiebern statt zuschauen",
            title = config.headline,
            lines = welcomeBody + "Sag echte Fußball-Ergebnisse voraus, sammle Punkte und kämpf dich an die Tabellenspitze – direkt hier am Tresen.",
        ),

        // CTA – gleich zu Beginn.
        AttractSlide(
            kicker = "Jetzt mitmachen",
            title = "Zur WM 2026 Tipprunde anmelden",
            lines = listOf(
                "Ob Gruppenphase oder K. o.: Tipp mit, fieber mit und verfolge die Tabelle direkt hier am Tresen.",
            ),
            highlight = "Frag beim Thekenpersonal nach deiner Anmeldung.",
        ),

        // Kernkonzept – ohne App, Account oder Setup.
        AttractSlide(
            kicker = "Einfach mitmachen",
            title = "Keine App. Kein Account. Kein Stress.",
            lines = listOf(
                "Name aussuchen, PIN eintippen, los geht's. Jeder Spieltag wird damit ein bisschen spannender.",
            ),
        ),

        // Ablauf in 4 Schritten.
        AttractSlide(
            kicker = "So einfach geht's",
            title = "In 4 Schritten dabei",
            lines = listOf(
                "① Namen wählen",
                "② PIN eingeben",
                "③ Ergebnis tippen",
                "④ Speichern",
            ),
        ),

        // Punktelogik ("Je näher dran, desto mehr") – ohne Rechenformel.
        AttractSlide(
            kicker = "Je näher dran, desto mehr",
            title = "So gibt's Punkte",
            lines = ATTRACT_SCORE_TIERS.map { scoreTierLine(it) } +
                "Es zählt immer nur die beste Stufe.",
        ),

        // Joker ("Der Extra-Kick") – einfach erklärt.
        AttractSlide(
            kicker = "Der Extra-Kick",
            title = "Der Joker verdoppelt.",
            lines = listOf(
                "Einmal pro Spieltag auf ein Spiel setzen – trifft dein Tipp, zählen die Punkte doppelt (× $ATTRACT_JOKER_FACTOR).",
            ),
        ),

        // Spielarten ("Drei Spielarten") – bewusst knapp gehalten.
        AttractSlide(
            kicker = "Drei Spielarten",
            title = "Liga, Pokal oder großes Turnier",
            lines = listOf(
                "Bundesliga – eine durchgehende Tabelle über die ganze Saison.",
                "Pokal – K. o., +2 Punkte für den richtigen Weiterkommer.",
                "WM – Gruppen plus K. o., dazu Spezialtipps.",
            ),
        ),

        // Vertrauen ("Fair & spaßig") – reine Spielwährung.
        AttractSlide(
            kicker = "Fair & spaßig",
            title = "Spielspaß, kein Glücksspiel",
            lines = listOf(
                "Tipptaler sind reine Spielwährung – kein Geldwert, keine Ein- oder Auszahlung.",
            ),
        ),

        // CTA ("Jetzt loslegen") – klarer Abschluss.
        AttractSlide(
            kicker = "Jetzt loslegen",
            title = "Bereit mitzutippen?",
            lines = listOf("Mitmachen ist kostenlos."),
            highlight = ATTRACT_CTA,
        ),
    )
}

/** Blättert vorwärts und bricht am Ende wieder zum ersten Slide um. */
fun nextAttractIndex(current: Int, count: Int): Int =
    if (count <= 0) 0 else (current + 1).mod(count)
