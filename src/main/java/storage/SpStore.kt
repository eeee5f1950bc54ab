package storage

import logging.Logger

object SpStore {
    /** Logger of the shared-preferences store. */
    val logger = Logger()
}
