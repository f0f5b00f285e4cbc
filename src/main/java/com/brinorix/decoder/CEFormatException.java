/*
 * Signals bad input format as a checked IOException with a message.
 */
package com.brinorix.decoder;

import java.io.IOException;

public class CEFormatException
  extends IOException
{
  public CEFormatException(String message)
  {
    super(message);
  }
}
