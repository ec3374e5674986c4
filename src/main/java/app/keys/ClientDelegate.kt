package app.keys

/** What a [GattClient] reports to: the central role's side of the link. */
interface ClientDelegate : GattListener
