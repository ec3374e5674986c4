package app.keys

/** The same as [ConfigBase]. */
typealias BaseParams = ConfigBase
