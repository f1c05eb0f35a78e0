/*
 * Process-wide store that lets a certificate request handler be referred to by an integer ID;
 * storeHandler issues a fresh ID, and pullHandler removes the entry and returns it.
 */
package com.sap.smp.client.httpc.authflows.webstrategies;

import com.sap.smp.client.httpc.authflows.WebCertificateRequestHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

public enum WebCertificateRequestHandlerHolder {

  inst;

  private final AtomicInteger idSequence = new AtomicInteger(1);

  private final Map<Integer, WebCertificateRequestHandler> interimStorage =
      new ConcurrentSkipListMap<Integer, WebCertificateRequestHandler>();

  public int storeHandler(WebCertificateRequestHandler handler) {
    // The counter starts at 1 and is incremented before use, so the first ID issued is 2.
    int newId = this.idSequence.incrementAndGet();
    this.interimStorage.put(newId, handler);
    return newId;
  }

  public WebCertificateRequestHandler pullHandler(int id) {
    // Returns null for an ID that is unknown or already pulled.
    return this.interimStorage.remove(id);
  }

}
