/*
 * Works out how a team is shown from a TeamDto: a badge (crest URL, flag emoji or initials), a
 * short label, and a longer national-team name. teamBadge tries the crest, then teamFlagEmoji,
 * then teamInitials, and takes the first one that gives a usable value. Country lookups first pass
 * the text through normalizeCountry, then look it up in two maps keyed by normalized spellings:
 * one gives a German display name, the other a two-letter code that flagFromIso2 turns into a flag
 * emoji. None of the functions hold state, so they can be called in any order.
 */
package de.jalrabex.app.ui.common

import de.jalrabex.app.data.model.TeamDto
import java.util.Locale

fun teamBadge(team: TeamDto, canRenderCrest: Boolean): TeamBadge {
    if (canRenderCrest) {
        val crest = team.crestUrl?.trim().orEmpty()
        if (crest.startsWith("https://")) {
            return TeamBadge.Crest(crest)
        }
    }

    val flag = teamFlagEmoji(team)
    if (flag.isNotEmpty()) {
        return TeamBadge.Flag(flag)
    }

    return TeamBadge.Initials(teamInitials(team))
}

/**
 * An explicit flagEmoji wins. Otherwise shortName and then name are looked up as country names. An
 * empty string means "no flag", which callers test with isNotEmpty.
 */
fun teamFlagEmoji(team: TeamDto): String {
    val direct = team.flagEmoji?.trim().orEmpty()
    // Exactly two uppercase letters, such as "DE", become a flag. Anything else, including "de" or
    // a value that is already an emoji, is returned unchanged.
    if (direct.isNotEmpty()) return normalizeFlagValue(direct)
    return flagFromCountry(team.shortName) ?: flagFromCountry(team.name) ?: ""
}

fun teamInitials(team: TeamDto): String {
    // A non-blank explicit value is returned trimmed but not uppercased.
    team.initials?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }

    // shortName is preferred unless it is null or blank after trimming, the same choice teamLabel
    // makes.
    val label = team.shortName?.trim().takeUnless { it.isNullOrEmpty() }
        ?: team.name?.trim().orEmpty()
    if (label.isEmpty()) return "?"

    // Multi-word labels take the first letter of each word, up to three. For example, "1. FC Köln"
    // gives "FK", because "1." has no letter and is dropped by mapNotNull.
    val tokens = label.split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (tokens.size >= 2) {
        val abbreviation = tokens
            .mapNotNull { token -> token.firstOrNull { it.isLetter() } }
            .take(3)
            .joinToString("")
        if (abbreviation.length >= 2) {
            return abbreviation.uppercase(Locale.ROOT)
        }
    }

    // Otherwise up to the first three letters or digits are used, e.g. "Schalke 04" gives "SCH",
    // since "04" has no letter for the branch above, and "Hertha" gives "HER".
    val compact = label.filter { it.isLetterOrDigit() }
    return if (compact.isNotEmpty()) compact.take(3).uppercase(Locale.ROOT) else "?"
}

/**
 * Returns "?" when both shortName and name are missing or blank.
 */
fun teamLabel(team: TeamDto): String {
    val label = team.shortName?.trim().takeUnless { it.isNullOrEmpty() }
        ?: team.name?.trim().orEmpty()
    return label.ifEmpty { "?" }
}

fun expandedTeamLabel(team: TeamDto): String {
    return nationalTeamDisplayName(team) ?: teamLabel(team)
}

/**
 * Checks name against the country table, then shortName, so "GER" gives "Deutschland". If neither
 * matches but any flag can be derived, including from an explicit flagEmoji, the trimmed raw name
 * is returned. null tells expandedTeamLabel to use teamLabel.
 */
fun nationalTeamDisplayName(team: TeamDto): String? {
    countryDisplayName(team.name)?.let { return it }
    countryDisplayName(team.shortName)?.let { return it }
    if (teamFlagEmoji(team).isNotEmpty()) {
        team.name?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    }
    return null
}

/**
 * An unknown country yields null, so the elvis chain in teamFlagEmoji moves on to the next field.
 */
private fun flagFromCountry(value: String?): String? {
    return countryFlagCodes[normalizeCountry(value)]?.let(::flagFromIso2)
}

private fun countryDisplayName(value: String?): String? {
    return countryDisplayNames[normalizeCountry(value)]
}

/**
 * Null becomes "", which is no map key, so lookups miss. For example, "Türkei" becomes "tuerkei".
 * Accented letters other than umlauts stay as they are, which is why "côte d'ivoire" and "curaçao"
 * have their own keys. Inner spaces are not collapsed.
 */
private fun normalizeCountry(value: String?): String {
    return value
        ?.trim()
        ?.lowercase(Locale.GERMAN)
        ?.replace("ä", "ae")
        ?.replace("ö", "oe")
        ?.replace("ü", "ue")
        ?.replace("ß", "ss")
        .orEmpty()
}

private fun normalizeFlagValue(value: String): String {
    // Only a value of exactly two characters, each A to Z, is converted.
    if (value.length != 2 || !value.all { it in 'A'..'Z' }) {
        return value
    }
    return flagFromIso2(value)
}

private fun flagFromIso2(iso2: String): String {
    val normalized = iso2.trim().uppercase(Locale.ROOT)
    // Any input that is not two letters after trimming and uppercasing gives "", which callers
    // treat as "no flag".
    if (normalized.length != 2 || !normalized.all { it in 'A'..'Z' }) return ""

    // Regional indicator symbol letter A; each ISO letter maps onto its regional indicator.
    val base = 0x1F1E6
    // For "DE", D is offset 3, giving 0x1F1E9, and E is offset 4, giving 0x1F1EA. Both lie above
    // 0xFFFF, so toChars returns a surrogate pair for each letter and the resulting string has
    // four chars.
    return normalized.map { letter ->
        val codePoint = base + (letter.code - 'A'.code)
        String(Character.toChars(codePoint))
    }.joinToString("")
}

/**
 * Keys must already be in normalizeCountry form (lowercase, umlauts written as ae/oe/ue, ß as ss),
 * otherwise they can never match. That is why South Korea is keyed as "suedkorea" and not
 * "südkorea". Keys cover German names, English names and three-letter codes.
 */
private val countryDisplayNames = mapOf(
    "argentinien" to "Argentinien",
    "argentina" to "Argentinien",
    "arg" to "Argentinien",
    "australien" to "Australien",
    "australia" to "Australien",
    "aus" to "Australien",
    "belgien" to "Belgien",
    "belgium" to "Belgien",
    "bel" to "Belgien",
    "brasilien" to "Brasilien",
    "brazil" to "Brasilien",
    "bra" to "Brasilien",
    "deutschland" to "Deutschland",
    "germany" to "Deutschland",
    "deu" to "Deutschland",
    "ger" to "Deutschland",
    "frankreich" to "Frankreich",
    "france" to "Frankreich",
    "fra" to "Frankreich",
    "spanien" to "Spanien",
    "spain" to "Spanien",
    "esp" to "Spanien",
    "portugal" to "Portugal",
    "por" to "Portugal",
    "prt" to "Portugal",
    "uruguay" to "Uruguay",
    "uru" to "Uruguay",
    "mexico" to "Mexiko",
    "mexiko" to "Mexiko",
    "mex" to "Mexiko",
    "canada" to "Kanada",
    "kanada" to "Kanada",
    "can" to "Kanada",
    "usa" to "USA",
    "us" to "USA",
    "united states" to "USA",
    "united states of america" to "USA",
    "japan" to "Japan",
    "jpn" to "Japan",
    "kor" to "Südkorea",
    "korea republic" to "Südkorea",
    "south korea" to "Südkorea",
    "suedkorea" to "Südkorea",
    "morocco" to "Marokko",
    "marokko" to "Marokko",
    "mar" to "Marokko",
    "mor" to "Marokko",
    "algeria" to "Algerien",
    "alg" to "Algerien",
    "algerien" to "Algerien",
    "dza" to "Algerien",
    "netherlands" to "Niederlande",
    "niederlande" to "Niederlande",
    "ned" to "Niederlande",
    "nld" to "Niederlande",
    "turkey" to "Türkei",
    "tuerkiye" to "Türkei",
    "tuerkei" to "Türkei",
    "tur" to "Türkei",
    "south africa" to "Südafrika",
    "suedafrika" to "Südafrika",
    "zaf" to "Südafrika",
    "rsa" to "Südafrika",
    "haiti" to "Haiti",
    "hti" to "Haiti",
    "qatar" to "Katar",
    "katar" to "Katar",
    "qat" to "Katar",
    "switzerland" to "Schweiz",
    "schweiz" to "Schweiz",
    "sui" to "Schweiz",
    "che" to "Schweiz",
    "egypt" to "Ägypten",
    "aegypten" to "Ägypten",
    "egy" to "Ägypten",
    "ecuador" to "Ecuador",
    "ecu" to "Ecuador",
    "england" to "England",
    "eng" to "England",
    "ivory coast" to "Elfenbeinküste",
    "cote d'ivoire" to "Elfenbeinküste",
    "côte d'ivoire" to "Elfenbeinküste",
    "elfenbeinkueste" to "Elfenbeinküste",
    "civ" to "Elfenbeinküste",
    "ghana" to "Ghana",
    "gha" to "Ghana",
    "paraguay" to "Paraguay",
    "par" to "Paraguay",
    "pry" to "Paraguay",
    "poland" to "Polen",
    "polen" to "Polen",
    "pol" to "Polen",
    "curacao" to "Curaçao",
    "curaçao" to "Curaçao",
    "cuw" to "Curaçao",
    "bosnia and herzegovina" to "Bosnien und Herzegowina",
    "bosnien und herzegowina" to "Bosnien und Herzegowina",
    "bih" to "Bosnien und Herzegowina",
    "dr kongo" to "DR Kongo",
    "demokratische republik kongo" to "DR Kongo",
    "cod" to "DR Kongo",
    "uzbekistan" to "Usbekistan",
    "usbekistan" to "Usbekistan",
    "uzb" to "Usbekistan"
)

/**
 * Values feed flagFromIso2, so each must be two uppercase letters. England maps to "GB". A key
 * added here without a matching entry in countryDisplayNames gives a team a flag, but
 * nationalTeamDisplayName then falls back to the raw name.
 */
private val countryFlagCodes = mapOf(
    "argentinien" to "AR",
    "argentina" to "AR",
    "arg" to "AR",
    "australien" to "AU",
    "australia" to "AU",
    "aus" to "AU",
    "belgien" to "BE",
    "belgium" to "BE",
    "bel" to "BE",
    "brasilien" to "BR",
    "brazil" to "BR",
    "bra" to "BR",
    "deutschland" to "DE",
    "germany" to "DE",
    "deu" to "DE",
    "ger" to "DE",
    "frankreich" to "FR",
    "france" to "FR",
    "fra" to "FR",
    "spanien" to "ES",
    "spain" to "ES",
    "esp" to "ES",
    "portugal" to "PT",
    "por" to "PT",
    "prt" to "PT",
    "uruguay" to "UY",
    "uru" to "UY",
    "mexico" to "MX",
    "mexiko" to "MX",
    "mex" to "MX",
    "canada" to "CA",
    "kanada" to "CA",
    "can" to "CA",
    "usa" to "US",
    "us" to "US",
    "united states" to "US",
    "united states of america" to "US",
    "japan" to "JP",
    "jpn" to "JP",
    "kor" to "KR",
    "korea republic" to "KR",
    "south korea" to "KR",
    "suedkorea" to "KR",
    "morocco" to "MA",
    "marokko" to "MA",
    "mar" to "MA",
    "mor" to "MA",
    "algeria" to "DZ",
    "alg" to "DZ",
    "algerien" to "DZ",
    "dza" to "DZ",
    "netherlands" to "NL",
    "niederlande" to "NL",
    "ned" to "NL",
    "nld" to "NL",
    "turkey" to "TR",
    "tuerkiye" to "TR",
    "tuerkei" to "TR",
    "tur" to "TR",
    "south africa" to "ZA",
    "suedafrika" to "ZA",
    "zaf" to "ZA",
    "rsa" to "ZA",
    "haiti" to "HT",
    "hti" to "HT",
    "qatar" to "QA",
    "katar" to "QA",
    "qat" to "QA",
    "switzerland" to "CH",
    "schweiz" to "CH",
    "sui" to "CH",
    "che" to "CH",
    "egypt" to "EG",
    "aegypten" to "EG",
    "egy" to "EG",
    "ecuador" to "EC",
    "ecu" to "EC",
    "england" to "GB",
    "eng" to "GB",
    "ivory coast" to "CI",
    "cote d'ivoire" to "CI",
    "côte d'ivoire" to "CI",
    "elfenbeinkueste" to "CI",
    "civ" to "CI",
    "ghana" to "GH",
    "gha" to "GH",
    "paraguay" to "PY",
    "par" to "PY",
    "pry" to "PY",
    "poland" to "PL",
    "polen" to "PL",
    "pol" to "PL",
    "curacao" to "CW",
    "curaçao" to "CW",
    "cuw" to "CW",
    "bosnia and herzegovina" to "BA",
    "bosnien und herzegowina" to "BA",
    "bih" to "BA",
    "dr kongo" to "CD",
    "demokratische republik kongo" to "CD",
    "cod" to "CD",
    "uzbekistan" to "UZ",
    "usbekistan" to "UZ",
    "uzb" to "UZ"
)
