// Stand-in for the MSA device-identifier SDK's supplier (com.bun.miitmdid.interfaces), which no
// registry serves: the members the app reads, the OAID and whether it is supported.
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val oaid: String?
    val isSupported: Boolean
}
