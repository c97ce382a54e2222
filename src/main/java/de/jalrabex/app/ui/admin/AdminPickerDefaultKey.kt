/*
 * Key lambda that returns null for any item passed in.
 */
package de.jalrabex.app.ui.admin

private object AdminPickerDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
