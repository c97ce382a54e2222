/*
 * An empty request type; with no properties, it serializes to an empty JSON object.
 */
package de.jalrabex.app.data.model

class TabletPlayerHandoffRequest
