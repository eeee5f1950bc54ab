/*
 * Holds one shared Logger, created when the class is first initialized.
 */
package app.config;

import logging.Logger;

public abstract class SharedHolder {
    public static final Logger instance = new Logger();
}
