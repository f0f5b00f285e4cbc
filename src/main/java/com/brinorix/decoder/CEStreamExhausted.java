/*
 * Signals that the input ran out, as an IOException with no message.
 */
package com.brinorix.decoder;

import java.io.IOException;

public class CEStreamExhausted
  extends IOException
{}
