/*
 * Central registry that picks the web strategy for the SAML2, OTP and OAuth2 flows. Each flow
 * keeps its own resolver list under its own read-write lock. registerResolver appends under the
 * write lock, and resolve walks the list under the read lock in registration order and returns the
 * first non-null answer. When every resolver declines, or none is registered, it falls back to the
 * matching Default...WebStrategy singleton.
 */
package com.sap.smp.client.httpc.authflows.webstrategies;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public enum WebStrategies implements SAML2WebStrategyResolver, OTPWebStrategyResolver, OAuth2WebStrategyResolver {

  inst;

  private final ReadWriteLock rwlSaml2 = new ReentrantReadWriteLock();
  private final List<SAML2WebStrategyResolver> saml2Resolvers =
      new LinkedList<SAML2WebStrategyResolver>();

  private final ReadWriteLock rwlOAuth2 = new ReentrantReadWriteLock();
  private final List<OAuth2WebStrategyResolver> oauth2Resolvers =
      new LinkedList<OAuth2WebStrategyResolver>();

  private final ReadWriteLock rwlOtp = new ReentrantReadWriteLock();
  private final List<OTPWebStrategyResolver> otpResolvers =
      new LinkedList<OTPWebStrategyResolver>();

  public void registerResolver(SAML2WebStrategyResolver resolver) {
    // If the singleton were in its own list, resolve would call itself on the same list and
    // recurse until the stack overflows.
    if (resolver == this) {
      throw new IllegalArgumentException(
          "The WebStrategies singleton cannot be registered with itself.");
    }
    this.rwlSaml2.writeLock().lock();
    try {
      // Duplicates are allowed: a resolver added twice is asked twice and must be removed twice.
      this.saml2Resolvers.add(resolver);
    } finally {
      this.rwlSaml2.writeLock().unlock();
    }
  }

  public void registerResolver(OAuth2WebStrategyResolver resolver) {
    if (resolver == this) {
      throw new IllegalArgumentException(
          "The WebStrategies singleton cannot be registered with itself.");
    }
    this.rwlOAuth2.writeLock().lock();
    try {
      this.oauth2Resolvers.add(resolver);
    } finally {
      this.rwlOAuth2.writeLock().unlock();
    }
  }

  public void registerResolver(OTPWebStrategyResolver resolver) {
    if (resolver == this) {
      throw new IllegalArgumentException(
          "The WebStrategies singleton cannot be registered with itself.");
    }
    this.rwlOtp.writeLock().lock();
    try {
      this.otpResolvers.add(resolver);
    } finally {
      this.rwlOtp.writeLock().unlock();
    }
  }

  /**
   * The list is chosen by the first interface matched, checked as SAML2, then OTP, then OAuth2. An
   * object that implements several of them is removed only from the first matching list. An object
   * that implements none of them is ignored.
   */
  public void removeResolver(Object resolver) {
    ReadWriteLock lock = null;
    List resolversCollection = null;

    if (resolver instanceof SAML2WebStrategyResolver) {
      lock = this.rwlSaml2;
      resolversCollection = this.saml2Resolvers;
    }
    else if (resolver instanceof OTPWebStrategyResolver) {
      lock = this.rwlOtp;
      resolversCollection = this.otpResolvers;
    }
    else if (resolver instanceof OAuth2WebStrategyResolver) {
      lock = this.rwlOAuth2;
      resolversCollection = this.oauth2Resolvers;
    }

    if (lock != null && resolversCollection != null) {
      lock.writeLock().lock();
      try {
        // List.remove drops only the first equal entry.
        resolversCollection.remove(resolver);
      } finally {
        lock.writeLock().unlock();
      }
    }
  }

  @Override
  public SAML2WebStrategy resolve(String finishEndpoint, String finishEndpointParam) {
    SAML2WebStrategy strategy = null;
    this.rwlSaml2.readLock().lock();
    try {
      // The read lock lets resolves run at the same time, while register and remove wait for them
      // to finish.
      for (SAML2WebStrategyResolver resolver : this.saml2Resolvers) {
        strategy = resolver.resolve(finishEndpoint, finishEndpointParam);
        if (strategy != null) break;
      }
    } finally {
      this.rwlSaml2.readLock().unlock();
    }
    // The fallback means callers never receive null.
    return strategy == null ? DefaultSAML2WebStrategy.inst : strategy;
  }

  @Override
  public OTPWebStrategy resolve(String finishEndpoint, String finishEndpointParam,
                                String redirectToOriginalUrlParam) {
    OTPWebStrategy strategy = null;
    this.rwlOtp.readLock().lock();
    try {
      for (OTPWebStrategyResolver resolver : this.otpResolvers) {
        strategy = resolver.resolve(finishEndpoint, finishEndpointParam, redirectToOriginalUrlParam);
        if (strategy != null) break;
      }
    } finally {
      this.rwlOtp.readLock().unlock();
    }
    return strategy == null ? DefaultOTPWebStrategy.inst : strategy;
  }

  @Override
  public OAuth2WebStrategy resolve(String authorizationRequestUrl) {
    OAuth2WebStrategy strategy = null;
    this.rwlOAuth2.readLock().lock();
    try {
      for (OAuth2WebStrategyResolver resolver : this.oauth2Resolvers) {
        strategy = resolver.resolve(authorizationRequestUrl);
        if (strategy != null) break;
      }
    } finally {
      this.rwlOAuth2.readLock().unlock();
    }
    return strategy == null ? DefaultOAuth2WebStrategy.inst : strategy;
  }

}
