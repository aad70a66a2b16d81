/*
 * Registers a provider whose only service maps the KeyFactory algorithm name ECC to EccKeyFactory,
 * so KeyFactory.getInstance with "ECC" resolves to that class.
 */
package com.ixnemex.security.provider.ecc;

import java.security.Provider;

/**
 * Security provider for ECC keys
 */
public class ECC extends Provider
{
    protected static final String theName        = "Nexus ECC provider";
    protected static final String theInfo        = "ECC provider";
    protected static final double theVersion     = 1.0;

    public ECC() {
        super(theName, theVersion, theInfo);

        put("KeyFactory.ECC", "com.ixnemex.security.provider.ecc.EccKeyFactory");
    }
}
