package com.sap.smp.client.supportability.e2e.passport;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;
import com.sap.smp.client.supportability.e2e.guid.IGuid;

/**
 * 
 * Class that takes a Guid (root context id), a transaction id and a trace flag and creates a SAP Passport for the
 * headers of outgoing HTTP requests.
 */
public class SAPPassport {

  private DSRPassport dsrPassport;

  /**
   * Instantiates a new SAP Passport object with the provided root context ID and transaction ID, and a trace flag.
   * 
   * @param rootContextId The root context ID.
   * @param transactionId The transaction ID.
   * @param flag The trace flag.
   */
  public SAPPassport(final IGuid rootContextId, final IGuid transactionId, final int flag) {
    if (rootContextId == null) {
      throw new IllegalArgumentException("Root context Id must not be null");
    }
    if (transactionId == null) {
      throw new IllegalArgumentException("Transaction Id must not be null");
    }
    if (rootContextId.equals(transactionId)) {
      throw new IllegalArgumentException("Root Context Id and Transaction Id must not be equal");
    }
    dsrPassport = new DSRPassport();
    // The root context id is passed as raw bytes decoded from its 32-digit hex form, while the
    // transaction id is passed as the hex string.
    dsrPassport.setRootContextIdBytesInternal(ConvertHelper.hexToByteArray(rootContextId.toHexBinary()));
    dsrPassport.setTransIdInternal(transactionId.toHexBinary());
    dsrPassport.setTraceFlagInternal(flag);
  }

  /**
   * Get the SAP Passport as a HTTP header String
   * 
   * @return String representing SAP Passport.
   */
  public String toHeaderString() {
    // The encoded passport bytes are hex-encoded so they can go into an HTTP header value.
    return ConvertHelper.byteArrayToHex(EncodeDecode.encodeBytePassport(dsrPassport));
  }

}
