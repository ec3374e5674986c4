package app.keys

/** The same as [Config.Kind]. */
typealias ParamKind = Config.Kind
