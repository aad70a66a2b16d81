package com.ixnemex.security.x509;

import com.ixnemex.security.util.AsnException;
import com.ixnemex.security.util.AsnObject;
import com.ixnemex.security.util.AsnObjectId;
import com.ixnemex.security.util.DerDecode;
import com.ixnemex.security.util.DerEncode;

/**
 * X.509 AlgorithmIdentifier: an OBJECT IDENTIFIER and optional parameters, which are kept as
 * they were read.
 */
public class AlgorithmId
extends AsnObject
{
    protected AsnObjectId myOid;
    protected byte[]      myParameters;

    /**
     * Constructor - reads an AlgorithmIdentifier.
     * 
     * @param  decoder
     *         the decoder positioned at the AlgorithmIdentifier
     * @throws AsnException
     *         if no well formed AlgorithmIdentifier is found
     */
    public AlgorithmId(DerDecode decoder)
    throws AsnException
    {
        super(theSequence);
        decode(decoder);
    }

    /**
     * Get the algorithm.
     * 
     * @return the algorithm's OBJECT IDENTIFIER in dotted form
     */
    public String getOid() { return myOid.getValue(); }

    public void decodeInner(DerDecode decoder)
    throws AsnException
    {
        myOid = new AsnObjectId(decoder);
        // Whatever follows the OID is kept raw, whether a NULL, other parameters or nothing. That
        // lets encodeInner rebuild the SEQUENCE byte for byte without parsing the parameters.
        myParameters = decoder.readRest();
    }

    public int encodeInner(DerEncode encoder)
    throws AsnException
    {
        // The OID is written from its kept contents, then the parameters as they were read.
        return myOid.encode(encoder) + encoder.write(myParameters);
    }
}/*end AlgorithmId.java*/
