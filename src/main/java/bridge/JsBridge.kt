package bridge

/** The object that page scripts reach as window.android. */
class JsBridge
