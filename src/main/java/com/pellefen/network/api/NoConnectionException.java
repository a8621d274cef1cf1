/*
 * IOException subtype that the errors interceptor throws when no network is available.
 */
package com.pellefen.network.api;

import java.io.IOException;

public class NoConnectionException extends IOException
{
}
