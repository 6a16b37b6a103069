// Stand-in for IIdentifierListener of the device-identifier (OAID) service com.bun.miitmdid:
// told whether the device gives ids, with the supplier holding them.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
