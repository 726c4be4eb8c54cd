// Stand-in for the MSA device-identifier SDK's callback (com.bun.miitmdid.interfaces), which no
// registry serves: the SDK reports whether the device supports an OAID and hands over its supplier.
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, supplier: IdSupplier?)
}
