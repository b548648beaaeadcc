/*
 * An empty class: no fields, no constructor arguments, no methods.
 */
package settings

class SettingsHolder
