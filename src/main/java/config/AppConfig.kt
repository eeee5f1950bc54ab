/*
 * A singleton object holding one mutable String property, code, shared process-wide.
 */
package config

object AppConfig {
    var code = ""
}
