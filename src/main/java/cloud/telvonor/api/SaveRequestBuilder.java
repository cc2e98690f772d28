package cloud.telvonor.api;

import shared.base.core.common.kit.listener.ProgressListener;
import shared.base.core.common.kit.listener.CompletionListener;
import shared.base.core.common.kit.listener.CountListener;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;

/**
 * Each setter returns the builder so calls chain; build() can throw FileException,
 * InvalidException or NullException.
 */
public interface SaveRequestBuilder {
    SaveRequestBuilder setFile(File file) throws NullException;

    SaveRequestBuilder setName(String fileName);

    SaveRequestBuilder setCondition(ProgressListener condition);

    SaveRequestBuilder setSource(CompletionListener source);

    SaveRequestBuilder setType(CountListener type);

    SaveCompletionCallback build() throws FileException, InvalidException, NullException;
}
