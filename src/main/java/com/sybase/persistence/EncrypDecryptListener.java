package com.sybase.persistence;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives the outcome of a stream encryption or decryption that a data vault runs on its own thread.
 */
public interface EncrypDecryptListener {

   /**
    * The whole source stream has been written, encrypted or decrypted, to the target stream.
    */
   void onSucces(InputStream source, OutputStream target);

   /**
    * Reading or writing the streams failed.
    */
   void onFailure(InputStream source, OutputStream target, DataVaultException error);
}
