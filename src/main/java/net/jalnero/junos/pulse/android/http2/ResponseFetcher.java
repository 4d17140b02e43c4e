/*
 * Two-step request contract: call fetch to perform the request, then getResponse to read the
 * result.
 */
package net.jalnero.junos.pulse.android.http2;

import net.jalnero.junos.pulse.android.error.ProfileException;
import net.jalnero.junos.pulse.android.error.ServerException;

public interface ResponseFetcher {

    void fetch() throws ProfileException, ServerException;

    String getResponse();
}
