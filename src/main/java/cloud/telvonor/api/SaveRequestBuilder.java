/*
 * Chained setup for a save download: each setter returns the builder, so file, URL and listener
 * calls chain, and build turns the collected settings into a SaveCompletionCallback. setFile
 * declares NullException and build declares file, invalid and null exceptions, so callers handle
 * them at the end of a chain.
 */
package cloud.telvonor.api;

import shared.base.core.common.kit.listener.ProgressListener;
import shared.base.core.common.kit.listener.CompletionListener;
import shared.base.core.common.kit.listener.CountListener;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;

public interface SaveRequestBuilder {
    SaveRequestBuilder setFile(File file) throws NullException;

    SaveRequestBuilder setUrl(String url);

    SaveRequestBuilder setProgressListener(ProgressListener listener);

    SaveRequestBuilder setCompletionListener(CompletionListener listener);

    SaveRequestBuilder setCountListener(CountListener listener);

    SaveCompletionCallback build() throws FileException, InvalidException, NullException;
}
