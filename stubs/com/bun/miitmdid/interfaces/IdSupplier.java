// Stand-in for IdSupplier of the device-identifier (OAID) service com.bun.miitmdid:
// the ids handed to IIdentifierListener.OnSupport.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
