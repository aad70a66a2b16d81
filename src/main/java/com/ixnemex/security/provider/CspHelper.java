/*
 * Key-size helper: trimKeySize returns asked when atHand is within 3 of it, else -atHand.
 */
package com.ixnemex.security.provider;

public class CspHelper
{

  protected static int trimKeySize(int asked, int atHand){
    if  ((asked-4) <atHand && atHand < (asked+4))
      return asked;
    else
      return -atHand;
  }

}
